/*
 * Acts as the crash report sender. It copies selected fields of the report into a smaller JSON
 * object and adds the saved user email. It writes that object to Bi.log on external storage, then
 * mails the user's comment with that file attached from a separate thread. Each field is copied
 * only when the report has it, so absent fields are left out instead of failing. send returns as
 * soon as the thread starts, so mail failures are only printed. An error before that point ends
 * the send without throwing ReportSenderException.
 */
package br.com.pelratix.bim;

import android.content.Context;
import android.os.Environment;

import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.Email.GMailSender;
import br.com.pelratix.bim.utils.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.json.JSONObject;

public class SenderZendesk implements ReportSender {
    @Override
    public void send(Context context, CrashReportData errorContent) throws ReportSenderException {
        try {
            final JSONObject jsonObject = errorContent.toJSON();
            final File log = new File(Environment.getExternalStorageDirectory() + File.separator + "Bi.log");

            JSONObject object = new JSONObject();


            try {
                // A missing or unreadable "user" setting just leaves EMAIL out of the object.
                String email = SettingDAO.getInstance().getSettingByKey("user").getValue();
                object.put("EMAIL", email);
            } catch (Exception e) {
            }

            if (jsonObject.has("ANDROID_VERSION"))
                object.put("ANDROID_VERSION", jsonObject.getString("ANDROID_VERSION"));
            if (jsonObject.has("PHONE_MODEL"))
                object.put("PHONE_MODEL", jsonObject.getString("PHONE_MODEL"));
            // MANUFACTURER is lifted from the nested BUILD object to the top level.
            if (jsonObject.has("BUILD")) {
                JSONObject build = jsonObject.getJSONObject("BUILD");
                if (build.has("MANUFACTURER"))
                    object.put("MANUFACTURER", build.getString("MANUFACTURER"));
            }
            if (jsonObject.has("PACKAGE_NAME"))
                object.put("PACKAGE_NAME", jsonObject.getString("PACKAGE_NAME"));
            if (jsonObject.has("APP_VERSION_CODE"))
                object.put("APP_VERSION_CODE", jsonObject.getString("APP_VERSION_CODE"));
            if (jsonObject.has("APP_VERSION_NAME"))
                object.put("APP_VERSION_NAME", jsonObject.getString("APP_VERSION_NAME"));


            if (jsonObject.has("DISPLAY")) {
                object.put("DISPLAY", jsonObject.getJSONObject("DISPLAY"));
            }
            if (jsonObject.has("INITIAL_CONFIGURATION")) {
                object.put("INITIAL_CONFIGURATION", jsonObject.getJSONObject("INITIAL_CONFIGURATION"));
            }
            if (jsonObject.has("STACK_TRACE")) {
                object.put("STACK_TRACE", jsonObject.getString("STACK_TRACE"));
            }

            try {

                // The file is deleted first, so although the writer opens in append mode, the file
                // holds only this report.
                if (log.exists()) {
                    log.delete();
                }

                FileWriter fw = new FileWriter(log, true);
                BufferedWriter bw = new BufferedWriter(fw);
                bw.write(object.toString());
                bw.close();
                fw.close();
            } catch (Exception e) {
                Utils.WriteLog(e.toString());
            }
            // Mails the user comment with the report file attached
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Without an "smtpPassword" setting, the built-in password is used.
                        GMailSender sender = new GMailSender(
                                "sender@company.example",
                                GMailSender.valor("smtpPassword", "PASSWORD_PLACEHOLDER"));
                        // getString on USER_COMMENT throws if the report has no comment. The mail
                        // is then skipped and the error printed.
                        sender.sendMail(
                                "Bug Mobile Bimachine",
                                jsonObject.getString("USER_COMMENT"),
                                "developer@company.example",
                                "developer@company.example",
                                log
                        );
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            thread.start();
            // The full report goes to the app log, while the mailed file holds only the selected
            // fields.
            Utils.WriteLog(jsonObject.toString());


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}

/*
 * Reports to the server, in the background, that a file was opened within a project. The report is
 * one activity event posted to /api/activities. The event carries the local profile's and the
 * project's external ids and the current time in epoch milliseconds. It also carries a parameters
 * array of extension, caption and path, in that order. Credentials come from saved settings, with
 * the stored password decrypted before being sent as HTTP basic authentication.
 */
package br.com.pelratix.bim;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.DAO.ProfileDAO;
import br.com.pelratix.bim.model.Profile;
import br.com.pelratix.bim.utils.Crypt;
import br.com.pelratix.bim.utils.Utils;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendPostAccess extends AsyncTask<Object, String, String> {


    private Context context;
    private NewProjeto projeto;
    private String extensao,caption,path;

    public SendPostAccess(Context context, NewProjeto projeto, String extensao, String caption, String path) {
        this.context = context;
        this.projeto = projeto;
        this.extensao=extensao;
        this.caption=caption;
        this.path=path;

    }

    @Override
    protected String doInBackground(Object... params) {
        SettingDAO settingDAO = SettingDAO.getInstance();
        ProfileDAO profileDAO = ProfileDAO.getInstance(context);
        Profile profile = profileDAO.getProfile();
        try {
            // The endpoint receives an array, here holding a single event.
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("whereKey", "activity.where.project.mobile");
            jsonObject.put("whatKey", "activity.pathaware.loaded");
            jsonObject.put("eventType", "PathAwareLoadedHandler");
            jsonObject.put("userId", profile.getId_externo());
            jsonObject.put("projectId", projeto.getId_externo());
            jsonObject.put("date", new Date().getTime());
            JSONArray parameters=new JSONArray();
            parameters.put(extensao);
            parameters.put(caption);
            parameters.put(path);

            jsonObject.put("parameters",parameters);

            jsonArray.put(jsonObject);

            Crypt crypt = new Crypt();
            String user = settingDAO.getSettingByKey("userTemp").getValue();
            String pass = "";
            try {
                pass = crypt.decrypt(settingDAO.getSettingByKey("passTemp").getValue());
            } catch (Exception e) {
                Utils.WriteLog(e.toString());
            }
            String auth = user + ":" + pass;
            String strAuth = Base64.encodeToString(auth.getBytes(), Base64.DEFAULT);
            String http = settingDAO.getSettingByKey("serverUrl").getValue();

            Utils.sendPost(strAuth, http + "/api/activities", jsonArray.toString(), true);
        } catch (Exception e) {
            // Any other failure, such as a missing setting or profile, is printed, and the task
            // ends returning null.
            e.printStackTrace();
        }
        return null;
    }

}

/*
 * Refreshes the locally stored notifications for one profile on a background thread.
 * doInBackground reads the stored eTag setting, creating it empty when absent, and passes it to
 * the notifications request. On HTTP 200 it parses the body, replaces the whole notifications
 * table and stores the new eTag. The volatile status flag is true from construction until
 * onPostExecute runs on the main thread, so other code can poll status() to learn whether the
 * refresh has finished.
 */
package br.com.pelratix.bim.ViewNotification;

import android.os.AsyncTask;

import br.com.pelratix.bim.API.ObjectMapperFactory;
import br.com.pelratix.bim.API.ResponseAPI;
import br.com.pelratix.bim.API.notification.NewNotification;
import br.com.pelratix.bim.API.notification.NewNotificationDAO;
import br.com.pelratix.bim.API.notification.NotificationContent;
import br.com.pelratix.bim.API.profile.NewProfile;
import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.utils.Utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.HttpURLConnection;
import java.util.List;

public class AsyncNotification extends AsyncTask<Object, String, String>
{
    private NewProfile newProfile;
    /**
     * Written by onPostExecute on the main thread and read through status() from other code;
     * volatile makes the false value visible to other threads.
     */
    private volatile boolean status;

    public AsyncNotification(final NewProfile newProfile) {
        this.newProfile = newProfile;
        this.status = true;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params)
    {
        try {
            /*
             * Obtem o eTag das notificações salvo
             */
            SettingDAO settingDAO = SettingDAO.getInstance();
            Setting eTagNotifications = settingDAO.getSettingByKey("eTagNotifications");
            // On first run the setting is saved with an empty value, so the request goes out with
            // an empty eTag and the row exists for the Update below.
            if (eTagNotifications == null) {
                eTagNotifications = new Setting("eTagNotifications","");
                settingDAO.Save(eTagNotifications);
            }
            /*
             * Faz o serviço da notificação
             */
            ResponseAPI responseAPI = Utils.getResponseAPI(Utils.apiUsersNotifications(this.newProfile),eTagNotifications);
            // Any other response code leaves both the stored notifications and the stored eTag
            // unchanged.
            if (responseAPI.getCode() == HttpURLConnection.HTTP_OK) {
                TypeReference<NotificationContent> typeRef = new TypeReference<NotificationContent>() {};
                final ObjectMapper objectMapper = ObjectMapperFactory.getInstance();
                NotificationContent notificationContent = objectMapper.readValue(responseAPI.getResponse(),typeRef);
                List<NewNotification> notificationList = notificationContent.getContent();
                /*
                 * Salva as notificações
                 */
                NewNotificationDAO newNotificationDAO = NewNotificationDAO.getInstance();
                // The table is cleared before saving, so the response's content list fully
                // replaces what was stored instead of adding to it.
                newNotificationDAO.clearTable();
                newNotificationDAO.SaveList(notificationList);
                /*
                 * Salva o novo eTag
                 */
                eTagNotifications.setValue(responseAPI.getEtag());
                settingDAO.Update(eTagNotifications);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The result is not used; onPostExecute only clears the status flag.
        return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        this.status = false;
    }

    public boolean status() {
        return this.status;
    }
}

/*
 * Starts an authentication notification task when the service is created, writes defaults for two
 * sync settings if they are missing, and then decides whether to re-arm the sync alarm. Binding is
 * not supported, because onBind returns null, and start requests fall through to the default
 * handling.
 */
package br.com.pelratix.bim;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.utils.Utils;

import java.util.Date;

public class ServiceStarAuth extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AuthenticateNotification authenticateNotification = new AuthenticateNotification(ServiceStarAuth.this,
                true, false);
        authenticateNotification.execute();

        SettingDAO settingDAO = SettingDAO.getInstance();
        Setting dataSyncSetting = settingDAO.getSettingByKey("dataSyncSetting");

        // On first run, the next sync time defaults to the current moment in milliseconds, stored
        // as text.
        if (dataSyncSetting == null) {
            dataSyncSetting = new Setting("dataSyncSetting", String.valueOf(System.currentTimeMillis()));
            settingDAO.Save(dataSyncSetting);
        }

        Setting checkDataSyncSetting = settingDAO.getSettingByKey("checkDataSyncSetting");

        if(checkDataSyncSetting == null) {
            checkDataSyncSetting = new Setting("checkDataSyncSetting", "0");
            settingDAO.Save(checkDataSyncSetting);
        }

        // Any existing alarm is cancelled first. It is re-armed only when the stored flag parses
        // as true, which the seeded "0" never does.
        Utils.cancelAlarm(ServiceStarAuth.this);

        if (Boolean.parseBoolean(checkDataSyncSetting.getValue())) {
            Date date = new Date(Long.parseLong(dataSyncSetting.getValue()));
            Utils.startAlarm(date.getTime(), ServiceStarAuth.this);
        }

    }
}

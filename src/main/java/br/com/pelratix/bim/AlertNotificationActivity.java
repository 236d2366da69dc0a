/*
 * Asks the user whether to cancel a snapshot run, using the notification id passed in the
 * launching intent. On confirmation it resets that run's "isGeneratingSnapshot" setting to "0",
 * starts SnapshotIntentService with idProjeto 0 and posts a "Snapshot Cancelado" notification.
 * Either button dismisses the dialog and finishes the activity, so the activity exists only to
 * host that dialog.
 */
package br.com.pelratix.bim;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;

import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.utils.Utils;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class AlertNotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_notification);

        // A missing extra gives 0. The setting key suffix below is notificationId - 200, so id 205
        // maps to "isGeneratingSnapshot5" and id 0 maps to "isGeneratingSnapshot-200".
        final int notificationId = getIntent().getIntExtra("notificationId", 0);

        SweetAlertDialog.OnSweetClickListener cancel = new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismiss();
                finish();

            }
        };

        SweetAlertDialog.OnSweetClickListener ok = new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {

                SettingDAO settingDAO = SettingDAO.getInstance();

                Setting snapshot = settingDAO.getSettingByKey("isGeneratingSnapshot" + (notificationId - 200));
                // A missing setting is saved first so that the Update below always has a stored
                // row to change.
                if (snapshot == null) {

                    snapshot = new Setting("isGeneratingSnapshot" + (notificationId - 200), "0");
                    settingDAO.Save(snapshot);
                }

                snapshot.setValue("0");
                settingDAO.Update(snapshot);

                Intent serviceIntent = new Intent(getApplicationContext(), SnapshotIntentService.class);
                serviceIntent.putExtra("idProjeto", 0);
                // The service is started after the flag is set to "0", so it sees the run as
                // stopped when it reads the setting.
                startService(serviceIntent);

                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(getApplicationContext())
                                .setContentTitle("Snapshot")
                                .setContentText("Snapshot Cancelado")
                                .setSmallIcon(R.drawable.logoicon);
                NotificationManager mNotifyManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                // Posts under notificationId + 200 (205 gives 405), which differs from
                // notificationId, so the notification that launched this activity is not replaced
                // by this one.
                mNotifyManager.notify(notificationId + 200, mBuilder.build());

                sDialog.dismiss();
                finish();

            }
        };

        // The two listeners are passed in the same order as the labels "Não" and "Sim".
        Utils.showDialogWarnig(this, "Snapshot", "Deseja cancelar o snapshot?", "Não", "Sim", cancel, ok, null, null, false, false, false, false);

    }
}

/*
 * Runs snapshot generation for one project as a started service, choosing its work from the int
 * extra "idProjeto". An id of 0 cancels the notification, and -1 cancels it, posts a "Snapshot
 * Completo" notice and stops the service. Any other id loads the project's generation record, the
 * snapshots from its last generation date and the project itself. The service then goes foreground
 * and hands all of these to a DownloadObjectHTML task. notificationId is set only in that last
 * branch, so the 0 and -1 branches cancel the id kept from an earlier start of this same instance,
 * or 0 if there was none.
 */
package br.com.pelratix.bim;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.API.projeto.NewProjetoDAO;
import br.com.pelratix.bim.DAO.SnapshotDAO;
import br.com.pelratix.bim.DAO.SnapshotGeneratedDAO;
import br.com.pelratix.bim.model.Snapshot;
import br.com.pelratix.bim.model.SnapshotGenerated;

import java.util.List;

public class SnapshotIntentService extends Service {
    private int notificationId;
    private int idProjeto;
    private NotificationCompat.Builder mBuilder;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    /**
     * Suppresses the deprecation warnings from the Builder(Context) constructor and from
     * getNotification().
     */
    @SuppressWarnings("deprecation")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A missing extra defaults to 0 and so takes the cancel branch; a null intent throws
            // here and is only printed by the catch below.
            idProjeto = intent.getIntExtra("idProjeto", 0);
            if (idProjeto == 0) {
                stopForeground(true);
                final android.app.NotificationManager mNotifyManager = (android.app.NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotifyManager.cancel(notificationId);
            } else if (idProjeto == -1) {
                stopForeground(true);
                final android.app.NotificationManager mNotifyManager = (android.app.NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotifyManager.cancel(notificationId);

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
                mBuilder.setContentTitle("Snapshot").setContentText("Snapshot Completo").setSmallIcon(R.drawable.logoicon);

                // The completion notice uses a second offset of 200, so project 7 runs under id
                // 207 and finishes under 407.
                mNotifyManager.notify(notificationId + 200, mBuilder.build());
                // stopSelf(startId) stops the service only if no later start request has arrived.
                stopSelf(startId);
            } else {
                SnapshotGeneratedDAO snapshotGeneratedDAO = SnapshotGeneratedDAO.getInstance();
                SnapshotGenerated snapshotGenerated = snapshotGeneratedDAO.getSnapshotGeneratedByIdProjeto(idProjeto);

                SnapshotDAO snapshotDAO = SnapshotDAO.getInstance();

                // For project 7 this gives 207, the id shared by the foreground notification and
                // the alert activity extra.
                notificationId = idProjeto + 200;

                mBuilder = new NotificationCompat.Builder(this);
                mBuilder.setContentTitle("Snapshot").setContentText("Gerando snapshot").setSmallIcon(R.drawable.logoicon);

                Intent alterNotificationIntent = new Intent(this, AlertNotificationActivity.class);
                alterNotificationIntent.putExtra("notificationId", notificationId);
                // Request code 0 with FLAG_UPDATE_CURRENT makes every project share one
                // PendingIntent, whose extras are replaced by the newest notificationId.
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, alterNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                mBuilder.setContentIntent(contentIntent);

                // The service goes foreground before the database reads below, so a missing
                // generation record throws only after the notification is shown.
                startForeground(notificationId, mBuilder.getNotification());

                List<Snapshot> snapshotList = snapshotDAO.getSnapshotByDateGeneration(snapshotGenerated.getDateLastSnapshotGeneration());

                NewProjetoDAO newProjetoDAO = NewProjetoDAO.getInstance();
                NewProjeto newProjeto = newProjetoDAO.getProjetoById(idProjeto);

                DownloadObjectHTML downloadObjectHTML = new DownloadObjectHTML(getApplicationContext(), snapshotList, true, newProjeto,
                        new DownloadObjectHTML.OnComplete<String>() {
                            @Override
                            public void accept(String result) {
                            }
                        }
                );
                // The task gets the same builder that backs the foreground notification.
                downloadObjectHTML.setmBuilder(mBuilder);
                // THREAD_POOL_EXECUTOR lets tasks for different projects run at the same time
                // instead of queuing on the serial executor.
                downloadObjectHTML.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The return value comes from the base class for every branch, including when an exception
        // was caught.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        System.out.println();
        return super.onUnbind(intent);
    }
}

/*
 * Runs a started service that shows a project's filter-sync notification, with the mode chosen by
 * the int extra "idProjeto". A value of 0 stops foreground mode and cancels the notification under
 * the id remembered from an earlier start. A value of -1 does the same and then posts a
 * "Sincronização Completa" notice. Any other value starts foreground mode with id idProjeto + 400
 * and calls NewProjetoDAO.getProjetoById.
 */
package br.com.pelratix.bim.Filter;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import br.com.pelratix.bim.API.projeto.NewProjetoDAO;
import br.com.pelratix.bim.R;

public class FilterIntentService extends Service {

    /**
     * notificationId holds its value between start calls on the same instance; the 0 and -1 modes
     * depend on an earlier call having set it.
     */
    private NotificationCompat.Builder mBuilder;
    private int notificationId;
    private int idProjeto;

    public FilterIntentService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients can only start the service.
        return null;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A missing extra reads as 0, which means "stop". A null intent throws, and the
            // exception is caught below.
            idProjeto = intent.getIntExtra("idProjeto", 0);
            //É para desligar?
            if (idProjeto == 0) {
                stopForeground(true);
                NotificationManager mNotifyManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotifyManager.cancel(notificationId);
            }
            else if (idProjeto == -1) {
                stopForeground(true);
                NotificationManager mNotifyManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotifyManager.cancel(notificationId);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
                mBuilder.setContentTitle("Filtros")
                        .setContentText("Sincronização Completa")
                        .setSmallIcon(R.drawable.logoicon);
                // The completion notice uses notificationId + 400. For example, with idProjeto 5
                // the progress notification is 405 and the completion notice is 805, so cancelling
                // 405 does not remove it.
                mNotifyManager.notify(notificationId + 400, mBuilder.build());
            }
            else {
                notificationId = idProjeto + 400;
                mBuilder = new NotificationCompat.Builder(this);
                mBuilder.setContentTitle("Filtros")
                        .setContentText("Sincronizando filtros")
                        .setSmallIcon(R.drawable.logoicon);
                startForeground(notificationId, mBuilder.getNotification());
                NewProjetoDAO newProjetoDAO = NewProjetoDAO.getInstance();
                // The return value of getProjetoById is not kept here.
                newProjetoDAO.getProjetoById(idProjeto);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Uses Service's default return value for how the system restarts the service.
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

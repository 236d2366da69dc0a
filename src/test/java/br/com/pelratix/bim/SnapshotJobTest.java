/*
 * Robolectric tests of taking, listing, using offline, deleting and cancelling a snapshot of
 * project 11. runStartedService stands in for the system, handing each service start the app
 * requests to one SnapshotIntentService kept in the service field. Notifications are read by id:
 * 211 holds the progress text and 411 the final text. Results are checked through SnapshotDAO rows
 * keyed by generation date, the SnapshotGeneratedDAO record for the project, and the modeNetwork
 * and isGeneratingSnapshot11 settings. cancelRunningSnapshot queues AsyncTask work in a list so
 * that downloads run only when drain is called.
 */
package br.com.pelratix.bim;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;
import android.widget.TextView;

import br.com.pelratix.bim.DAO.SnapshotDAO;
import br.com.pelratix.bim.DAO.SnapshotGeneratedDAO;
import br.com.pelratix.bim.ViewFavorite.ViewFavorite;
import br.com.pelratix.bim.model.Snapshot;
import br.com.pelratix.bim.utils.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SnapshotJobTest extends AppTestSupport {

    /**
     * Built on the first start and then reused, so later starts reach the same instance, as with a
     * running service. It is a per-test field, so each test begins without one.
     */
    private ServiceController<SnapshotIntentService> service;

    /** Hands the service start the app asked for to the running SnapshotIntentService, as the system would. */
    private boolean runStartedService() {
        // Returns false when nothing was started, so it also works as a waitFor condition that
        // holds once the next start arrives.
        Intent i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (i == null) return false;
        if (service == null) service = Robolectric.buildService(SnapshotIntentService.class).create();
        // Each start is delivered with flags 0 and start id 1.
        service.withIntent(i).startCommand(0, 1);
        return true;
    }

    private static Notification notification(int id) {
        return Shadows.shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static String text(int id) {
        // Reads the EXTRA_TEXT of the notification posted under that id; a missing notification
        // makes this throw.
        return notification(id).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * Opens the network dialog from the menu_network view and returns it as the latest
     * AlertDialog.
     */
    private static AlertDialog network(ViewFavorite vf) {
        vf.findViewById(R.id.menu_network).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(AlertDialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    // Jobs: offline without a snapshot offers one; it is taken and listed; offline shows it (no folders); delete goes online.
    @Test
    public void takeSnapshotGoOfflineAndDeleteIt() throws Exception {
        ViewFavorite vf = openProject("admin@example.com", "admin123");
        AlertDialog d = network(vf);
        assertTrue(((RadioButton) d.findViewById(R.id.rb_online)).isChecked());
        // With no snapshot yet, choosing offline leaves online checked and offers a snapshot
        // instead.
        d.findViewById(R.id.rb_offline).performClick();
        assertTrue(((RadioButton) d.findViewById(R.id.rb_online)).isChecked());
        sweet("Snapshot").getConfirmButton().performClick();
        // The second "Snapshot" alert appears only after background work, so it is awaited.
        awaitSweet("Snapshot").getConfirmButton().performClick();
        // The first start posts progress on 211. waitFor then delivers the next start as soon as
        // one arrives, after which 411 reads complete.
        assertTrue(runStartedService());
        assertEquals("Gerando snapshot", text(211));
        waitFor(this::runStartedService);
        assertEquals("Snapshot Completo", text(411));
        // The generation date stored for project 11 is the key of its snapshot rows.
        long date = SnapshotGeneratedDAO.getInstance().getSnapshotGeneratedByIdProjeto(11).getDateLastSnapshotGeneration();
        List<Snapshot> shots = SnapshotDAO.getInstance().getSnapshotByDateGeneration(date);
        assertTrue(shots.size() > 1);
        // one row a page
        java.util.Set<String> urls = new java.util.HashSet<>();
        // Each row needs a distinct URL and a cached HTML file, named by its file title under
        // Utils.pathCache, that contains a body tag. The URL is the failure message.
        for (Snapshot s : shots) {
            String page = new String(Files.readAllBytes(new File(Utils.pathCache + s.getFileTitle() + ".html").toPath()), "UTF-8");
            assertTrue(s.getUrl(), urls.add(s.getUrl()) && page.contains("<body"));
        }
        // a map page the viewer kept for this generation is listed too, with the marker
        Snapshot map = new Snapshot("Cobertura", "newmap", date, 0L, 0L, "projectRepository.entry/vendas/Mapas/Cobertura.newmap", "", "", false, false, false, "u");
        SnapshotDAO.getInstance().Save(map);
        Activity list = start(SnapshotView.class, null);
        RecyclerView rows = list.findViewById(R.id.recyclerView_list_item);
        assertEquals(shots.size() + 1, rows.getAdapter().getItemCount());
        // The map row is last, at position shots.size(); it is scrolled to and settled so a view
        // holder exists there.
        rows.scrollToPosition(shots.size());
        settle(() -> rows.findViewHolderForAdapterPosition(shots.size()) != null);
        assertEquals(list.getString(R.string.iconmapmarker), ((SnapshotViewAdapter.ViewHolder) rows.findViewHolderForAdapterPosition(shots.size())).btn_image.getText().toString());
        // another project's generation
        SnapshotDAO.getInstance().Save(new Snapshot("RH", "analysis", 1L, 0L, 0L, "projectRepository.entry/rh/Quadro.analysis", "", "", false, false, false, "v"));

        // The RH row is dated 1, another generation, so the dialog still counts shots.size() + 1
        // objects, and the deletion below must keep it.
        d = network(vf);
        d.findViewById(R.id.rb_offline).performClick();
        // modeNetwork is "0" while offline and "1" once deletion returns the project online.
        assertEquals("0", setting("modeNetwork"));
        assertEquals("Número de objetos: " + (shots.size() + 1), text(d, R.id.txt_snapshot_n));
        d.dismiss();
        // A fresh dialog still shows offline, and the folder drawer item is then answered with the
        // offline alert.
        assertTrue(((RadioButton) network(vf).findViewById(R.id.rb_offline)).isChecked());
        vf.onNavigationItemSelected(drawer(vf, R.id.nav_folder));
        sweet("Seu projeto está Offline").getConfirmButton().performClick();

        d = network(vf);
        // Clearing removes this date's rows and project 11's generation record, keeps the row
        // dated 1, and switches back online.
        d.findViewById(R.id.btn_clear_snapshot).performClick();
        sweet("Snapshot").getConfirmButton().performClick();
        sweet("Removido com sucesso.").getConfirmButton().performClick();
        assertEquals("1", setting("modeNetwork"));
        assertEquals(0, SnapshotDAO.getInstance().getSnapshotByDateGeneration(date).size());
        assertEquals(1, SnapshotDAO.getInstance().getSnapshotByDateGeneration(1L).size());
        assertNull(SnapshotGeneratedDAO.getInstance().getSnapshotGeneratedByIdProjeto(11));
    }

    // Jobs: a running snapshot is cancelled from its notification, or from the network dialog; a second request is refused.
    @Test
    public void cancelRunningSnapshot() throws Exception {
        ViewFavorite vf = openProject("admin@example.com", "admin123");
        vf.onNavigationItemSelected(drawer(vf, R.id.nav_cockpit)); // Discover: the toolbar shows the snapshot item
        final List<Runnable> downloads = new ArrayList<>();
        // AsyncTasks are queued in downloads instead of running, so the test chooses when
        // SnapshotGenerate and DownloadObjectHTML run. The finally block restores the default
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        try {
            vf.onOptionsItemSelected(new RoboMenuItem(R.id.snapshotGenerate));
            sweet("Snapshot").getConfirmButton().performClick();
            drain(downloads); // SnapshotGenerate
            awaitSweet("Snapshot").getConfirmButton().performClick();
            long date = SnapshotGeneratedDAO.getInstance().getSnapshotGeneratedByIdProjeto(11).getDateLastSnapshotGeneration();
            assertTrue(runStartedService());
            // The progress notification's content intent is opened in AlertNotificationActivity.
            // Its confirm lowers isGeneratingSnapshot11 to "0", and the next service start posts
            // "Snapshot Cancelado".
            Intent tap = Shadows.shadowOf(notification(211).contentIntent).getSavedIntent();
            start(AlertNotificationActivity.class, tap);
            sweet("Snapshot").getConfirmButton().performClick();
            assertEquals("0", setting("isGeneratingSnapshot11"));
            assertTrue(runStartedService());
            assertEquals("Snapshot Cancelado", text(411));
            ((NotificationManager) vf.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(411);
            drain(downloads); // DownloadObjectHTML finds the flag down
            // The downloads run after the flag is down, and the generation record and its rows for
            // that date are removed.
            waitFor(() -> SnapshotGeneratedDAO.getInstance().getSnapshotGeneratedByIdProjeto(11) == null);
            assertEquals(0, SnapshotDAO.getInstance().getSnapshotByDateGeneration(date).size());

            vf.onOptionsItemSelected(new RoboMenuItem(R.id.snapshotGenerate));
            sweet("Snapshot").getConfirmButton().performClick();
            drain(downloads);
            awaitSweet("Snapshot").getConfirmButton().performClick();
            long date2 = SnapshotGeneratedDAO.getInstance().getSnapshotGeneratedByIdProjeto(11).getDateLastSnapshotGeneration();
            assertTrue(runStartedService());
            // While the second generation is running, asking again is refused with the message
            // checked below.
            vf.onOptionsItemSelected(new RoboMenuItem(R.id.snapshotGenerate));
            assertEquals("Já existe um snapshot sendo gerado para este projeto", sweet("Snapshot").getContentText());
            sweet("Snapshot").getConfirmButton().performClick();
            // Tapping the network button during a generation offers to cancel it; the alert's
            // cancel button performs the cancel.
            vf.findViewById(R.id.menu_network).performClick();
            sweet("Snapshot").getCancelButton().performClick(); // "Cancelar Snapshot?"
            assertEquals("0", setting("isGeneratingSnapshot11"));
            assertTrue(runStartedService());
            drain(downloads);
            waitFor(() -> SnapshotGeneratedDAO.getInstance().getSnapshotGeneratedByIdProjeto(11) == null);
            assertEquals(0, SnapshotDAO.getInstance().getSnapshotByDateGeneration(date2).size());
            assertEquals("Snapshot Cancelado", text(411));
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    /**
     * Runs the queued tasks in order, including any a task queues while it runs, until the list is
     * empty.
     */
    private static void drain(List<Runnable> tasks) {
        while (!tasks.isEmpty()) tasks.remove(0).run();
    }

}

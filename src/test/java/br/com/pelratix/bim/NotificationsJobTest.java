/*
 * Tests the notification jobs: the list screen opened from the toolbar bell or from the drawer,
 * and pushes delivered through the receiver and the intent service. The helpers check three
 * things: read state through the server's notifications store (readDate not 0), posted
 * notifications through the shadow NotificationManager, and the launcher count through
 * NotesJobSupport's badge(). Marking a notification read goes to the server outside the test
 * thread, so the tests wait with waitFor until the store and the badge agree. Notifications added
 * to the store are removed in finally under its monitor, and the checkNotification setting is set
 * just before the push it affects.
 */
package br.com.pelratix.bim;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;
import android.widget.TextView;

import br.com.pelratix.bim.ViewFavorite.ViewFavorite;
import br.com.pelratix.bim.utils.Utils;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class NotificationsJobTest extends NotesJobSupport {

    static RecyclerView notifications(NotificacaoView nv) throws Exception {
        // The list gets its adapter only after the screen loads, so the test waits for it; list()
        // then lays the list out so that its rows exist.
        waitFor(() -> ((RecyclerView) nv.findViewById(R.id.recyclerView_list_item)).getAdapter() != null);
        return list(nv, R.id.recyclerView_list_item);
    }

    static String dialogText() {
        // The message dialog puts its full text in tvLog; this reads the most recent AlertDialog.
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvLog)).getText().toString();
    }

    static boolean read(long id) {
        // path().asLong() gives 0 both for a readDate of 0 and for a missing one, so either counts
        // as unread.
        return server.store().byId("notifications", id).path("readDate").asLong() != 0;
    }

    static Bundle extras(String title, String type, String badge) {
        // Builds the push payload with the keys the service reads; a null badge is stored as a
        // null string.
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("type", type);
        b.putString("badge", badge);
        return b;
    }

    /** Delivers a push as the system does: the receive broadcast reaches GcmBroadcastReceiver, which hands it to GcmIntentService. */
    static void push(Bundle extras) {
        Context app = RuntimeEnvironment.getApplication();
        // The category carries the app's package name, as push broadcasts do.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtras(extras));
        // Idling the main looper runs the receiver, which starts the service.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Fails the test if the receiver started anything other than GcmIntentService.
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // create() alone does not deliver the intent, so onHandleIntent is called directly on the
        // test thread and its effects are in place when push returns.
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
    }

    static ShadowNotificationManager bar() {
        // Shadow of the system NotificationManager, used to read posted notifications by id.
        return Shadows.shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Job: the toolbar bell opens the notifications; a message shows in its dialog, a mention opens the comments, each tapped one and then all are marked read; the badge follows. */
    @Test
    public void readNotificationsFromTheBell() throws Exception {
        ViewFavorite vf = openProject("ana@example.com", "ana123");
        discover(vf);
        // The bell is found by the numeric item id the toolbar menu uses.
        MenuItem bell = ((Toolbar) vf.findViewById(R.id.toolbar)).getMenu().findItem(34535);
        assertTrue(bell.isVisible());
        bell.getActionView().performClick();
        // next(vf) is the intent the bell started; focused() gives the screen window focus so its
        // drop-downs work.
        NotificacaoView nv = focused(NotificacaoView.class, next(vf));
        RecyclerView rv = notifications(nv);
        assertEquals(4, rv.getAdapter().getItemCount());
        // The badge equals the unread count and falls as rows are read: 4, then 3, then 2, then 0.
        assertEquals(4, badge());
        // list() is called inside the poll so that each check lays the rows out afresh.
        settle(() -> row(list(nv, R.id.recyclerView_list_item), "Você foi citado por Administrador uma observação no objeto Faturamento") != null);
        // The sender's profile image is saved, non-empty, as file "1" under
        // Utils.pathProfileImage.
        assertTrue(new File(Utils.pathProfileImage, "1").length() > 0);
        assertNotNull(row(rv, "O Book Book de abril do Cockpit 'Diretoria' foi gerado com sucesso"));
        assertNotNull(row(rv, "A meta precisa de revisão"));

        row(rv, "Monitoramento: Meta Mensal").performClick();
        assertEquals("A meta mensal está em 87%.", dialogText());
        // Tapping the message marks notification 105 read on the server, and the badge drops from
        // 4 to 3.
        waitFor(() -> read(105) && badge() == 3);

        row(rv, "Você foi citado").performClick();
        Intent open = next(nv);
        // A mention opens the comments of its object for project 11, and marks notification 101
        // read (badge 2).
        assertEquals(ViewComments.class.getName(), open.getComponent().getClassName());
        assertEquals(CommentsJobTest.PATH, open.getStringExtra("path"));
        assertEquals(11, open.getIntExtra("id_projeto", 0));
        waitFor(() -> read(101) && badge() == 2);

        // Mark-all-read covers the two left, 102 and 106, and the badge reaches 0.
        Shadows.shadowOf(nv).clickMenuItem(R.id.menu_all_read);
        waitFor(() -> read(102) && read(106) && badge() == 0);
    }

    /** Notifications from the drawer: expired-access and load messages in their dialog; offline a tap can't mark it read and says so; search filters. */
    @Test
    public void drawerMessagesOfflineAndSearch() throws Exception {
        // Plain login rather than openProject: this route goes through the drawer menu.
        ViewFavorite vf = login("admin@example.com", "admin123");
        ((NavigationView) vf.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_notifications, 0);
        NotificacaoView nv = focused(NotificacaoView.class, next(vf));
        RecyclerView rv = notifications(nv);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Two notifications with one unread, so the badge starts at 1.
        assertEquals(1, badge());

        row(rv, "Tentativa de acesso a projeto expirado").performClick();
        assertEquals("O usuário Ana Souza tentou acessar o projeto 'Financeiro' que esta expirado no momento.", dialogText());
        waitFor(() -> read(103) && badge() == 0);
        // A null active network makes the device offline for the taps that follow.
        Shadows.shadowOf((ConnectivityManager) nv.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(rv, "Carga de dados").performClick();
        // Offline, the dialog still shows the stored message, but marking it read fails and the
        // screen shows the connection error in a SweetAlertDialog.
        assertEquals("Carga diária concluída: 12.480 linhas.", dialogText());
        String error = nv.getString(R.string.errorConnection);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && error.equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText()));

        // the screen's own menu (it doesn't hand it to Activity, where Robolectric records it)
        Field menu = NotificacaoView.class.getDeclaredField("menu");
        menu.setAccessible(true);
        SearchView search = (SearchView) ((Menu) menu.get(nv)).findItem(R.id.menu_search).getActionView();
        // false sets the query without submitting it; the list filters as the text changes.
        search.setQuery("expirado", false);
        // Each poll calls notifications() again, so the count comes from the list's current
        // adapter.
        settle(() -> notifications(nv).getAdapter().getItemCount() == 1);
        row(notifications(nv), "Tentativa de acesso a projeto expirado").performClick();
        assertEquals("O usuário Ana Souza tentou acessar o projeto 'Financeiro' que esta expirado no momento.", dialogText());
        // Clearing the query brings back both rows.
        search.setQuery("", false);
        settle(() -> notifications(nv).getAdapter().getItemCount() == 2);
    }

    /** Notifications the server words its own way: a criticity given as text, a mention without its params; each row shows its text. */
    @Test
    public void criticityAsTextAndMentionWithoutParams() throws Exception {
        ArrayNode all = server.store().list("notifications");
        // The original size, so that cleanup can strip exactly the entries added here.
        int before = all.size();
        try {
            // Edits are made under the store's monitor, the same lock the cleanup takes.
            synchronized (server.store()) {
                // Criticity is given as a text value here.
                ObjectNode book = all.addObject().put("id", 201).put("user", 3).put("sentDate", 1713900000000L).put("readDate", 0)
                        .put("criticity", "NOTIFY").put("type", "BOOK_GENERATION").put("title", "Geração de Book").put("message", "Book gerado");
                // The book's caption and description fill the row text checked at the end ("Book
                // de maio", "Comercial").
                book.putObject("params").putObject("book").put("bookCaption", "Book de maio").put("description", "Comercial");
                // A mention with no params and an empty message; its row shows the title.
                all.addObject().put("id", 202).put("user", 3).put("sentDate", 1713800000000L).put("readDate", 0).put("type", "NOTE")
                        .put("title", "Uma menção antiga").put("message", "");
            }
            ViewFavorite vf = login("bruno@example.com", "bruno123");
            ((NavigationView) vf.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_notifications, 0);
            NotificacaoView nv = focused(NotificacaoView.class, next(vf));
            RecyclerView rv = notifications(nv);
            // The two added entries are the only notifications this user sees.
            assertEquals(2, rv.getAdapter().getItemCount());
            assertNotNull(row(rv, "O Book Book de maio do Cockpit 'Comercial' foi gerado com sucesso"));
            assertNotNull(row(rv, "Uma menção antiga"));
        } finally {
            // Removes from index before until the list is back to its original size.
            synchronized (server.store()) { while (all.size() > before) all.remove(before); }
        }
    }

    /** Job: a mention pushed to the logged-in user sets the badge and posts a notification that opens the object's comments. */
    @Test
    public void pushOfAMentionOpensTheComments() throws Exception {
        openProject("ana@example.com", "ana123");
        // The title holds three parts split by ';': the text shown, the object's path and the
        // sender; the text and the path are checked below.
        push(extras("Administrador citou você;" + CommentsJobTest.PATH + ";admin@example.com", "NOTE", "5"));
        // The badge takes the count sent in the push ("5").
        assertEquals(5, badge());
        // Pushes post under notification id 1.
        Notification n = bar().getNotification(1);
        assertEquals("Administrador citou você", text(n));
        // The intent the notification's PendingIntent holds, which a tap on it would start.
        Intent open = Shadows.shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ViewComments.class.getName(), open.getComponent().getClassName());
        assertEquals(CommentsJobTest.PATH, open.getStringExtra("path"));
        assertEquals(11, open.getIntExtra("id_projeto", 0));
        ViewComments vc = start(ViewComments.class, open);
        assertEquals(2, CommentsJobTest.comments(vc).getAdapter().getItemCount());
        // Opening the comments removes notification 1 from the bar.
        assertNull(bar().getNotification(1));
    }

    /** Push rules: a plain message opens the list; expired access is told from its params; silenced pushes only set the badge; a push without a count shows nothing. */
    @Test
    public void pushKindsSilenceAndMissingCount() throws Exception {
        push(extras("Processo de carga finalizado: Vendas ERP", "EMPTY", "2"));
        assertEquals(2, badge());
        Notification n = bar().getNotification(1);
        assertEquals("Processo de carga finalizado: Vendas ERP", text(n));
        // A plain message (type EMPTY) opens the notification list.
        assertEquals(NotificacaoView.class.getName(), Shadows.shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        Bundle expired = extras("Acesso a projeto expirado", "PROJECT_EXPIRED_USER_ACCESS", "3");
        // For expired access, the text shown is built from the params JSON instead of the title.
        expired.putString("params", "{\"userCaption\":\"Bruno Lima\",\"projectCaption\":\"Financeiro\"}");
        push(expired);
        // Posting again under id 1 replaces the earlier notification.
        assertEquals("O usuário Bruno Lima tentou acessar o projeto 'Financeiro' que esta expirado no momento.", text(bar().getNotification(1)));

        ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // With checkNotification true, a push sets the badge (4) but posts nothing.
        setting("checkNotification", "true");
        push(extras("Outra carga", "EMPTY", "4"));
        assertEquals(4, badge());
        assertNull(bar().getNotification(1));

        setting("checkNotification", "false");
        // A push without a count changes nothing: the badge stays at 4 and nothing is posted, even
        // with checkNotification false.
        push(extras("Sem contador", "EMPTY", null));
        assertEquals(4, badge());
        assertNull(bar().getNotification(1));
    }
}

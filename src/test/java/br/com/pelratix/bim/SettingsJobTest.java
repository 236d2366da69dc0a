/*
 * Robolectric tests of the settings dialog, the boot broadcast, and the theme and help drawer
 * items of ViewFavorite, each starting from a project opened with the admin account. The helpers
 * read the next alarm held by the shadow AlarmManager, open the settings dialog through the
 * drawer, and fetch its checkboxes. The tests then check stored settings read back with setting,
 * the alarm's trigger time and target, and the services and activities the app started. The first
 * test's passes share one ViewFavorite and depend on their order, because each save changes what
 * the next opening of the dialog shows.
 */
package br.com.pelratix.bim;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.TabHost;

import br.com.pelratix.bim.ViewFavorite.ViewFavorite;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SettingsJobTest extends AppTestSupport {

    /**
     * Returns null when no alarm is pending, which is how the tests check that a save or a boot
     * armed nothing. Peeking leaves the alarm queued, so repeated calls see the same one.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarm() {
        return Shadows.shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    /**
     * Takes the latest shown AlertDialog, so selecting nav_settings must show it at once. Each
     * call opens a fresh dialog that reflects the settings stored at that moment.
     */
    private static AlertDialog settings(ViewFavorite vf) {
        vf.onNavigationItemSelected(drawer(vf, R.id.nav_settings));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static CheckBox box(AlertDialog d, int id) {
        return (CheckBox) d.findViewById(id);
    }

    // Job: "Configurações" saves silence/tour/news; a stored scheduled sync arms the alarm to AlarmReceive, unticked cancels it; the intro item.
    @Test
    public void settingsSavedAndAlarmSetOrCancelled() throws Exception {
        ViewFavorite vf = openProject("admin@example.com", "admin123");
        AlertDialog d = settings(vf);
        box(d, R.id.checkNotification).performClick();
        box(d, R.id.checkDataSync).performClick();
        assertFalse(box(d, R.id.checkDataSync).isChecked()); // the dialog does not let the sync be switched on
        box(d, R.id.checkboxTour).performClick();
        box(d, R.id.checkboxNews).performClick();
        d.findViewById(R.id.btnSalvar).performClick();
        assertEquals("true", setting("checkNotification"));
        assertEquals("false", setting("checkDataSyncSetting"));
        assertEquals("1", setting("flagTour"));
        assertEquals("1", setting("flagNews"));
        // Sync stayed off through the save, so no alarm is pending.
        assertNull(alarm());

        setting("checkDataSyncSetting", "true"); // as left by an earlier version
        // Reopening reads the stored values back: notification stays ticked, tour shows unticked
        // although flagTour was saved as "1", and sync now shows ticked from the forced setting.
        d = settings(vf);
        assertTrue(box(d, R.id.checkNotification).isChecked());
        assertFalse(box(d, R.id.checkboxTour).isChecked());
        assertTrue(box(d, R.id.checkDataSync).isChecked());
        d.findViewById(R.id.btnSalvar).performClick();
        // The alarm fires at the time stored under dataSyncSetting, and its PendingIntent targets
        // AlarmReceive.
        assertEquals(Long.parseLong(setting("dataSyncSetting")), alarm().triggerAtTime);
        assertEquals(AlarmReceive.class.getName(), Shadows.shadowOf(alarm().operation).getSavedIntent().getComponent().getClassName());

        d = settings(vf);
        // Unticking sync and saving removes the alarm, so alarm() returns null.
        box(d, R.id.checkDataSync).performClick();
        d.findViewById(R.id.btnSalvar).performClick();
        assertNull(alarm());

        // in the session of the first sync, the drawer's "Introdução" turns the intro on, and its switch off
        vf.onNavigationItemSelected(drawer(vf, R.id.nav_intro));
        assertEquals("2", setting("intro"));
        drawer(vf, R.id.nav_intro).getActionView().findViewById(R.id.scIntro).performClick();
        assertEquals("1", setting("intro"));
    }

    // Job: after a reboot the device is registered again and the saved scheduled sync re-armed (none when it is off).
    @Test
    public void rebootRegistersDeviceAndRearmsAlarm() throws Exception {
        openProject("admin@example.com", "admin123");
        // The devices list is emptied so the wait below can only be met by the registration made
        // after the boot.
        server.store().list("devices").removeAll();
        // Two passes: with "false" the boot must leave no alarm; with "true" the alarm must be
        // armed at the stored time, which is checked after the loop once the last pass has run.
        for (String on : new String[]{"false", "true"}) {
            setting("checkDataSyncSetting", on);
            setting("dataSyncSetting", "1800000000000");
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            // A condition that is true at once only gives queued work a turn before the started
            // service is read.
            waitFor(() -> true);
            Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(ServiceStarAuth.class.getName(), started.getComponent().getClassName());
            // Robolectric does not run a started service by itself, so the test builds
            // ServiceStarAuth from the started intent and creates it.
            Robolectric.buildService(ServiceStarAuth.class, started).create();
            waitFor(() -> server.store().list("devices").size() == 1);
            if (on.equals("false")) assertNull(alarm());
        }
        assertEquals(1800000000000L, alarm().triggerAtTime);
        // The new registration is stored against user 1.
        assertEquals(1, server.store().list("devices").get(0).path("user").asInt());
    }

    // Jobs: "Temas" saves a colour ("Não" keeps the old one) and relaunches the app in it; "Ajuda" opens the help page.
    @Test
    public void themeChangedAndHelpOpened() throws Exception {
        ViewFavorite vf = openProject("admin@example.com", "admin123");
        vf.onNavigationItemSelected(drawer(vf, R.id.nav_help));
        Intent help = next(vf);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(Uri.parse("http://help.example/"), help.getData());

        vf.onNavigationItemSelected(drawer(vf, R.id.nav_theme));
        TabHost tabs = ((TabActivity) follow(vf)).getTabHost();
        // Tabs "Tema 1" to "Tema 4" each carry their own number as the tema extra. The default of
        // 0 makes a missing extra fail.
        for (int i = 1; i <= 4; i++) assertEquals(i, Shadows.shadowOf(Shadows.shadowOf(tabs).getSpecByTag("Tema " + i)).getContentAsIntent().getIntExtra("tema", 0));
        Activity tema3 = start(TemaItem.class, Shadows.shadowOf(Shadows.shadowOf(tabs).getSpecByTag("Tema 3")).getContentAsIntent());
        String before = setting("tema");
        tema3.findViewById(R.id.btnSalvar).performClick();
        // Answering the confirm alert with its negative button must leave tema unchanged; the same
        // save is then repeated and confirmed with the positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        assertEquals(before, setting("tema"));
        tema3.findViewById(R.id.btnSalvar).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(tema3.getString(R.string.colorTema3), setting("tema"));
        assertEquals("3", setting("temaSelected"));
        // The relaunch intent's activity is started and followed to the login screen, whose button
        // background shows the third theme's drawable.
        Activity login = follow(start(Class.forName(next(tema3).getComponent().getClassName()).asSubclass(Activity.class), null));
        assertEquals(R.drawable.btn_layout3, Shadows.shadowOf(login.findViewById(R.id.btnLogin).getBackground()).getCreatedFromResId());
    }
}

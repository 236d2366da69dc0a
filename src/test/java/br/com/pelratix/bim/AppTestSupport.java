package br.com.pelratix.bim;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import br.com.pelratix.bim.API.DbFactory;
import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.ViewFavorite.FavoriteFragment;
import br.com.pelratix.bim.ViewFavorite.ViewFavorite;
import br.com.pelratix.bim.intro.SplashActivity;
import br.com.pelratix.bim.utils.Utils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Base of the job tests: the replacement server (stubs/server) on a free port of this machine, the app's own
 * "serverUrl" setting pointed at it, and the moves a user makes: start a screen, follow the screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        String url = System.getProperty("serverUrl");
        server = url == null || url.isEmpty() ? StubServer.start(0) : null;
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
    }

    protected static String serverUrl() {
        return server != null ? server.url() : System.getProperty("serverUrl");
    }

    @Before
    public void pointAppAtServer() {
        setting("serverUrl", serverUrl());
        // the store page of Login's version check and the sign-up lead service are served by it too
        setting("storeUrl", serverUrl());
        setting("subscribeUrl", serverUrl());
        // Robolectric empties external storage between tests; the app makes these folders once, when Utils loads.
        for (String dir : new String[]{Utils.pathCache, Utils.pathProfileImage, Utils.pathProjetoImage}) new File(dir).mkdirs();
        // The user grants the storage permissions Login asks for (denied, Login asks again at once, endlessly here).
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // ACRA (set up by the application) would end the test JVM on a stray exception of a background thread.
        org.acra.ACRA.getErrorReporter().setEnabled(false);
    }

    /** Waits until the app's background tasks so far have run (left over, they would delay or change the next test's data). */
    protected static void drain() throws Exception {
        boolean[] done = {false};
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... v) {
                return null;
            }

            protected void onPostExecute(Void v) {
                done[0] = true;
            }
        }.execute();
        waitFor(() -> done[0] && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
    }

    @After
    public void closeAppDb() throws Exception {
        drain();
        // The DAO singletons keep the database of the test before (Robolectric gives each test a new one): drop them.
        DbFactory.closeInstance();
        for (String dao : new String[]{"DAO.AnalysisDAO", "DAO.DashBoardDAO", "DAO.MapsFiltersDAO", "DAO.SincronizacaoDAO",
                "DAO.MapsQueryParamsDAO", "DAO.KpiDAO", "DAO.SnapshotGeneratedDAO", "DAO.SnapshotDAO", "DAO.GroupDAO",
                "DAO.CommentObjectDAO", "DAO.MapsPointsFiltersDAO", "DAO.RemoveAuthDAO", "DAO.ProfileDAO", "DAO.MapsDAO",
                "DAO.MapsPointsDAO", "API.notification.NewNotificationDAO", "API.profile.NewProfileDAO",
                "API.setting.SettingDAO", "API.projeto.NewProjetoDAO", "API.kpi.NewKpiDAO", "API.cockpit.CockpitDAO",
                "API.origins.OriginsLogsDAO", "API.origins.OriginsDAO", "API.maps.NewMapsFiltersDAO", "API.maps.NewMapsDAO",
                "API.maps.NewMapsQueryParamsDAO", "API.analysis.NewAnalysisDAO", "API.dashboard.NewDashBoardDAOT"}) {
            java.lang.reflect.Field f = Class.forName("br.com.pelratix.bim." + dao).getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    protected static void setting(String key, String value) {
        SettingDAO sdao = SettingDAO.getInstance();
        Setting s = sdao.getSettingByKey(key);
        if (s == null) {
            sdao.Save(new Setting(key, value));
        } else {
            s.setValue(value);
            sdao.Update(s);
        }
    }

    protected static String setting(String key) {
        Setting s = SettingDAO.getInstance().getSettingByKey(key);
        return s == null ? null : s.getValue();
    }

    /** Runs the main looper until cond holds: background work (AsyncTasks, the server) posts its results there. */
    protected static void waitFor(Callable<Boolean> cond) throws Exception {
        idle(cond, 0);
    }

    /** Like waitFor, but the main looper's clock moves on too, as on a device (layout passes, delayed posts). */
    protected static void settle(Callable<Boolean> cond) throws Exception {
        idle(cond, 50);
    }

    /** Runs the main looper, moving its clock by step ms a round, until cond holds. */
    protected static void idle(Callable<Boolean> cond, long step) throws Exception {
        long end = System.currentTimeMillis() + 180000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            if (cond.call()) return;
            if (System.currentTimeMillis() > end) {
                for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
                    if (t.getKey().getName().contains("AsyncTask")) System.out.println("STUCK " + t.getKey().getName() + " " + java.util.Arrays.toString(t.getValue()));
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** The SweetAlert dialog of this title showing now, or null. */
    protected static SweetAlertDialog sweet(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof SweetAlertDialog && d.isShowing() && title.equals(((SweetAlertDialog) d).getTitleText())) return (SweetAlertDialog) d;
        return null;
    }

    /** Waits for the SweetAlert dialog of this title that background work shows. */
    protected static SweetAlertDialog awaitSweet(String title) throws Exception {
        settle(() -> sweet(title) != null);
        return sweet(title);
    }

    protected static <T extends Activity> T start(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** The next screen the given one asked for, or null. */
    protected static Intent next(Activity from) {
        return Shadows.shadowOf(from).getNextStartedActivity();
    }

    /** Starts the screen the given one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    protected static Activity follow(Activity from) throws Exception {
        Intent i = next(from);
        if (i == null) throw new AssertionError(from.getClass().getSimpleName() + " opened no screen");
        return start((Class<Activity>) Class.forName(i.getComponent().getClassName()), i);
    }

    /** The next screen the activity opened (skips the permission request, which names no screen). */
    protected static Intent opened(Activity a) throws Exception {
        Intent[] h = new Intent[1];
        waitFor(() -> {
            for (Intent i = next(a); i != null; i = next(a)) if (i.getComponent() != null) return (h[0] = i) != null;
            return false;
        });
        return h[0];
    }

    /** Waits until the screen asks for an activity of class c (skipping other requests), and starts it. */
    protected static <T extends Activity> T opened(Activity from, Class<T> c) throws Exception {
        Intent[] found = new Intent[1];
        settle(() -> {
            for (Intent i; (i = next(from)) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) found[0] = i;
            return found[0] != null;
        });
        return start(c, found[0]);
    }

    /** From the launcher: Login, e-mail and password typed, "remember" ticked, and the project screen Login opens. */
    protected static ViewFavorite login(String email, String pass) throws Exception {
        setting("intro", "1");
        Login login = (Login) follow(start(SplashActivity.class, null));
        ((EditText) login.findViewById(R.id.editLoginAutoComplete)).setText(email);
        ((EditText) login.findViewById(R.id.edtPass)).setText(pass);
        ((CheckBox) login.findViewById(R.id.checkPass)).setChecked(true);
        login.findViewById(R.id.btnLogin).performClick();
        return opened(login, ViewFavorite.class);
    }

    /** login, then the first-open "Sincronizar" answered Sim, the sync's end confirmed and the project's page shown. */
    protected static ViewFavorite openProject(String email, String pass) throws Exception {
        ViewFavorite vf = login(email, pass);
        awaitSweet("Sincronizar").getConfirmButton().performClick();
        awaitSweet(vf.getString(R.string.syncProject)).getConfirmButton().performClick();
        settle(() -> vf.getFragmentManager().findFragmentById(R.id.content_frame) != null);
        return vf;
    }

    /** Switches the project page to Discover (the favourites) with the drawer's switch, as a user does. */
    protected static FavoriteFragment discover(ViewFavorite vf) throws Exception {
        ((DrawerLayout) vf.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        vf.findViewById(R.id.scCockpit).performClick();
        settle(() -> vf.getFragmentManager().findFragmentById(R.id.content_frame) instanceof FavoriteFragment);
        return (FavoriteFragment) vf.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected static MenuItem drawer(ViewFavorite vf, int id) {
        return ((NavigationView) vf.findViewById(R.id.nav_view)).getMenu().findItem(id);
    }

    /** The drawer's "Pastas", the folder, then the object's "Acessar": the screen it opens. */
    static <T extends Activity> T openFromFolder(ViewFavorite vf, String folder, String path, Class<T> screen) throws Exception {
        vf.onNavigationItemSelected(drawer(vf, R.id.nav_folder));
        Estruturas e = opened(vf, Estruturas.class);
        ListView list = (ListView) e.findViewById(R.id.listDiretorios);
        int pos = -1;
        for (int k = 0; k < list.getCount(); k++) if (String.valueOf(list.getItemAtPosition(k)).endsWith("/" + folder)) pos = k;
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        for (int k = 0; k < list.getCount(); k++) if (path.equals(list.getItemAtPosition(k))) pos = k;
        list.getAdapter().getView(pos, null, list).findViewById(R.id.btnAcessar).performClick();
        return opened(e, screen);
    }
}

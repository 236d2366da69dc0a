package br.com.pelratix.bim;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.utils.Utils;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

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
        // Robolectric empties external storage between tests; the app makes these folders once, when Utils loads.
        for (String dir : new String[]{Utils.pathCache, Utils.pathProfileImage, Utils.pathProjetoImage}) new File(dir).mkdirs();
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
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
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
}

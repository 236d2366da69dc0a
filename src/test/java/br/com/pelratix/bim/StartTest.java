package br.com.pelratix.bim;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.pelratix.bim.intro.IntroActivity;
import br.com.pelratix.bim.intro.SplashActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The app's start: the launcher opens SplashActivity, which on the first run puts the intro over Login and
 * later goes straight to Login. Run alone (README) it prints the screen reached and its text.
 */
public class StartTest extends AppTestSupport {

    @Test
    public void firstRunShowsIntroOverLoginThenLogin() throws Exception {
        Activity splash = start(SplashActivity.class, null);
        // TaskStackBuilder starts the stack at once: the intro on top, Login under it.
        assertEquals(IntroActivity.class.getName(), next(splash).getComponent().getClassName());
        assertEquals(Login.class.getName(), next(splash).getComponent().getClassName());
        assertEquals("0", setting("intro"));

        setting("intro", "1");
        Activity screen = follow(start(SplashActivity.class, null));
        assertEquals(Login.class, screen.getClass());
        System.out.println("Screen: " + screen.getClass().getSimpleName() + "\n" + text(screen.getWindow().getDecorView()));
    }

    static String text(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            TextView t = (TextView) v;
            sb.append(t.getText().length() == 0 ? t.getHint() : t.getText()).append('\n');
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(text(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }
}

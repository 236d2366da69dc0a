/*
 * Robolectric tests for the intro slides that the splash screen launches: paging through them, the
 * sign-up form on the last slide, and the drawer switch that turns the intro back on.
 * introFromSplash checks that the splash starts the intro and then Login, then starts the intro
 * itself from the recorded intent. find walks the view tree depth first and returns the first
 * Button whose label matches, because the paging button is reached by its text.
 */
package br.com.pelratix.bim;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.design.widget.NavigationView;
import android.widget.Button;
import android.widget.EditText;

import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.API.projeto.NewProjetoDAO;
import br.com.pelratix.bim.ViewFavorite.ViewFavorite;
import br.com.pelratix.bim.intro.IntroActivity;
import br.com.pelratix.bim.intro.SplashActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class IntroJobTest extends AppTestSupport {

    static IntroActivity introFromSplash(String intro) throws Exception {
        // The setting is written before the splash starts; both "0" and "2" lead to the intro in
        // these tests.
        setting("intro", intro);
        Activity splash = start(SplashActivity.class, null);
        Intent i = next(splash);
        assertEquals(IntroActivity.class.getName(), i.getComponent().getClassName());
        // Each next call takes the following started intent, so the intro must have been requested
        // before Login.
        assertEquals(Login.class.getName(), next(splash).getComponent().getClassName());
        return start(IntroActivity.class, i);
    }

    static Button find(android.view.View v, String text) {
        // contentEquals compares the label as a CharSequence, without turning it into a String
        // first.
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) return (Button) v;
        if (v instanceof android.view.ViewGroup) for (int k = 0; k < ((android.view.ViewGroup) v).getChildCount(); k++) {
            Button b = find(((android.view.ViewGroup) v).getChildAt(k), text);
            if (b != null) return b;
        }
        return null;
    }

    // Job: watch the intro — six slides page through with "Próximo" to the sign-up slide; leaving the last lands on Login (beneath).
    @Test
    public void watchIntro() throws Exception {
        IntroActivity intro = introFromSplash("0");
        Button next = find(intro.getWindow().getDecorView(), "Próximo");
        // Six clicks reach the sign-up slide, and its button is waited for because it appears only
        // after paging.
        for (int k = 0; k < 6; k++) next.performClick();
        waitFor(() -> intro.findViewById(R.id.btnSubscribe) != null);
        assertFalse(intro.isFinishing());
        // A seventh click leaves the last slide, and the intro finishes.
        next.performClick();
        waitFor(intro::isFinishing);
    }

    static void subscribe(IntroActivity intro, String name, String phone, String email) throws Exception {
        ((EditText) intro.findViewById(R.id.name)).setText(name);
        ((EditText) intro.findViewById(R.id.phone)).setText(phone);
        ((EditText) intro.findViewById(R.id.email)).setText(email);
        intro.findViewById(R.id.btnSubscribe).performClick();
    }

    // Job: sign up on the last slide — the lead is posted, the OK dialog opens Login; a taken e-mail and a bad one.
    @Test
    public void signUp() throws Exception {
        IntroActivity intro = introFromSplash("2");
        Button next = find(intro.getWindow().getDecorView(), "Próximo");
        for (int k = 0; k < 6; k++) next.performClick();
        waitFor(() -> intro.findViewById(R.id.btnSubscribe) != null);

        subscribe(intro, "Carla", "5511999", "sem-arroba");
        waitFor(() -> true);
        // An e-mail without an @ sign posts no lead.
        assertEquals(0, server.store().list("leads").size());

        subscribe(intro, "Ana", "5511888", "ana@example.com");
        // The e-mail of an existing user is refused with an error dialog, and no lead is added.
        waitFor(() -> LoginJobTest.sweet() != null && LoginJobTest.sweet().getAlertType() == SweetAlertDialog.ERROR_TYPE);
        assertEquals("E-mail informado já existe.", LoginJobTest.sweet().getContentText());

        subscribe(intro, "Carla Dias", "5511999", "carla@example.com");
        waitFor(() -> LoginJobTest.sweet() != null && "Inscrição".equals(LoginJobTest.sweet().getTitleText())
                && LoginJobTest.sweet().getAlertType() == SweetAlertDialog.SUCCESS_TYPE);
        assertEquals("carla@example.com", server.store().list("leads").get(0).path("email").asText());
        assertEquals("Carla Dias", server.store().list("leads").get(0).path("name").asText());
        LoginJobTest.sweet().getConfirmButton().performClick();
        // Confirming the success dialog starts Login and finishes the intro.
        assertEquals(Login.class.getName(), opened(intro).getComponent().getClassName());
        assertTrue(intro.isFinishing());

        // the intro left before the answer: it comes with no screen to show it on
        ActivityController<IntroActivity> left = Robolectric.buildActivity(IntroActivity.class, intro.getIntent()).setup();
        Button more = find(left.get().getWindow().getDecorView(), "Próximo");
        for (int k = 0; k < 6; k++) more.performClick();
        waitFor(() -> left.get().findViewById(R.id.btnSubscribe) != null);
        subscribe(left.get(), "Davi", "5511777", "davi@example.com");
        // The activity is destroyed while the sign-up request is pending; after drain the lead is
        // still on the server, as the second entry.
        left.pause().stop().destroy();
        drain();
        assertEquals("davi@example.com", server.store().list("leads").get(1).path("email").asText());
    }

    // Job: turn the intro back on — the drawer's "Introdução" switch (project already synced) sets intro "2", and the next launch shows the intro.
    @Test
    public void turnIntroBackOn() throws Exception {
        setting("intro", "1");
        Login login = LoginJobTest.typeAndLogin("bruno@example.com", "bruno123", true);
        Intent i = opened(login);
        NewProjeto p = NewProjetoDAO.getInstance().getProjetoById(11);
        p.setSync(true);
        // Saved through the DAO, so the drawer activity started next reads the project as synced.
        NewProjetoDAO.getInstance().Update(p);
        ViewFavorite vf = start(ViewFavorite.class, i);
        NavigationView nav = (NavigationView) vf.findViewById(R.id.nav_view);
        assertEquals("1", setting("intro"));
        // The switch sits inside the menu item's action view, so it is reached through
        // MenuItemCompat.
        MenuItemCompat.getActionView(nav.getMenu().findItem(R.id.nav_intro)).findViewById(R.id.scIntro).performClick();
        assertEquals("2", setting("intro"));
        // With intro at "2", the splash must again start the intro before Login.
        introFromSplash("2");
    }
}

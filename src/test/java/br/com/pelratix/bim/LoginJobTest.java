/*
 * Robolectric tests for the Login screen against the fake server: log-in with and without
 * remember, the error dialogs, the re-check of a remembered user, log-out, password recovery,
 * choosing the server and the store version prompt. typeAndLogin fills in the form and clicks. The
 * outcome is read through opened, through settings, or through sweet, which returns the latest
 * SweetAlertDialog only while it is showing. Server-side lists are read under the store's lock,
 * since the server answers on another thread. Store edits are reverted in finally blocks.
 */
package br.com.pelratix.bim;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import br.com.pelratix.bim.API.projeto.NewProjetoDAO;
import br.com.pelratix.bim.DAO.RemoveAuthDAO;
import br.com.pelratix.bim.ViewFavorite.ViewFavorite;
import br.com.pelratix.bim.utils.Utils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginJobTest extends AppTestSupport {

    static Login typeAndLogin(String email, String pass, boolean remember) {
        // A new Login each time; the remember box decides whether the user setting is kept, as the
        // one-project case checks.
        Login login = start(Login.class, null);
        ((EditText) login.findViewById(R.id.editLoginAutoComplete)).setText(email);
        ((EditText) login.findViewById(R.id.edtPass)).setText(pass);
        ((CheckBox) login.findViewById(R.id.checkPass)).setChecked(remember);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    static SweetAlertDialog sweet() {
        // Returns null when the latest dialog is another type or is no longer showing, so waitFor
        // conditions test for null first.
        return ShadowDialog.getLatestDialog() instanceof SweetAlertDialog && ShadowDialog.getLatestDialog().isShowing()
                ? (SweetAlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    static boolean deviceOf(long user) {
        // A start time of 0 accepts a registration made at any time.
        return deviceOf(user, 0);
    }

    /** A device of the user registered on the server at or after the given time. */
    static boolean deviceOf(long user, long since) {
        synchronized (server.store()) {
            // Both fields are compared as longs; a missing field reads as 0.
            for (JsonNode d : server.store().list("devices")) if (d.path("user").asLong() == user && d.path("date").asLong() >= since) return true;
        }
        return false;
    }

    // Job: log in with "remember" — profile, projects, the default project opened, device registered, intro seen.
    @Test
    public void logInOpensDefaultProjectAndRegistersDevice() throws Exception {
        setting("intro", "0");
        Login login = typeAndLogin("admin@example.com", "admin123", true);
        Intent i = opened(login);
        assertEquals(ViewFavorite.class.getName(), i.getComponent().getClassName());
        // The default project's id is passed to ViewFavorite as an int extra.
        assertEquals(11, i.getIntExtra("id_projeto", 0));
        assertEquals(2, NewProjetoDAO.getInstance().getProjetos().size());
        assertEquals("Administrador", setting("nome"));
        assertEquals("admin@example.com", setting("user"));
        // The log-in changes the intro setting from "0" to "1".
        assertEquals("1", setting("intro"));
        // Device registration is waited for, because it can finish after the screen has switched.
        waitFor(() -> deviceOf(1));
        // the database stays in the app's own storage
        assertFalse(new File(Environment.getExternalStorageDirectory(), "bidb.sqlite").exists());
    }

    // Log-in errors: wrong password, unreachable server; a one-project user, not remembered, goes straight to it.
    @Test
    public void logInErrorsAndOneProject() throws Exception {
        setting("intro", "1");
        typeAndLogin("ana@example.com", "errada", true);
        waitFor(() -> sweet() != null && sweet().getAlertType() == SweetAlertDialog.ERROR_TYPE);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.userPassIncorrect), sweet().getContentText());

        // Nothing answers at this address, so the log-in fails with the connection error.
        setting("serverUrl", "http://127.0.0.1:1");
        typeAndLogin("ana@example.com", "ana123", true);
        waitFor(() -> sweet() != null && sweet().getAlertType() == SweetAlertDialog.ERROR_TYPE);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.errorConnection), sweet().getContentText());

        setting("serverUrl", serverUrl());
        // an account in no project: the log-in fails with the error dialog
        synchronized (server.store()) {
            // A copy of an existing user with a new id and e-mail; the finally removes it at index
            // 3, so it must be the fourth user in the list.
            server.store().list("users").add(server.store().user("bruno@example.com").deepCopy().put("id", 4).put("email", "carla@example.com"));
        }
        try {
            typeAndLogin("carla@example.com", "bruno123", true);
            waitFor(() -> sweet() != null && sweet().getAlertType() == SweetAlertDialog.ERROR_TYPE);
            // This case shows the connection error text, not a message of its own.
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.errorConnection), sweet().getContentText());
        } finally {
            synchronized (server.store()) { server.store().list("users").remove(3); }
        }
        Login login = typeAndLogin("bruno@example.com", "bruno123", false);
        assertEquals(11, opened(login).getIntExtra("id_projeto", 0));
        assertEquals(1, NewProjetoDAO.getInstance().getProjetos().size());
        // When remember is off, the user setting is empty after the log-in.
        assertEquals("", setting("user"));
    }

    // Job: come back as the remembered user (eTag re-check); a refused one logs out (the device removal queued, sent at the next re-check).
    @Test
    public void rememberedUserAndRefusedReCheck() throws Exception {
        setting("intro", "1");
        Login first = typeAndLogin("ana@example.com", "ana123", true);
        opened(first);
        waitFor(() -> deviceOf(2));

        Login again = start(Login.class, null);
        // A remembered user gets no e-mail and password fields; the button alone logs in again.
        assertEquals(View.GONE, again.findViewById(R.id.linearEditLogin).getVisibility());
        again.findViewById(R.id.btnLogin).performClick();
        assertEquals(11, opened(again).getIntExtra("id_projeto", 0));

        // Changing the password on the server makes the next re-check refuse the stored
        // credentials.
        synchronized (server.store()) { server.store().user("ana@example.com").put("password", "trocada"); }
        try {
            Login refused = start(Login.class, null);
            refused.findViewById(R.id.btnLogin).performClick();
            waitFor(() -> sweet() != null && "Usuário".equals(sweet().getTitleText()));
            sweet().getConfirmButton().performClick();
            Intent clean = opened(refused);
            // Confirming the refusal restarts Login with the CLEAN extra, which sets off the
            // cleanup asserted next.
            assertTrue(clean.getBooleanExtra("CLEAN", false));
            Login cleaned = start(Login.class, clean);
            waitFor(() -> RemoveAuthDAO.getInstance(cleaned).getRemoveAuth().size() == 1);
            // The single queued removal targets user 2's remove-device URL.
            assertTrue(RemoveAuthDAO.getInstance(cleaned).getRemoveAuth().get(0).getUrlServer().endsWith("/user-devices/2/remove-device?"));
            assertEquals(View.VISIBLE, cleaned.findViewById(R.id.linearEditLogin).getVisibility());

            // logged in again and remembered, the next re-check sends the queued removal
            opened(typeAndLogin("ana@example.com", "trocada", true));
            Login back = start(Login.class, null);
            back.findViewById(R.id.btnLogin).performClick();
            opened(back);
            // The queue is empty once the next re-check has sent the removal.
            waitFor(() -> RemoveAuthDAO.getInstance(back).getRemoveAuth().isEmpty());
        } finally {
            synchronized (server.store()) { server.store().user("ana@example.com").put("password", "ana123"); }
        }
    }

    // Job: log out ("outra conta") — device unregistered, user, projects and eTags cleared, Login shown empty.
    @Test
    public void logOut() throws Exception {
        setting("intro", "1");
        // Taken before the log-in, so deviceOf counts only this registration and not one left from
        // an earlier test.
        long t = System.currentTimeMillis();
        opened(typeAndLogin("admin@example.com", "admin123", true));
        waitFor(() -> deviceOf(1, t));

        Login logout = start(Login.class, null);
        ((LinearLayout) logout.findViewById(R.id.linearOutraConta)).getChildAt(0).performClick();
        waitFor(() -> !deviceOf(1));
        // The three settings are joined so that one assertion checks all of them are empty.
        assertEquals("", setting("user") + setting("userTemp") + setting("passTemp"));
        assertEquals(0, NewProjetoDAO.getInstance().getProjetos().size());
        // eTagLogin is removed entirely rather than set to an empty string.
        assertNull(setting("eTagLogin"));
        assertEquals(View.VISIBLE, logout.findViewById(R.id.linearEditLogin).getVisibility());
    }

    // Job: recover a password — sent for a known e-mail, error for an unknown one, a blank user field is refused.
    @Test
    public void passwordRecovery() throws Exception {
        setting("intro", "1");
        Login login = start(Login.class, null);
        login.findViewById(R.id.tvEsqueci).performClick();
        // With the user field blank, the "Usuário" dialog shows and no recovery is sent.
        assertEquals("Usuário", sweet().getTitleText());

        ((EditText) login.findViewById(R.id.editLoginAutoComplete)).setText("bruno@example.com");
        login.findViewById(R.id.tvEsqueci).performClick();
        waitFor(() -> sweet() != null && "Solicitação".equals(sweet().getTitleText()));
        assertEquals("bruno@example.com", server.store().list("passwordRecoveries").get(0).path("email").asText());

        ((EditText) login.findViewById(R.id.editLoginAutoComplete)).setText("ninguem@example.com");
        login.findViewById(R.id.tvEsqueci).performClick();
        waitFor(() -> sweet() != null && "E-mail".equals(sweet().getTitleText()));
        // The unknown e-mail adds no recovery, so the list still holds only the first one.
        assertEquals(1, server.store().list("passwordRecoveries").size());
    }

    // Job: choose the server — "Limpar cache" empties the cache; a wrong address gets the error dialog; the own server is probed, saved, and logs the user out.
    @Test
    public void chooseServer() throws Exception {
        setting("intro", "1");
        opened(typeAndLogin("bruno@example.com", "bruno123", true));
        File cached = new File(Utils.pathCache, "pagina.html");
        // createNewFile returns true only if the file did not already exist.
        assertTrue(cached.createNewFile());
        Login login = start(Login.class, null);
        login.findViewById(R.id.btnVersion).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.cleanCache).performClick();
        assertEquals("Cache Limpo", sweet().getTitleText());
        assertFalse(cached.exists());

        // The unreachable address goes first and the test server second; only the final dialog,
        // for the working one, is asserted.
        String[] addresses = {"http://127.0.0.1:1", serverUrl()};
        for (String address : addresses) {
            login.findViewById(R.id.btnVersion).performClick();
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            ((RadioButton) d.findViewById(R.id.checkInbox)).setChecked(true);
            // setChecked does not fire an OnClickListener, so the radio button is also clicked.
            d.findViewById(R.id.checkInbox).performClick();
            ((EditText) d.findViewById(R.id.editEnderecoAutoComplete)).setText(address);
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Waits past the progress dialog until the result dialog shows.
            waitFor(() -> sweet() != null && sweet().getAlertType() != SweetAlertDialog.PROGRESS_TYPE);
        }
        assertEquals("Conexão OK", sweet().getTitleText());
        assertEquals(serverUrl(), setting("serverUrl"));
        assertEquals("1", setting("cloud"));
        assertTrue(setting("listEnd").contains(serverUrl()));
        // Saving the new server logs the user out: the user settings are empty and the local
        // projects are deleted.
        assertEquals("", setting("user") + setting("userTemp") + setting("passTemp"));
        assertEquals(0, NewProjetoDAO.getInstance().getProjetos().size());
    }

    // Job: the version check — a newer version in the store shows the update prompt.
    @Test
    public void newerVersionShowsPrompt() throws Exception {
        setting("intro", "1");
        synchronized (server.store()) { server.store().root.put("storeVersion", "1.3"); }
        try {
            new java.net.URL(serverUrl() + "/store/apps/details?id=x").openStream().close();
            Login login = start(Login.class, null);
            waitFor(() -> sweet() != null && "Atualização".equals(sweet().getTitleText()));
            sweet().getCancelButton().performClick();
            // Cancelling the update prompt finishes Login.
            assertTrue(login.isFinishing());
            // The version on screen stays the app's own, not the store's.
            assertEquals("Versão: 1.0", ((android.widget.TextView) login.findViewById(R.id.tvVersion)).getText().toString());
        } finally {
            // the server lives for the whole class: later log-ins must not get the prompt
            synchronized (server.store()) { server.store().root.put("storeVersion", "1.0"); }
        }
    }
}

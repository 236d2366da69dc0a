/*
 * Robolectric tests for two standalone screens: the feedback form, whose posts are checked in the
 * fake server's feedback list, and the Settings screen, checked against the stored settings.
 * Before each test the theme setting is reset to the app's default string resource.
 */
package br.com.pelratix.bim;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import br.com.pelratix.bim.utils.Crypt;
import br.com.pelratix.bim.view.Settings;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FeedbackSettingsJobTest extends AppTestSupport {

    @Before
    public void fresh() throws Exception {
        setting("tema", RuntimeEnvironment.getApplication().getString(R.string.tema));
    }

    // Job: send feedback — rating and comment reach the server and close the screen; an empty comment is sent as it is.
    @Test
    public void sendFeedback() throws Exception {
        setting("userTemp", "ana@example.com");
        // The password setting holds the Crypt-encrypted form, not the plain text.
        setting("passTemp", new Crypt().encrypt("ana123"));
        // id_user becomes the posted feedback's user field, which is checked below as 2.
        Feedback f = start(Feedback.class, new Intent().putExtra("id_user", 2).putExtra("title", "Feedback"));
        ((RatingBar) ((LinearLayout) f.findViewById(R.id.linearAvaliacaoFeedback)).getChildAt(0)).setRating(4);
        ((EditText) f.findViewById(R.id.editTextFeedback)).setText("Muito bom & rápido");
        f.findViewById(R.id.btnEnviarFeedback).performClick();
        waitFor(f::isFinishing);
        // Index 0 assumes the server's feedback list was empty when this test began.
        JsonNode fb = server.store().list("feedback").get(0);
        assertEquals("Muito bom & rápido", fb.path("comment").asText());
        assertEquals(4, fb.path("rating").asInt());
        assertEquals(2, fb.path("user").asInt());

        // No rating or text is set this time: the second post, at index 1, must carry an empty
        // comment and a rating of 1.
        Feedback g = start(Feedback.class, new Intent().putExtra("id_user", 2));
        g.findViewById(R.id.btnEnviarFeedback).performClick();
        waitFor(g::isFinishing);
        assertEquals("", server.store().list("feedback").get(1).path("comment").asText());
        assertEquals(1, server.store().list("feedback").get(1).path("rating").asInt());
    }

    // Job: view.Settings shows the server address and the device id, and saves a new address.
    @Test
    public void settingsScreen() throws Exception {
        Settings s = start(Settings.class, null);
        assertEquals(serverUrl(), ((EditText) s.findViewById(R.id.endServer)).getText().toString());
        assertTrue(((TextView) s.findViewById(R.id.showAndroidId)).getText().toString()
                .startsWith(RuntimeEnvironment.getApplication().getString(R.string.androidId)));
        ((EditText) s.findViewById(R.id.endServer)).setText("http://127.0.0.1:8080");
        s.findViewById(R.id.saveConfig).performClick();
        // The setting is already saved while the confirmation dialog shows; the screen finishes
        // only after that dialog's button is pressed.
        assertEquals("http://127.0.0.1:8080", setting("serverUrl"));
        sweet(s.getString(R.string.saveSucess)).getConfirmButton().performClick();
        assertTrue(s.isFinishing());
    }
}

/*
 * Drives the comments screen against the stub server, once from a favourite card's comment button
 * and once from a notification about an object not yet synced. The tests read the comment list,
 * mention users and groups through the autocomplete picker, send and delete comments, then check
 * the comments and notifications recorded in the server's store. `pick` handles the picker's
 * drop-down, and `members` reads the mention line of a row. Comments and notifications a test adds
 * are removed from the store in `finally`, so the other tests see the original two comments.
 */
package br.com.pelratix.bim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.TextView;

import br.com.pelratix.bim.API.analysis.NewAnalysisDAO;
import br.com.pelratix.bim.ViewFavorite.ViewFavorite;
import br.com.pelratix.bim.utils.Utils;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CommentsJobTest extends NotesJobSupport {

    static final String PATH = "projectRepository.entry/vendas/Comercial/Faturamento.analysis";

    static RecyclerView comments(ViewComments vc) throws Exception {
        // The list helper is reached only once the comment adapter exists, because the comments
        // load in the background after the screen starts.
        waitFor(() -> ((RecyclerView) vc.findViewById(R.id.recyclerView_comment_list_item)).getAdapter() != null);
        return list(vc, R.id.recyclerView_comment_list_item);
    }

    /**
     * The row's profile line shows the names mentioned in that comment, e.g. "Ana Souza" or
     * "Diretoria".
     */
    static String members(View row) {
        return ((TextView) row.findViewById(R.id.text_view_profile)).getText().toString();
    }

    /** Types in the mention picker's autocomplete and takes the one suggestion from its drop-down. */
    static void pick(Activity a, String typed) throws Exception {
        AutoCompleteTextView ac = (AutoCompleteTextView) a.getWindow().getDecorView().findViewById(R.id.autocompletetextview);
        ac.requestFocus();
        ac.setText(typed);
        // The typed prefix must narrow the suggestions to exactly one before it is picked, so
        // selecting entry 0 is unambiguous.
        settle(() -> ac.getAdapter().getCount() == 1);
        settle(() -> {
            // Each round either opens the drop-down or, once it is showing, selects and completes
            // the first entry; the picker clears the field on completion, which ends the wait.
            if (!ac.isPopupShowing()) {
                ac.showDropDown();
            } else {
                ac.setListSelection(0);
                ac.performCompletion();
            }
            return ac.getText().length() == 0;
        });
    }

    /** Job: from a favourite's comment button, read the comments, mention a user and a group, send, delete one's own. */
    @Test
    public void commentWithMentionsThenDeleteOwn() throws Exception {
        ViewFavorite vf = openProject("ana@example.com", "ana123");
        discover(vf);
        GridView cards = (GridView) vf.findViewById(R.id.gridView1);
        // The favourites grid fills in the background; three cards are the stub project's
        // favourites.
        settle(() -> cards.getChildCount() == 3);
        View card = null;
        // The card is matched by its text; `card` stays null if no card mentions "Faturamento".
        for (int k = 0; k < cards.getChildCount(); k++) if (StartTest.text(cards.getChildAt(k)).contains("Faturamento")) card = cards.getChildAt(k);
        card.findViewById(R.id.btnComment).performClick();
        ViewComments vc = focused(ViewComments.class, next(vf));
        RecyclerView rv = comments(vc);
        assertEquals("Faturamento por região", vc.getActionBar().getTitle());
        assertEquals(2, rv.getAdapter().getItemCount());
        // Opening the comments downloads the profile image file named "3" into the profile image
        // folder.
        assertTrue(new File(Utils.pathProfileImage, "3").length() > 0);
        View admins = row(rv, "Veja os números de 2023"), own = row(rv, "Obrigada! Repassando");
        assertEquals("Ana Souza", members(admins));
        assertEquals("Diretoria", members(own));
        // A zero-height delete button hides it on another user's comment; the user's own comment
        // keeps a visible one.
        assertEquals(0, admins.findViewById(R.id.button_delete).getLayoutParams().height);
        assertTrue(own.findViewById(R.id.button_delete).getLayoutParams().height > 0);

        vc.findViewById(R.id.btn_citar_usuario).performClick();
        pick(vc, "Bru");
        pick(vc, "Dir");
        vc.getWindow().getDecorView().findViewById(R.id.footer_confirm_button).performClick();
        // The label lists the picks in the order they were made.
        assertEquals("Bruno Lima, Diretoria", ((TextView) vc.findViewById(R.id.text_view_members)).getText().toString());
        ((EditText) vc.findViewById(R.id.editComment)).setText("Vejam a queda em março");
        vc.findViewById(R.id.btnEnviar).performClick();
        settle(() -> comments(vc).getAdapter().getItemCount() == 3);
        // Two comments existed, so index 2 is the one just sent.
        JsonNode sent = server.store().list("comments").get(2);
        assertEquals("Vejam a queda em março", sent.path("comment").asText());
        assertEquals("[3]", sent.path("users").toString());
        assertEquals("[81]", sent.path("groups").toString());
        List<Long> told = new ArrayList<>();
        for (JsonNode n : server.store().list("notifications")) if (n.path("params").path("item").path("path").asText().equals(PATH) && n.path("message").asText().startsWith("Vejam")) told.add(n.path("user").asLong());
        // One notification per mentioned recipient about this object: the mentioned user and the
        // group's member, in that order.
        assertEquals("[3, 1]", told.toString());
        View mine = row(comments(vc), "Vejam a queda em março");
        // The row lists groups before users, unlike the label at the time of picking.
        assertEquals("Diretoria, Bruno Lima", members(mine));

        mine.findViewById(R.id.button_delete).performClick();
        settle(() -> comments(vc).getAdapter().getItemCount() == 2);
        // Deleting removes the comment from the server, not only from the list.
        assertNull(server.store().byId("comments", sent.path("id").asLong()));
        assertNull(row(comments(vc), "Vejam a queda em março"));

        // a comment sent before the list reloads from the one before mentions nobody unless picked
        int before = server.store().list("comments").size();
        try {
            vc.findViewById(R.id.btn_citar_usuario).performClick();
            pick(vc, "Bru");
            vc.getWindow().getDecorView().findViewById(R.id.footer_confirm_button).performClick();
            EditText edit = (EditText) vc.findViewById(R.id.editComment);
            edit.setText("Bruno, veja");
            // The second send follows the first without waiting, so the check below proves the
            // picks were cleared by the first send itself.
            vc.findViewById(R.id.btnEnviar).performClick();
            edit.setText("Sem menções");
            vc.findViewById(R.id.btnEnviar).performClick();
            // Two earlier comments plus the two just sent.
            settle(() -> comments(vc).getAdapter().getItemCount() == 4);
            assertEquals("[3]", server.store().list("comments").get(before).path("users").toString());
            assertEquals("[]", server.store().list("comments").get(before + 1).path("users").toString());
            assertEquals("[]", server.store().list("comments").get(before + 1).path("groups").toString());
        } finally {
            // The two added comments and the notification for "Bruno, veja" are removed under the
            // store's lock, restoring the original data.
            synchronized (server.store()) {
                while (server.store().list("comments").size() > before) server.store().list("comments").remove(before);
                // Iterates backwards so removing an entry doesn't shift the ones still to be
                // checked.
                for (int k = server.store().list("notifications").size() - 1; k >= 0; k--)
                    if (server.store().list("notifications").get(k).path("message").asText().equals("Bruno, veja")) server.store().list("notifications").remove(k);
            }
        }
    }

    /** Comments opened from a mention of an object not yet synced: the object is fetched; empty or offline sends are refused; search filters. */
    @Test
    public void unsyncedObjectEmptyOfflineAndSearch() throws Exception {
        // Only logs in, without the project sync, so the object is not in the local database yet.
        login("ana@example.com", "ana123");
        NotificacaoView nv = start(NotificacaoView.class, null);
        settle(() -> ((RecyclerView) nv.findViewById(R.id.recyclerView_list_item)).getAdapter() != null
                && row(list(nv, R.id.recyclerView_list_item), "Faturamento") != null);
        row(list(nv, R.id.recyclerView_list_item), "Faturamento").performClick();
        Intent open = next(nv);
        // The notification opens the comments with the "sync" extra false.
        assertFalse(open.getBooleanExtra("sync", true));
        ViewComments vc = focused(ViewComments.class, open);
        assertEquals(2, comments(vc).getAdapter().getItemCount());
        // Opening the comments fetched the analysis and stored it locally under its path.
        assertEquals("Faturamento por região", NewAnalysisDAO.getInstance().getAnalysisByPath(PATH).getTitle());

        int before = server.store().list("comments").size();
        // Sending with an empty text must not reach the server.
        vc.findViewById(R.id.btnEnviar).performClick();
        EditText text = (EditText) vc.findViewById(R.id.editComment);
        text.setText("Sem rede");
        // A null active network makes the device appear offline.
        Shadows.shadowOf((ConnectivityManager) vc.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        vc.findViewById(R.id.btnEnviar).performClick();
        settle(() -> true);
        // The refused send keeps the typed text and adds nothing to the server's comments.
        assertEquals("Sem rede", text.getText().toString());
        assertEquals(before, server.store().list("comments").size());

        SearchView search = (SearchView) Shadows.shadowOf(vc).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        // The lowercase query still matches the "Diretoria" comment, leaving only that row.
        search.setQuery("diretoria", false);
        settle(() -> comments(vc).getAdapter().getItemCount() == 1);
        assertNotNull(row(comments(vc), "Obrigada! Repassando"));
        // Clearing the query brings both comments back.
        search.setQuery("", false);
        settle(() -> comments(vc).getAdapter().getItemCount() == 2);
    }
}

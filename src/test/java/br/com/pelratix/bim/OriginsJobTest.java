/*
 * Robolectric jobs for the origins ("Ambiente") screens. From the favourites drawer an admin opens
 * OriginsView, then an origin's logs and schedulings, and each action is checked both in the UI
 * and in the server store. scheduling(id) searches the stored origins. The refusal test revokes
 * the admin flag on project 11 and points serverUrl at an unreachable port, and puts both back.
 */
package br.com.pelratix.bim;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.pelratix.bim.ViewFavorite.ViewFavorite;
import br.com.pelratix.bim.ViewOrigins.OriginsLogsView;
import br.com.pelratix.bim.ViewOrigins.OriginsSchedulingsView;
import br.com.pelratix.bim.ViewOrigins.OriginsView;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OriginsJobTest extends AppTestSupport {

    /**
     * Opens the drawer's Ambiente item, asserts that the followed screen is OriginsView, and waits
     * until its grid has rows.
     */
    private static Activity ambiente(ViewFavorite vf) throws Exception {
        vf.onNavigationItemSelected(drawer(vf, R.id.nav_ambient));
        final Activity ov = follow(vf);
        assertEquals(OriginsView.class, ov.getClass());
        waitFor(() -> list(ov, R.id.gridView1).getChildCount() > 0);
        return ov;
    }

    private static AbsListView list(Activity a, int id) {
        return (AbsListView) a.findViewById(id);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Scans every origin's schedulings in the store. Returns null when no id matches.
     */
    private static JsonNode scheduling(long id) {
        for (JsonNode o : server.store().list("origins")) for (JsonNode s : o.path("schedulings")) if (s.path("id").asLong() == id) return s;
        return null;
    }

    // Job: the admin's "Ambiente" lists the origins, a log's text, and runs, refuses, stops and toggles schedulings.
    @Test
    public void adminSeesOriginsLogsAndRunsSchedulings() throws Exception {
        Activity ov = ambiente(openProject("admin@example.com", "admin123"));
        AbsListView grid = list(ov, R.id.gridView1);
        assertEquals(2, grid.getAdapter().getCount());
        View erp = grid.getChildAt(0), csv = grid.getChildAt(1);
        assertEquals("Vendas ERP", text(erp, R.id.caption));
        assertEquals("Origem: CSV (Remoto)", text(erp, R.id.origin));
        // The remote CSV origin offers schedulings, and the local CSV origin hides the button.
        assertEquals(View.VISIBLE, erp.findViewById(R.id.btnLoadScheduling).getVisibility());
        assertEquals("Origem: CSV", text(csv, R.id.origin));
        assertEquals(View.GONE, csv.findViewById(R.id.btnLoadScheduling).getVisibility());

        erp.findViewById(R.id.btnLog).performClick();
        final Activity logs = follow(ov);
        assertEquals(OriginsLogsView.class, logs.getClass());
        // Two log rows, the success first and then the error, whose full text opens in an
        // AlertDialog.
        waitFor(() -> list(logs, R.id.listView).getChildCount() == 2);
        View l0 = list(logs, R.id.listView).getChildAt(0), l1 = list(logs, R.id.listView).getChildAt(1);
        assertEquals("Sucesso", text(l0, R.id.endedWith));
        assertEquals("Erro", text(l1, R.id.endedWith));
        l1.findViewById(R.id.btnLog).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Erro ao ler o arquivo remoto: tempo esgotado.", ((TextView) d.findViewById(R.id.tvLog)).getText().toString());

        erp.findViewById(R.id.btnLoadScheduling).performClick();
        Activity sv = follow(ov);
        assertEquals(OriginsSchedulingsView.class, sv.getClass());
        AbsListView sl = list(sv, R.id.listView);
        waitFor(() -> sl.getChildCount() == 2);
        View daily = sl.getChildAt(0), weekly = sl.getChildAt(1);
        assertEquals("Diária", text(daily, R.id.name));
        // The first Play is accepted. A second Play on the same origin is refused because a
        // request is already pending.
        daily.findViewById(R.id.btnPlay).performClick();
        assertEquals("Solicitação de execução imediata realizada com sucesso!", awaitSweet("Sucesso").getContentText());
        awaitSweet("Sucesso").getConfirmButton().performClick();
        daily.findViewById(R.id.btnPlay).performClick();
        assertEquals("Já existe uma solicitação para esta origem!", awaitSweet("Erro").getContentText());
        awaitSweet("Erro").getConfirmButton().performClick();
        daily.findViewById(R.id.btnStop).performClick();
        assertEquals("Agendamento removido com sucesso!", awaitSweet("Sucesso").getContentText());
        awaitSweet("Sucesso").getConfirmButton().performClick();
        // Stop removes the scheduling and leaves a cancellation entry in origin 51's logs on the
        // server.
        assertTrue(server.store().byId("origins", 51).path("logs").toString().contains("Carga cancelada por admin."));

        CheckBox enabled = (CheckBox) weekly.findViewById(R.id.checkEnabled);
        assertFalse(enabled.isChecked());
        // The weekly scheduling starts disabled. The click enables it in the UI and in the store
        // (scheduling 62).
        enabled.performClick();
        assertEquals("Agendamento ativado com sucesso!", awaitSweet("Sucesso").getContentText());
        assertTrue(enabled.isChecked());
        assertTrue(scheduling(62).path("enabled").asBoolean());
        // redrawn (scrolled), the row keeps the new state
        sl.getAdapter().getView(1, weekly, sl);
        assertTrue(enabled.isChecked());
    }

    // Rule: "Ambiente" is shown to project administrators only.
    @Test
    public void memberHasNoAmbiente() throws Exception {
        // nav_ambient is hidden for a project member who is not an administrator.
        assertFalse(drawer(openProject("ana@example.com", "ana123"), R.id.nav_ambient).isVisible());
    }

    // Error paths: a toggle the server refuses is reverted; a refused list keeps the stored origins.
    @Test
    public void refusedToggleIsRevertedAndStoredOriginsStay() throws Exception {
        ViewFavorite vf = openProject("admin@example.com", "admin123");
        Activity ov = ambiente(vf);
        list(ov, R.id.gridView1).getChildAt(0).findViewById(R.id.btnLoadScheduling).performClick();
        Activity sv = follow(ov);
        AbsListView sl = list(sv, R.id.listView);
        waitFor(() -> sl.getChildCount() == 2);
        // meanwhile the admin loses the project's administration on the server
        com.fasterxml.jackson.databind.node.ObjectNode role = (com.fasterxml.jackson.databind.node.ObjectNode) server.store().byId("projects", 11).path("users").get(0);
        role.put("administrator", false);
        try {
            CheckBox enabled = (CheckBox) sl.getChildAt(0).findViewById(R.id.checkEnabled);
            enabled.performClick();
            // The box flips at once on click and is set back only when the server's error arrives.
            assertFalse(enabled.isChecked());
            awaitSweet("Erro");
            assertTrue(enabled.isChecked());
            assertTrue(scheduling(61).path("enabled").asBoolean());
            // no network: an error, and the box back as it was
            sweet("Erro").getConfirmButton().performClick();
            // Port 1 on loopback is not expected to answer, so the toggle fails at the network
            // level and the box is reverted again.
            setting("serverUrl", "http://127.0.0.1:1");
            enabled.performClick();
            awaitSweet("Erro");
            assertTrue(enabled.isChecked());
            setting("serverUrl", serverUrl());
            // serverUrl is back, but the admin flag is still off. The origins list still shows the
            // 2 origins already stored.
            assertEquals(2, list(ambiente(vf), R.id.gridView1).getAdapter().getCount());
        } finally {
            role.put("administrator", true);
        }
    }
}

/*
 * Drives the sync question that a project shows after login, and checks what a confirmed sync
 * leaves in the local DAOs and in the test server's store. launch logs in and returns the activity
 * it reaches, which is cast here to ViewFavorite. dialog() gives the dialog on screen, and its
 * cancel or confirm button is clicked directly. The sync runs in the background, so each step
 * polls with waitFor until a fragment sits in content_frame before it reads any state. syncProject
 * changes the shared server store and puts it back in a finally block.
 */
package br.com.pelratix.bim;

import android.app.Fragment;

import br.com.pelratix.bim.API.analysis.NewAnalysisDAO;
import br.com.pelratix.bim.API.cockpit.CockpitDAO;
import br.com.pelratix.bim.API.dashboard.NewDashBoardDAOT;
import br.com.pelratix.bim.API.kpi.NewKpiDAO;
import br.com.pelratix.bim.API.maps.NewMapsDAO;
import br.com.pelratix.bim.API.maps.NewMapsFiltersDAO;
import br.com.pelratix.bim.API.maps.NewMapsQueryParamsDAO;
import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.API.projeto.NewProjetoDAO;
import br.com.pelratix.bim.ViewCockpit.CockpitFragment;
import br.com.pelratix.bim.ViewFavorite.FavoriteFragment;
import br.com.pelratix.bim.ViewFavorite.ViewFavorite;
import br.com.pelratix.bim.ViewProject.ViewProject;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import org.junit.Test;
import org.robolectric.Shadows;

import static br.com.pelratix.bim.ProjectsJobTest.dialog;
import static br.com.pelratix.bim.ProjectsJobTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SyncJobTest extends AppTestSupport {

    /**
     * Every checked path starts with this prefix; for example REPO + "Mapas/Lojas.maps" is the map
     * entry whose query parameters and filters are checked below.
     */
    static final String REPO = "projectRepository.entry/vendas/";

    /**
     * This is null until the view has placed its first fragment in content_frame, which is why
     * callers poll on it and don't read it right after a click.
     */
    static Fragment shown(ViewFavorite vf) {
        return vf.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Logs in and answers "Sim" to the sync question of the project opened; waits for the view it reloads. */
    static ViewFavorite loginAndSync(String email, String pass) throws Exception {
        ViewFavorite vf = (ViewFavorite) launch(email, pass);
        assertEquals("Sincronizar", dialog().getTitleText());
        dialog().getConfirmButton().performClick();
        // The confirm click starts a background sync, so returning at once would let callers read
        // DAOs that are still being filled.
        waitFor(() -> shown(vf) != null);
        return vf;
    }

    // Issue 11, synchronise: "Voltar" leaves it unsynced; "Sim" stores tree, favourites, objects, map filters and cockpits, posts the activity, shows the cockpits; the toolbar item syncs again.
    @Test
    public void syncProject() throws Exception {
        ViewFavorite vf = (ViewFavorite) launch("ana@example.com", "ana123");
        // Cancel is the unsynced path: the activity must hand over to ViewProject and finish
        // itself, and project 11 keeps isSync false.
        dialog().getCancelButton().performClick();
        assertEquals(ViewProject.class.getName(), next(vf).getComponent().getClassName());
        assertTrue(vf.isFinishing());
        assertFalse(NewProjetoDAO.getInstance().getProjetoById(11).isSync());

        // This reopens the favourites view directly with id_projeto 11, so the sync question is
        // asked again without a second login.
        ViewFavorite again = (ViewFavorite) start(ViewFavorite.class, new android.content.Intent().putExtra("id_projeto", 11));
        dialog().getConfirmButton().performClick();
        waitFor(() -> shown(again) != null);
        assertTrue(shown(again) instanceof CockpitFragment);
        NewProjeto p = NewProjetoDAO.getInstance().getProjetoById(11);
        assertTrue(p.isSync());
        // Three children and three favourites come from the server data for project 11; the resync
        // further down raises the favourite count to four.
        assertEquals(3, p.getChildList().size());
        assertEquals(3, p.getFavoritoList().size());
        assertTrue(NewAnalysisDAO.getInstance().getAnalysisByPath(REPO + "Comercial/Faturamento.analysis").isFavorite());
        assertEquals("Rascunho da Ana", NewAnalysisDAO.getInstance().getAnalysisByPath(REPO + "2/Rascunho.analysis").getTitle());
        assertTrue(NewKpiDAO.getInstance().getKpiByPath(REPO + "Comercial/Meta Mensal.kpi").isFavorite());
        // The dashboard is not yet among the favourites; the resync below makes it one.
        assertFalse(NewDashBoardDAOT.getInstance().getDashBoardByPath(REPO + "Comercial/Painel Comercial.dashboard").isFavorite());
        assertTrue(NewMapsDAO.getInstance().getMapsByPath(REPO + "Mapas/Cobertura.newmap").isFavorite());
        assertEquals("regiao", NewMapsQueryParamsDAO.getInstance().getQueryParamsByPath(REPO + "Mapas/Lojas.maps").get(0).getName());
        assertEquals(3, NewMapsFiltersDAO.getInstance().getFiltersByPathAndName(REPO + "Mapas/Lojas.maps", "regiao").size());
        assertEquals(2, CockpitDAO.getInstance().getCockpitsByIdProjeto(11).size());
        // The activity that this sync posted is the first entry in the server's activities list,
        // so index 0 is read.
        JsonNode act = server.store().list("activities").get(0);
        assertEquals("user.mobile.sync", act.path("eventType").asText());
        assertEquals(2, act.path("userId").asInt());
        assertEquals(11, act.path("projectId").asInt());

        discover(again);
        // Editing the server's favourites array makes the next sync see a changed list. The
        // finally block removes the entry at index 3 so that later users of the same store see the
        // list as it was.
        ArrayNode fav = server.store().user("ana@example.com").withArray("favorites");
        fav.add(REPO + "Comercial/Painel Comercial.dashboard");
        try {
            Shadows.shadowOf(again).clickMenuItem(R.id.sync);
            // This waits for both conditions at once: a second sync activity on the server, and
            // the view now showing FavoriteFragment rather than the CockpitFragment shown after
            // the first sync.
            waitFor(() -> server.store().list("activities").size() == 2 && shown(again) instanceof FavoriteFragment);
            assertEquals(4, NewProjetoDAO.getInstance().getProjetoById(11).getFavoritoList().size());
            assertTrue(NewDashBoardDAOT.getInstance().getDashBoardByPath(REPO + "Comercial/Painel Comercial.dashboard").isFavorite());
        } finally {
            fav.remove(3);
        }
        // This call sits after the finally block, so it is reached only when no assertion above
        // has failed.
        drain();
    }
}

/*
 * Robolectric tests for the folder browser Estruturas, opened from the drawer of a synced project
 * that has no cockpits. It borrows DiscoverJobTest's setup and teardown to get there. Helpers read
 * the list as the user sees it, one string per row, and pick rows by that text, so each assertion
 * compares a whole folder's contents. The tests cover drilling down and back, offline mode,
 * search, pull-down refresh, marking favourites from the folder star and from the viewers, and the
 * open folder surviving a recreation. Edits to the shared server store are undone in finally
 * blocks.
 */
package br.com.pelratix.bim;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import br.com.pelratix.bim.API.projeto.NewProjetoDAO;
import br.com.pelratix.bim.DAO.AnalysisDAO;
import br.com.pelratix.bim.DAO.MapsFiltersDAO;
import br.com.pelratix.bim.ViewFavorite.ViewFavorite;
import br.com.pelratix.bim.model.MapsFilters;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

import static br.com.pelratix.bim.ProjectsJobTest.dialog;
import static br.com.pelratix.bim.ProjectsJobTest.select;
import static br.com.pelratix.bim.ProjectsJobTest.pullDown;
import static br.com.pelratix.bim.SyncJobTest.REPO;
import static br.com.pelratix.bim.SyncJobTest.loginAndSync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FoldersJobTest extends AppTestSupport {

    @BeforeClass
    public static void noCockpits() {
        // The cockpit copy is the static one held in DiscoverJobTest, so this setup and the
        // teardown below must run as a pair.
        DiscoverJobTest.withoutCockpits();
    }

    @AfterClass
    public static void cockpitsBack() {
        DiscoverJobTest.restoreCockpits();
    }

    static Estruturas openFolders(ViewFavorite vf) throws Exception {
        // Selecting the drawer entry only requests the activity; follow starts the intent that
        // next returns and hands back the started screen, cast here to Estruturas.
        select(vf, R.id.nav_folder);
        return (Estruturas) ProjectsJobTest.follow(vf, next(vf));
    }

    /**
     * Looked up on every call, so the helpers read the current adapter after each redraw.
     */
    static ListView list(Estruturas e) {
        return e.findViewById(R.id.listDiretorios);
    }

    /** The rows as the user reads them: a folder's name, an item's title. */
    static List<String> rows(Estruturas e) {
        List<String> l = new ArrayList<>();
        for (int p = 0; p < list(e).getAdapter().getCount(); p++) {
            View v = list(e).getAdapter().getView(p, null, list(e));
            String item = ((TextView) v.findViewById(R.id.tvAnalisys)).getText().toString();
            // A folder row leaves tvAnalisys empty and shows its name in tvNomeDir; an item row
            // has its title in tvAnalisys and its description in tvNomeDir, as the Faturamento row
            // checks below.
            l.add(item.isEmpty() ? ((TextView) v.findViewById(R.id.tvNomeDir)).getText().toString() : item);
        }
        return l;
    }

    static View row(Estruturas e, String text) {
        List<String> l = rows(e);
        // A fresh row view is built through the adapter, so its listeners are the ones the adapter
        // sets; the text must be one that rows returns, otherwise indexOf gives -1.
        return list(e).getAdapter().getView(l.indexOf(text), null, list(e));
    }

    static String glyph(Estruturas e, String name) {
        // Resolves a string resource by name at run time, so an icon glyph's text is compared
        // without a compile-time id.
        return e.getString(e.getResources().getIdentifier(name, "string", e.getPackageName()));
    }

    // Issue 14, browse folders: folders with icons, the personal one, drill down and back, items open and show comments; an empty folder shows its image; offline the drawer says so.
    @Test
    public void browseFolders() throws Exception {
        ObjectNode rascunho = server.store().object(REPO + "2/Rascunho.analysis");
        // Kept off mobile only while the sync runs and restored right after, so this analysis is
        // not stored and the personal folder opened below holds no items.
        rascunho.put("availableOnMobile", false);
        ViewFavorite vf;
        try {
            vf = loginAndSync("ana@example.com", "ana123");
        } finally {
            rascunho.remove("availableOnMobile");
        }
        Estruturas e = openFolders(vf);
        assertEquals("[Pasta pessoal, Comercial, Mapas]", rows(e).toString());
        assertEquals(glyph(e, "iconuser"), ((TextView) row(e, "Pasta pessoal").findViewById(R.id.imageDir)).getText().toString());
        assertEquals(glyph(e, "iconbarchart"), ((TextView) row(e, "Comercial").findViewById(R.id.imageDir)).getText().toString());
        assertEquals(glyph(e, "iconmapmarker"), ((TextView) row(e, "Mapas").findViewById(R.id.imageDir)).getText().toString());

        row(e, "Comercial").findViewById(R.id.imageDir).performClick();
        // Drilling down sets the activity title to the folder's name, and back returns to the root
        // rows.
        assertEquals("Comercial", e.getTitle().toString());
        assertEquals("[Faturamento por região, Meta Mensal, Painel Comercial]", rows(e).toString());
        View fat = row(e, "Faturamento por região");
        // For an item row, tvNomeDir holds the description rather than the name.
        assertEquals("Faturamento anual por região", ((TextView) fat.findViewById(R.id.tvNomeDir)).getText().toString());
        assertEquals(glyph(e, "icondashboard"), ((TextView) row(e, "Meta Mensal").findViewById(R.id.imageDir)).getText().toString());
        fat.findViewById(R.id.btnAcessar).performClick();
        Intent i = next(e);
        assertEquals(WebViewSmartTab.class.getName(), i.getComponent().getClassName());
        assertEquals(REPO + "Comercial/Faturamento.analysis", i.getStringExtra("path"));
        row(e, "Meta Mensal").findViewById(R.id.btnComentarios).performClick();
        i = next(e);
        assertEquals(ViewComments.class.getName(), i.getComponent().getClassName());
        assertEquals(REPO + "Comercial/Meta Mensal.kpi", i.getStringExtra("path"));

        e.onBackPressed();
        assertEquals("[Pasta pessoal, Comercial, Mapas]", rows(e).toString());
        // imageMaior opens a folder too, not only imageDir.
        row(e, "Pasta pessoal").findViewById(R.id.imageMaior).performClick();
        assertEquals("Pasta pessoal", e.getTitle().toString());
        View empty = list(e).getAdapter().getView(0, null, list(e));
        assertEquals(1, list(e).getAdapter().getCount());
        // An empty folder still has one row: the placeholder, whose image has a layout height of
        // 200.
        assertEquals(200, empty.findViewById(R.id.imageDV).getLayoutParams().height);
        e.onBackPressed();
        // The first back leaves Pasta pessoal; the second, at the root, finishes the screen.
        e.onBackPressed();
        assertTrue(e.isFinishing());

        // With this network mode the drawer entry shows the offline dialog instead of starting
        // Estruturas.
        setting("modeNetwork", "0");
        select(vf, R.id.nav_folder);
        assertEquals("Seu projeto está Offline", dialog().getTitleText());
        assertEquals(null, next(vf));
    }

    // Issue 14, search and refresh: the search menu finds objects across the project; pull-down re-reads the tree and objects.
    @Test
    public void searchAndRefreshFolders() throws Exception {
        ViewFavorite vf = loginAndSync("ana@example.com", "ana123");
        Estruturas e = openFolders(vf);
        // The options menu is inflated into a PopupMenu's menu, so the SearchView action view can
        // be reached without a toolbar.
        Menu menu = new PopupMenu(e, list(e)).getMenu();
        e.onCreateOptionsMenu(menu);
        SearchView sv = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        sv.setQuery("Lo", false);
        // The rows are waited for rather than asserted at once, because the list is filtered after
        // the query changes.
        waitFor(() -> rows(e).toString().equals("[Lojas]"));
        sv.setQuery("", false);
        waitFor(() -> rows(e).toString().equals("[Pasta pessoal, Comercial, Mapas]"));

        // Both are live store nodes; fat is also the template that the new analyses in the same
        // folder are copied from.
        ObjectNode fat = server.store().object(REPO + "Comercial/Faturamento.analysis"), objects = server.store().root.with("objects");
        fat.put("analysisTitle", "Faturamento 2024");
        // The deepCopy keeps the new object apart from fat, whose title the finally puts back.
        objects.set(REPO + "Comercial/Novo.analysis", fat.deepCopy().put("analysisTitle", "Novo"));
        try {
            // at the root, and in a folder: the open folder is drawn again from the new tree, whose objects open
            pullDown((SwipeRefreshLayout) e.findViewById(R.id.swipe_refresh_layout));
            assertEquals("Faturamento 2024", AnalysisDAO.getInstance().getAnalysisByPath(REPO + "Comercial/Faturamento.analysis").getTitle());
            // The stored analysis keeps its favourite flag after the rename comes in through the
            // refresh.
            assertTrue(AnalysisDAO.getInstance().getAnalysisByPath(REPO + "Comercial/Faturamento.analysis").isFavorite());
            row(e, "Comercial").findViewById(R.id.imageDir).performClick();
            assertEquals("[Faturamento 2024, Meta Mensal, Novo, Painel Comercial]", rows(e).toString());
            objects.set(REPO + "Comercial/Outro.analysis", fat.deepCopy().put("analysisTitle", "Outro"));
            // A refresh made inside Comercial redraws that folder from the new tree instead of
            // going back to the root.
            pullDown((SwipeRefreshLayout) e.findViewById(R.id.swipe_refresh_layout));
            assertEquals("[Faturamento 2024, Meta Mensal, Novo, Outro, Painel Comercial]", rows(e).toString());
            row(e, "Outro").findViewById(R.id.btnAcessar).performClick();
            WebViewSmartTab outro = opened(e, WebViewSmartTab.class);
            // The viewer's first page title is the new object's title, which shows that the
            // refreshed object is the one opened.
            assertEquals("Outro", ((ViewPager) outro.findViewById(R.id.viewpager)).getAdapter().getPageTitle(0).toString());
        } finally {
            fat.put("analysisTitle", "Faturamento por região");
            objects.remove(REPO + "Comercial/Novo.analysis");
            objects.remove(REPO + "Comercial/Outro.analysis");
        }
    }

    static String star(Estruturas e, String title) {
        // Returns the star button's glyph text, which is compared with the iconstar or
        // iconstarempty resource.
        return ((TextView) row(e, title).findViewById(R.id.btnFavorite)).getText().toString();
    }

    static boolean favorite(String email, String path) {
        // The store is read under its own lock because the server handles the star's request on
        // another thread while waitFor polls here.
        synchronized (server.store()) {
            for (com.fasterxml.jackson.databind.JsonNode f : server.store().user(email).path("favorites")) if (f.asText().equals(path)) return true;
        }
        return false;
    }

    // Issue 14, mark and unmark: the star in Estruturas sends the change and the favourites are refreshed; the Discover list and the stars follow.
    @Test
    public void markFavoriteInFolders() throws Exception {
        // saved is a deep copy, so the finally can rebuild the live list in place even after the
        // server has edited it.
        ArrayNode fav = server.store().user("ana@example.com").withArray("favorites"), saved = fav.deepCopy();
        try {
            markAndUnmarkInFolders();
        } finally {
            fav.removeAll().addAll(saved);
        }
    }

    private void markAndUnmarkInFolders() throws Exception {
        ViewFavorite vf = loginAndSync("ana@example.com", "ana123");
        Estruturas e = openFolders(vf);
        row(e, "Comercial").findViewById(R.id.imageDir).performClick();
        assertEquals(glyph(e, "iconstar"), star(e, "Faturamento por região"));
        View painel = row(e, "Painel Comercial");
        assertEquals(glyph(e, "iconstarempty"), ((TextView) painel.findViewById(R.id.btnFavorite)).getText().toString());
        // the same star marks, unmarks and marks again, each reaching the server
        for (boolean marked : new boolean[]{true, false, true}) {
            // The same row view is clicked each time: its glyph changes at once, while the
            // server's favourites and the local project's list are waited for.
            painel.findViewById(R.id.btnFavorite).performClick();
            assertEquals(glyph(e, marked ? "iconstar" : "iconstarempty"), ((TextView) painel.findViewById(R.id.btnFavorite)).getText().toString());
            // Project 11's local favourite list has four entries when Painel Comercial is marked
            // and three when it is not, so the refresh after each change is confirmed.
            waitFor(() -> favorite("ana@example.com", REPO + "Comercial/Painel Comercial.dashboard") == marked
                    && NewProjetoDAO.getInstance().getProjetoById(11).getFavoritoList().size() == (marked ? 4 : 3));
        }
        // drawn again, the stars show the server's favourites
        e.onBackPressed();
        row(e, "Comercial").findViewById(R.id.imageDir).performClick();
        // The two glyphs are joined so that one assertion checks both stars after the folder is
        // drawn again.
        assertEquals(glyph(e, "iconstar") + glyph(e, "iconstar"), star(e, "Faturamento por região") + star(e, "Painel Comercial"));
        e.finish();
        ProjectsJobTest.backTo(vf);
        AdapterView<?> grid = vf.findViewById(R.id.gridView1);
        // Back on the favourites screen, the grid is read again and the newly marked dashboard is
        // the last card.
        assertEquals("[Faturamento por região, Meta Mensal, Cobertura, Painel Comercial]", DiscoverJobTest.cards(grid).toString());

        Estruturas again = openFolders(vf);
        row(again, "Comercial").findViewById(R.id.imageDir).performClick();
        assertEquals(glyph(again, "iconstar"), star(again, "Painel Comercial"));
        // A second Estruturas unmarks Faturamento, and the count drops back to three.
        row(again, "Faturamento por região").findViewById(R.id.btnFavorite).performClick();
        waitFor(() -> !favorite("ana@example.com", REPO + "Comercial/Faturamento.analysis")
                && NewProjetoDAO.getInstance().getProjetoById(11).getFavoritoList().size() == 3);
        again.finish();
        ProjectsJobTest.backTo(vf);
        assertEquals("[Meta Mensal, Cobertura, Painel Comercial]", DiscoverJobTest.cards(grid).toString());
    }

    // Issue 14, mark and unmark from the object viewer: fab_favorite (object) and btn_fav (dashboard) send the change; Discover follows.
    @Test
    public void markFavoriteInViewer() throws Exception {
        // The copy is taken before the add, so the finally also removes the dashboard favourite
        // added next.
        ArrayNode fav = server.store().user("ana@example.com").withArray("favorites"), saved = fav.deepCopy();
        // a favourite before the dashboard is first opened
        fav.add(REPO + "Comercial/Painel Comercial.dashboard");
        try {
            ViewFavorite vf = loginAndSync("ana@example.com", "ana123");
            AdapterView<?> grid = vf.findViewById(R.id.gridView1);
            ProjectsJobTest.item(grid, R.id.title, "Meta Mensal").findViewById(R.id.cardView).performClick();
            WebViewSmartTab kpi = (WebViewSmartTab) ProjectsJobTest.follow(vf, next(vf));
            // Meta Mensal starts as a favourite, so the first click unmarks it, and the third
            // leaves it unmarked.
            for (boolean marked : new boolean[]{false, true, false}) {
                kpi.findViewById(R.id.fab_favorite).performClick();
                waitFor(() -> favorite("ana@example.com", REPO + "Comercial/Meta Mensal.kpi") == marked
                        && NewProjetoDAO.getInstance().getProjetoById(11).getFavoritoList().size() == (marked ? 4 : 3));
            }
            kpi.finish();
            ProjectsJobTest.backTo(vf);
            assertEquals("[Faturamento por região, Cobertura, Painel Comercial]", DiscoverJobTest.cards(grid).toString());

            Estruturas e = openFolders(vf);
            row(e, "Comercial").findViewById(R.id.imageDir).performClick();
            row(e, "Painel Comercial").findViewById(R.id.btnAcessar).performClick();
            WebViewSmartTab dash = (WebViewSmartTab) ProjectsJobTest.follow(e, next(e));
            // opening it stores the server's dashboard again
            drain();
            for (boolean marked : new boolean[]{false, true}) {
                // The dashboard's star is a menu item, clicked through the activity's shadow; with
                // Meta Mensal unmarked, the counts are three when marked and two when not.
                org.robolectric.Shadows.shadowOf(dash).clickMenuItem(R.id.btn_fav);
                waitFor(() -> favorite("ana@example.com", REPO + "Comercial/Painel Comercial.dashboard") == marked
                        && NewProjetoDAO.getInstance().getProjetoById(11).getFavoritoList().size() == (marked ? 3 : 2));
            }
            dash.finish();
            e.finish();
            ProjectsJobTest.backTo(vf);
            // Faturamento, Cobertura and Painel Comercial are the favourites that remain when the
            // viewers are left.
            assertEquals("[Faturamento por região, Cobertura, Painel Comercial]", DiscoverJobTest.cards(grid).toString());
            drain();
        } finally {
            fav.removeAll().addAll(saved);
        }
    }

    /** The screen made again by the system, as after a rotation: its state saved, a new one restored from it. */
    static Estruturas recreated(Estruturas e) {
        Bundle b = new Bundle();
        e.onSaveInstanceState(b);
        // setup(b) runs the lifecycle with the saved bundle as the restored state, and the new
        // instance gets the same intent as the old one.
        return Robolectric.buildActivity(Estruturas.class, e.getIntent()).setup(b).get();
    }

    // Issue 37: a folder row opens its own folder past an item not on mobile; a map whose name has "&" is stored at the pull-down; the open folder survives a rotation.
    @Test
    public void foldersOpenByRowAndSurviveRotation() throws Exception {
        ObjectNode objects = server.store().root.with("objects");
        // Added at the repository root but kept off mobile, so it must not show among the root
        // rows asserted below.
        objects.set(REPO + "Antigo.analysis", server.store().object(REPO + "Comercial/Faturamento.analysis").deepCopy().put("availableOnMobile", false));
        try {
            Estruturas e = openFolders(loginAndSync("ana@example.com", "ana123"));
            ObjectNode filiais = server.store().object(REPO + "Mapas/Lojas.maps").deepCopy().put("caption", "Lojas & Filiais");
            // The caption has an ampersand and the new filter value has a colon; both must come
            // through the refresh intact.
            filiais.with("filterItems").withArray("regiao").addObject().put("CO", "Centro-Oeste: DF");
            objects.set(REPO + "Mapas/Lojas & Filiais.maps", filiais);
            pullDown((SwipeRefreshLayout) e.findViewById(R.id.swipe_refresh_layout));
            List<MapsFilters> regiao = MapsFiltersDAO.getInstance().getFiltersByPathAndName(REPO + "Mapas/Lojas & Filiais.maps", "regiao");
            // The added entry is the last of the stored regiao filters.
            assertEquals("Centro-Oeste: DF", regiao.get(regiao.size() - 1).getValue());
            assertEquals("[Pasta pessoal, Comercial, Mapas]", rows(e).toString());
            row(e, "Mapas").findViewById(R.id.imageDir).performClick();
            assertEquals("[Cobertura, Lojas & Filiais, Lojas]", rows(e).toString());

            // Only the saved bundle carries the open folder into the new instance, whose title and
            // rows must still be those of Mapas.
            Estruturas again = recreated(e);
            assertEquals("Mapas", again.getTitle().toString());
            assertEquals("[Cobertura, Lojas & Filiais, Lojas]", rows(again).toString());
            again.onBackPressed();
            assertEquals("[Pasta pessoal, Comercial, Mapas]", rows(again).toString());
            row(again, "Comercial").findViewById(R.id.imageDir).performClick();
            assertEquals("[Faturamento por região, Meta Mensal, Painel Comercial]", rows(again).toString());
        } finally {
            objects.remove(REPO + "Antigo.analysis");
            objects.remove(REPO + "Mapas/Lojas & Filiais.maps");
        }
    }
}

/*
 * Robolectric tests for the screen a synced project without cockpits lands on: the favourites
 * grid, its pull-down refresh and the floating search box. The class setup empties the shared
 * server store's cockpit list and the teardown puts back a deep copy taken first. FoldersJobTest
 * calls the same two methods to get the same starting point. Each test logs in and syncs through
 * SyncJobTest and casts the shown fragment. Cards and suggestions are read back as title strings,
 * so a whole list is checked with one assertEquals. Store changes made by a test are undone in a
 * finally block, because other tests share the same store.
 */
package br.com.pelratix.bim;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.AdapterView;
import android.widget.TextView;

import br.com.pelratix.bim.API.kpi.NewKpiDAO;
import br.com.pelratix.bim.ViewFavorite.FavoriteFragment;
import br.com.pelratix.bim.ViewFavorite.ViewFavorite;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static br.com.pelratix.bim.ProjectsJobTest.item;
import static br.com.pelratix.bim.ProjectsJobTest.pullDown;
import static br.com.pelratix.bim.ProjectsJobTest.search;
import static br.com.pelratix.bim.SyncJobTest.REPO;
import static br.com.pelratix.bim.SyncJobTest.loginAndSync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DiscoverJobTest extends AppTestSupport {

    /**
     * Deep copy of the server's cockpits, held from the class setup to the teardown; it stays null
     * until withoutCockpits runs, and FoldersJobTest shares it.
     */
    static ArrayNode cockpits;

    /** A project without cockpits: the sync ends in Discover. */
    @BeforeClass
    public static void withoutCockpits() {
        // Copied before the removal, because removeAll empties this same node and a plain
        // reference would then restore nothing.
        cockpits = server.store().list("cockpits").deepCopy();
        server.store().list("cockpits").removeAll();
    }

    @AfterClass
    public static void restoreCockpits() {
        // addAll appends, so the restore relies on the list still being empty at teardown;
        // anything added meanwhile would be kept next to the copies.
        server.store().list("cockpits").addAll(cockpits);
    }

    static FavoriteFragment syncedDiscover() throws Exception {
        // The cast relies on the empty cockpit list arranged by the class setup; if any other
        // fragment is shown, it throws ClassCastException.
        return (FavoriteFragment) SyncJobTest.shown(loginAndSync("ana@example.com", "ana123"));
    }

    static List<String> cards(AdapterView<?> grid) {
        List<String> l = new ArrayList<>();
        // Each row is built through the adapter rather than read from on-screen children, so cards
        // outside the visible area are listed too; every row view must contain a TextView with id
        // title.
        for (int p = 0; p < grid.getAdapter().getCount(); p++) l.add(((TextView) grid.getAdapter().getView(p, null, grid).findViewById(R.id.title)).getText().toString());
        return l;
    }

    static List<String> suggestions(RecyclerView r) {
        List<String> l = new ArrayList<>();
        // Unlike cards, this reads only the RecyclerView's attached children, so it lists the rows
        // that have been laid out, not the whole adapter.
        for (int p = 0; p < r.getChildCount(); p++) l.add(((TextView) r.getChildAt(p).findViewById(com.arlib.floatingsearchview.R.id.body)).getText().toString());
        return l;
    }

    // Issue 11, Discover: a project without cockpits opens in Discover after the sync; the favourites show as cards; a card opens its object, its comment button the comments.
    @Test
    public void openFavorite() throws Exception {
        FavoriteFragment f = syncedDiscover();
        ViewFavorite vf = (ViewFavorite) f.getActivity();
        AdapterView<?> grid = f.getView().findViewById(R.id.gridView1);
        assertEquals("[Faturamento por região, Meta Mensal, Cobertura]", cards(grid).toString());

        // The row is picked by the text of its title view, and the click goes to its cardView,
        // which opens the object.
        item(grid, R.id.title, "Faturamento por região").findViewById(R.id.cardView).performClick();
        Intent i = next(vf);
        assertEquals(WebViewSmartTab.class.getName(), i.getComponent().getClassName());
        assertEquals(REPO + "Comercial/Faturamento.analysis", i.getStringExtra("path"));
        // The card sends id_projeto as a String, while the comment button below sends it as an
        // int.
        assertEquals("11", i.getStringExtra("id_projeto"));

        item(grid, R.id.title, "Meta Mensal").findViewById(R.id.btnComment).performClick();
        i = next(vf);
        assertEquals(ViewComments.class.getName(), i.getComponent().getClassName());
        assertEquals(REPO + "Comercial/Meta Mensal.kpi", i.getStringExtra("path"));
        // Read with getIntExtra and a default of 0, because this intent carries the project id as
        // an int.
        assertEquals(11, i.getIntExtra("id_projeto", 0));
    }

    // Issue 11, refresh: pull-down re-reads favourites and objects; one no longer on mobile leaves the list and the device.
    @Test
    public void refreshFavorites() throws Exception {
        FavoriteFragment f = syncedDiscover();
        ViewFavorite vf = (ViewFavorite) f.getActivity();
        // Live nodes of the server store: the next request sees these edits, and the finally block
        // reverses them.
        ArrayNode fav = server.store().user("ana@example.com").withArray("favorites");
        ObjectNode kpi = server.store().object(REPO + "Comercial/Meta Mensal.kpi");
        // The new favourite becomes the fourth entry, which is why the finally removes index 3;
        // this assumes three favourites before the add.
        fav.add(REPO + "Comercial/Painel Comercial.dashboard");
        kpi.put("availableOnMobile", false);
        try {
            pullDown((SwipeRefreshLayout) f.getView().findViewById(R.id.swipe_refresh_layout));
            AdapterView<?> grid = f.getView().findViewById(R.id.gridView1);
            // Meta Mensal drops out because it is no longer on mobile, and Painel Comercial is
            // appended last, so one list checks both changes.
            assertEquals("[Faturamento por região, Cobertura, Painel Comercial]", cards(grid).toString());
            // The refresh also deletes the KPI that is no longer on mobile from the local DAO, not
            // only from the grid.
            assertNull(NewKpiDAO.getInstance().getKpiByPath(REPO + "Comercial/Meta Mensal.kpi"));
        } finally {
            fav.remove(3);
            kpi.remove("availableOnMobile");
        }
    }

    // Issue 11, search: the box finds the project's analyses, dashboards, maps and KPIs stored locally; a suggestion opens it.
    @Test
    public void searchObjects() throws Exception {
        FavoriteFragment f = syncedDiscover();
        ViewFavorite vf = (ViewFavorite) f.getActivity();
        FloatingSearchView fsv = f.getView().findViewById(R.id.floatingSearchView);
        // A query that matches nothing leaves the suggestion adapter with zero items.
        assertEquals(0, search(fsv, "zzz").getAdapter().getItemCount());
        List<String> all = suggestions(search(fsv, "a"));
        // Sorted because only the set of titles found for "a" is asserted, not the order the box
        // shows them in.
        java.util.Collections.sort(all);
        assertEquals("[Cobertura, Faturamento por região, Lojas, Meta Mensal, Painel Comercial, Rascunho da Ana]", all.toString());
        RecyclerView r = search(fsv, "Painel");
        assertEquals("[Painel Comercial]", suggestions(r).toString());
        // Clicking the only suggestion opens the dashboard in WebViewSmartTab, the same viewer
        // that a card opens.
        r.getChildAt(0).performClick();
        Intent i = next(vf);
        assertEquals(WebViewSmartTab.class.getName(), i.getComponent().getClassName());
        assertEquals(REPO + "Comercial/Painel Comercial.dashboard", i.getStringExtra("path"));
    }
}

/*
 * Drives the cockpit screen of a synced project against the stub server, as a user would.
 * `openProject` logs in and syncs, `cockpit` waits for the `CockpitFragment` in the content frame,
 * and `dashboardPanel` opens the fourth tab and waits until its card list is bound. Tests then
 * switch tabs, cockpits and filters, and check the tab titles, the files the WebViews loaded and
 * the snapshot each card requests. Tests that change shared state (the "serverUrl" setting, the
 * server's store) put it back in a `finally` block, so later tests start from the server's
 * original data.
 */
package br.com.pelratix.bim;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import br.com.pelratix.bim.ViewCockpit.CockpitFragment;
import br.com.pelratix.bim.ViewCockpit.SimpleTabBar;
import br.com.pelratix.bim.ViewFavorite.FavoriteFragment;
import br.com.pelratix.bim.ViewFavorite.ViewFavorite;

import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.File;
import java.net.URLDecoder;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CockpitJobTest extends ObjectJobSupport {

    /**
     * Waits for a fragment rather than reading it at once, because the fragment manager swaps the
     * fragment in `content_frame` asynchronously after a spinner or drawer change.
     */
    static CockpitFragment cockpit(ViewFavorite vf) throws Exception {
        settle(() -> vf.getFragmentManager().findFragmentById(R.id.content_frame) instanceof CockpitFragment);
        return (CockpitFragment) vf.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Opens the "Painel Comercial" panel of the first cockpit and returns its card list once the three cards are there. */
    static RecyclerView dashboardPanel(CockpitFragment cf) throws Exception {
        SimpleTabBar tabs = (SimpleTabBar) cf.getView().findViewById(R.id.simpleTabBar);
        // Index 3 is the fourth tab, "Painel Comercial" in the tab order `viewCockpitPanels`
        // asserts.
        tabs.getViewList().get(3).performClick();
        ViewPager pager = cf.getViewPager();
        RecyclerView[] list = new RecyclerView[1];
        settle(() -> {
            View page = pager.getChildCount() == 0 ? null : pager.findViewWithTag(null);
            for (int i = 0; i < pager.getChildCount(); i++) {
                RecyclerView r = (RecyclerView) pager.getChildAt(i).findViewById(R.id.recyclerView_dashboard_list_item);
                // A page counts only once its adapter holds all three cards and position 0 has a
                // bound holder, so callers can read card 0 straight away; if several pages match,
                // the last one in child order is kept.
                if (r != null && r.getAdapter() != null && r.getAdapter().getItemCount() == 3 && r.findViewHolderForAdapterPosition(0) != null) list[0] = r;
            }
            // Requiring current item 3 as well keeps a card list bound on a neighbouring page from
            // ending the wait before the click has moved the pager.
            return pager.getCurrentItem() == 3 && list[0] != null;
        });
        return list[0];
    }

    /** Job: view a cockpit's panels — tabs by panel (index page dropped), chart, content and dashboard pages, another cockpit, the drawer switch. */
    @Test
    public void viewCockpitPanels() throws Exception {
        ViewFavorite vf = openProject("admin@example.com", "admin123");
        CockpitFragment cf = cockpit(vf);
        SimpleTabBar tabs = (SimpleTabBar) cf.getView().findViewById(R.id.simpleTabBar);
        assertEquals(Arrays.asList("Faturamento", "Meta Mensal", "Resumo", "Painel Comercial"), texts(tabs, R.id.tvText));
        // Both pages load in the background, so the test waits for their content instead of
        // asserting; 87000 is the figure the stub data gives "Meta Mensal".
        settle(() -> page("Faturamento").contains("<h1>Faturamento") && page("Meta Mensal").contains("87000"));
        tabs.getViewList().get(2).performClick();
        settle(() -> page("Resumo").contains("Resumo do trimestre"));
        RecyclerView cards = dashboardPanel(cf);
        assertEquals("Faturamento", card(cards, 0).itemObject.getTitle());
        // Cards opened from a dashboard request their snapshot with the `fromDashboard` parameter
        // in the URL.
        assertTrue(card(cards, 0).snapshot.getUrl().contains("fromDashboard="));
        // Only the dashboard tab carries a visible filter button; the first tab's button is gone
        // from the layout.
        assertEquals(View.VISIBLE, tabs.getViewList().get(3).findViewById(R.id.ibFilter).getVisibility());
        assertEquals(View.GONE, tabs.getViewList().get(0).findViewById(R.id.ibFilter).getVisibility());

        // another cockpit, and back: each shows its own pages, the old ones are dropped
        ((AppCompatSpinner) vf.findViewById(R.id.cockpitSpinner)).setSelection(1);
        // Waits for a new fragment instance, not just any cockpit fragment, since `cf` stays in
        // `content_frame` until the replacement is committed and its view created.
        settle(() -> cockpit(vf) != cf && cockpit(vf).getView() != null);
        CockpitFragment second = cockpit(vf);
        assertEquals(Arrays.asList("Cobertura", "Tabela de faturamento"), texts(second.getView().findViewById(R.id.simpleTabBar), R.id.tvText));
        settle(() -> shown(second).contains("Recife"));
        // The per-page fragments of the first cockpit must not survive the switch.
        assertFalse(vf.getFragmentManager().getFragments().toString().contains("CockpitFragmentItem"));
        ((AppCompatSpinner) vf.findViewById(R.id.cockpitSpinner)).setSelection(0);
        settle(() -> cockpit(vf) != second && cockpit(vf).getView() != null && shown(cockpit(vf)).contains("<h1>Faturamento"));

        // The drawer's cockpit switch, clicked a second time, goes back to the favourites grid.
        vf.findViewById(R.id.scCockpit).performClick();
        settle(() -> vf.getFragmentManager().findFragmentById(R.id.content_frame) instanceof FavoriteFragment);
    }

    /** Job: filter a cockpit dashboard — the overlay's tabs, Filtrar reloads the cards with the members; Cancelar; a filter left empty is not sent. */
    @Test
    public void filterCockpitDashboard() throws Exception {
        CockpitFragment cf = cockpit(openProject("admin@example.com", "admin123"));
        RecyclerView cards = dashboardPanel(cf);
        View overlay = cf.getView().findViewById(R.id.llFilter);
        SimpleTabBar tabs = (SimpleTabBar) cf.getView().findViewById(R.id.simpleTabBar);
        // The filter button sits inside the dashboard tab's own view, so clicking it opens the
        // overlay for that panel.
        tabs.getViewList().get(3).findViewById(R.id.ibFilter).performClick();
        SimpleTabBar filterTabs = (SimpleTabBar) cf.getView().findViewById(R.id.stbFilter);
        // The overlay shows at once, but its tabs fill only after the filters load, hence two
        // conditions.
        settle(() -> overlay.getVisibility() == View.VISIBLE && filterTabs.getViewList().size() == 2);
        assertEquals(Arrays.asList("Ano", "Região"), texts(filterTabs, R.id.tvText));

        cf.getView().findViewById(R.id.btnCancelar).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        // Cancelar leaves the card's filter as the empty string, meaning no filter was applied.
        assertEquals("", card(cards, 0).snapshot.getFilter());

        tabs.getViewList().get(3).findViewById(R.id.ibFilter).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        cf.getView().findViewById(R.id.btnFiltrar).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        // Filtrar hides the overlay right away and reloads the cards in the background; the
        // reloaded card has its filter set to "filter".
        settle(() -> card(cards, 0) != null && "filter".equals(card(cards, 0).snapshot.getFilter()));
        // The plain filter is a query fragment; the prefix is stripped and the rest URL-decoded to
        // get the JSON sent.
        String sent = URLDecoder.decode(card(cards, 0).snapshot.getPlainFilter().replace("&plain-filter=", ""), "UTF-8");
        // Escaped slashes are turned back into plain ones before comparing, so the check holds
        // whether or not the encoder escapes them.
        assertEquals("[{\"id\":42,\"members\":[\"[Regiao].[Sul]\"]}]", sent.replace("\\/", "/"));
        settle(() -> page("Faturamento").contains("<h1>Faturamento") && page("Meta Mensal").contains("87000"));

        // the only member of Região removed: Filtrar sends no filter at all
        tabs.getViewList().get(3).findViewById(R.id.ibFilter).performClick();
        // The second filter tab is "Região"; its page holds the list of chosen members.
        filterTabs.getViewList().get(1).performClick();
        ViewPager vpFilter = (ViewPager) cf.getView().findViewById(R.id.vpFilter);
        settle(() -> vpFilter.getCurrentItem() == 1 && selected(vpFilter) != null && selected(vpFilter).getChildCount() == 1);
        // Removing the only chosen member leaves Região empty.
        selected(vpFilter).getChildAt(0).findViewById(R.id.close).performClick();
        cf.getView().findViewById(R.id.btnFiltrar).performClick();
        // `%5B%5D` is the URL-encoded `[]`: an empty filter list is sent instead of the removed
        // member.
        settle(() -> card(cards, 0) != null && card(cards, 0).snapshot.getPlainFilter().equals("&plain-filter=%5B%5D"));
        assertFalse(page("Faturamento").isEmpty());
    }

    /** The server out of reach while a cockpit dashboard's filters load: the loading dialog goes away. */
    @Test
    public void filtersWithTheServerOutOfReach() throws Exception {
        CockpitFragment cf = cockpit(openProject("admin@example.com", "admin123"));
        dashboardPanel(cf);
        // Draining first keeps an earlier background task from running against the unreachable
        // address set next.
        drain();
        try {
            setting("serverUrl", "http://127.0.0.1:1");
            ((SimpleTabBar) cf.getView().findViewById(R.id.simpleTabBar)).getViewList().get(3).findViewById(R.id.ibFilter).performClick();
            // The loading dialog appears synchronously on the click, before any network attempt
            // completes.
            assertNotNull(sweet("Carregando filtros"));
            drain();
            // One looper round with the clock moved 50 ms lets the dismissal posted by the failed
            // task run.
            idle(() -> true, 50);
            assertNull(sweet("Carregando filtros"));
        } finally {
            // Restored in `finally` so a failed assertion doesn't leave later tests pointed at a
            // dead address.
            setting("serverUrl", serverUrl());
        }
    }

    /** A cockpit dashboard given a new item on the server: opened again, the new item is fetched too. */
    @Test
    public void changedDashboardFetchesItsNewItem() throws Exception {
        String dash = "projectRepository.entry/vendas/Comercial/Painel Comercial.dashboard", added = "projectRepository.entry/vendas/2/Rascunho.analysis";
        ViewFavorite vf = openProject("admin@example.com", "admin123");
        CockpitFragment cf = cockpit(vf);
        dashboardPanel(cf);
        drain();
        // The dashboard is changed in the server's store after the app has already fetched and
        // cached it.
        ArrayNode items = server.store().object(dash).withArray("dashboardItems");
        items.addObject().put("sourcePath", added).put("sourceType", "image").put("title", "Rascunho").put("caption", "Rascunho")
                .put("mobileOrder", 3).put("order", 3).put("align", "left").put("text", false).putArray("itemLinks");
        try {
            ((AppCompatSpinner) vf.findViewById(R.id.cockpitSpinner)).setSelection(1);
            // Switching away and back recreates the cockpit fragment, so the dashboard is opened
            // again from scratch.
            settle(() -> cockpit(vf) != cf && cockpit(vf).getView() != null);
            CockpitFragment second = cockpit(vf);
            ((AppCompatSpinner) vf.findViewById(R.id.cockpitSpinner)).setSelection(0);
            settle(() -> cockpit(vf) != second && cockpit(vf).getView() != null);
            ((SimpleTabBar) cockpit(vf).getView().findViewById(R.id.simpleTabBar)).getViewList().get(3).performClick();
            // The app stores an eTag setting keyed by item path + "fromDashboard" + dashboard
            // path; its appearance shows the added item was fetched.
            settle(() -> setting("eTag" + added + "fromDashboard" + dash) != null);
            drain();
        } finally {
            // Drops the added item so the store is back to its original dashboard for later tests.
            items.remove(items.size() - 1);
        }
    }

    /** The pages the cockpit's pager holds: the files their WebViews loaded. */
    static String shown(CockpitFragment cf) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < cf.getViewPager().getChildCount(); i++) {
            WebView w = (WebView) cf.getViewPager().getChildAt(i).findViewById(R.id.webviewIntro);
            String url = w == null ? null : Shadows.shadowOf(w).getLastLoadedUrl();
            if (url != null) s.append(read(new File(url.substring("file://".length()))));
        }
        return s.toString();
    }

    /** The list of chosen members of the filter page shown. */
    static ListView selected(ViewPager vpFilter) {
        for (int i = 0; i < vpFilter.getChildCount(); i++) {
            ListView l = (ListView) vpFilter.getChildAt(i).findViewById(R.id.lvListSelected);
            // Returns the first page whose chosen-member list is non-empty, or null when none has
            // any members yet.
            if (l != null && l.getAdapter() != null && l.getAdapter().getCount() > 0) return l;
        }
        return null;
    }
}

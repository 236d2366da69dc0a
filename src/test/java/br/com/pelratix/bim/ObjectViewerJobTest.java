/*
 * End-to-end Robolectric jobs on the dashboard and analysis screens. Each test logs in, opens an
 * item from the favourites grid and follows into WebViewSmartTab. It then drives menu items,
 * cards, filter chips and DialogPlus grids, and checks the pages the app caches and the server
 * store's objects. Tests that change the shared store (a KPI value, a caption, an extra row, a
 * default filter) put it back in a finally block, so later tests see the seeded data. The private
 * helpers walk view trees, and sent() turns the first card's plain-filter back into the text the
 * filter assertions match.
 */
package br.com.pelratix.bim;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.pelratix.bim.ViewFavorite.FavoriteFragment;
import br.com.pelratix.bim.ViewFavorite.ViewFavorite;
import br.com.pelratix.bim.model.Snapshot;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ObjectViewerJobTest extends ObjectJobSupport {

    /**
     * Repository paths on the test server. DASH is the dashboard that openDashboard opens, and the
     * value the link intents must carry as dashPath.
     */
    static final String REPO = "projectRepository.entry/vendas/", DASH = REPO + "Comercial/Painel Comercial.dashboard";

    /** Job: open an analysis from the favourites (Discover): table and chart pages downloaded and shown as tabs; the info dialog. */
    @Test
    public void openAnalysisFromFavorites() throws Exception {
        ViewFavorite vf = openProject("ana@example.com", "ana123");
        vf.findViewById(R.id.scCockpit).performClick();
        // Tapping scCockpit swaps the fragment in content_frame, so the favourites grid is only
        // looked up once FavoriteFragment is there.
        settle(() -> vf.getFragmentManager().findFragmentById(R.id.content_frame) instanceof FavoriteFragment);
        GridView grid = (GridView) vf.findViewById(R.id.gridView1);
        settle(() -> grid.getChildCount() == 3);
        View analysis = null;
        // Only the first TextView with R.id.title in each cell is read. If several cells match,
        // the last one is kept.
        for (int i = 0; i < grid.getChildCount(); i++) if (texts(grid.getChildAt(i), R.id.title).get(0).startsWith("Faturamento")) analysis = grid.getChildAt(i);
        analysis.findViewById(R.id.cardView).performClick();
        // follow hands back the activity that the card's click launched, cast here to the tab
        // screen.
        WebViewSmartTab w = (WebViewSmartTab) follow(vf);
        ViewPager pager = (ViewPager) w.findViewById(R.id.viewpager);
        // Two pages, the analysis' table and its chart.
        assertEquals(2, pager.getAdapter().getCount());
        // The "~" form of page matches any cached page that holds "5810.2", the unfiltered figure,
        // instead of matching a title.
        settle(() -> page("~5810.2").contains("Sudeste"));
        w.findViewById(R.id.fab_information).performClick();
        SweetAlertDialog info = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Informações", info.getTitleText());
        assertTrue(info.getContentText(), info.getContentText().contains("Faturamento"));
    }

    /** Job: open a dashboard from the favourites: cards, list ⇄ tabs (btn_type), btn_sync and fab_update download again, fab_information. */
    @Test
    public void openDashboardLayoutAndRefresh() throws Exception {
        WebViewSmartTab w = openDashboard();
        RecyclerView cards = (RecyclerView) w.findViewById(R.id.recyclerView_dashboard_list_item);
        assertEquals("Painel Comercial", ((TextView) w.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("Faturamento por região", card(cards, 0).itemObject.getTitle());
        assertEquals("Meta Mensal", card(cards, 1).itemObject.getTitle());
        // 87000 is the KPI's seeded value, which the finally block restores, so the second card is
        // known to be downloaded before the store changes.
        settle(() -> cached(card(cards, 1).snapshot.getFileTitle()).contains("87000"));
        // Pending downloads finish before the KPI changes, so none of them can save the 87000 page
        // after the 91000 one (the same reason as the later drain).
        drain();
        // These store nodes are changed in place, and the server serves them at once. The caption
        // is kept so the finally block can restore it.
        ObjectNode kpi = (ObjectNode) server.store().object(REPO + "Comercial/Meta Mensal.kpi").path("data");
        ObjectNode analysis = server.store().object(REPO + "Comercial/Faturamento.analysis");
        String caption = analysis.path("caption").asText();
        try {
            kpi.put("value", 91000);
            // btn_sync sits in the overflow menu, so btn_dots is opened first.
            Shadows.shadowOf(w).clickMenuItem(R.id.btn_dots);
            Shadows.shadowOf(w).clickMenuItem(R.id.btn_sync);
            settle(() -> cached(card(cards, 1).snapshot.getFileTitle()).contains("91000"));

            // btn_type switches from the card list to tabs: the RecyclerView is hidden and the
            // pager gets one page per card (3).
            Shadows.shadowOf(w).clickMenuItem(R.id.btn_type);
            ViewPager pager = (ViewPager) w.findViewById(R.id.viewpager);
            assertEquals(View.GONE, cards.getVisibility());
            settle(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
            assertEquals("Meta Mensal", pager.getAdapter().getPageTitle(1).toString());
            drain(); // the pages' own downloads, begun before the change, would save the old page last

            analysis.put("caption", "Faturamento atualizado");
            w.findViewById(R.id.fab_update).performClick();
            // fab_update must download again. The check passes only when a cached page is titled
            // with the new caption and shows it as its heading.
            settle(() -> page("Faturamento atualizado").contains("<h1>Faturamento atualizado</h1>"));
            w.findViewById(R.id.fab_information).performClick();
            SweetAlertDialog info = (SweetAlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Informações", info.getTitleText());
            assertTrue(info.getContentText(), info.getContentText().startsWith("Faturamento por região"));

            Shadows.shadowOf(w).clickMenuItem(R.id.btn_type);
            assertEquals(View.VISIBLE, cards.getVisibility());
            // After switching back, the holder at position 1 is null until the list binds it
            // again.
            settle(() -> card(cards, 1) != null && "Meta Mensal".equals(card(cards, 1).itemObject.getTitle()));
        } finally {
            kpi.put("value", 87000);
            analysis.put("caption", caption);
        }
    }

    /** Job: card links: "Explorar" lists a card's links and opens one with the dashboard's filter; "Acessar"; fab_links; ViewLinks. */
    @Test
    public void cardLinks() throws Exception {
        WebViewSmartTab w = openDashboard();
        RecyclerView cards = (RecyclerView) w.findViewById(R.id.recyclerView_dashboard_list_item);
        LinearLayout chips = (LinearLayout) w.findViewById(R.id.linearFilter);
        // Two chips, Ano (time, id 41) and Região (id 42), as filterDashboard shows.
        settle(() -> chips.getChildCount() == 2);
        // Chip 1 (Região) with Aplicar applies the dashboard's filter, and the card's snapshot
        // then reports getFilter() == "filter".
        chip(chips, 1).performClick();
        w.findViewById(R.id.btnAplicar).performClick();
        settle(() -> card(cards, 1) != null && "filter".equals(card(cards, 1).snapshot.getFilter()));

        // The snapshot is kept for the later viewLinks call, which needs the card with two links.
        Snapshot meta = card(cards, 1).snapshot;
        card(cards, 1).btnExplorar.performClick();
        // Explorar opens a DialogPlus whose grid lists the card's linked items.
        GridView links = grid(w.getWindow().getDecorView());
        assertEquals("[Faturamento por região, Cobertura]", titles(links).toString());
        links.performItemClick(null, 0, 0);
        Intent explorar = next(w);
        assertEquals(REPO + "Comercial/Faturamento.analysis", explorar.getStringExtra("path"));
        assertEquals(DASH, explorar.getStringExtra("dashPath"));
        // The filter flag is set because a filter was applied before Explorar.
        assertTrue(explorar.getBooleanExtra("filter", false));
        start(WebViewSmartTab.class, explorar);
        settle(() -> page("~2480.75").contains("Faturamento"));
        // The filtered page shows 2480.75 and must not show 5810.2, the figure the unfiltered
        // analysis page shows.
        assertFalse(page("~2480.75").contains("5810.2"));

        card(cards, 0).btnAcessar.performClick();
        assertEquals(REPO + "Comercial/Faturamento.analysis", next(w).getStringExtra("path"));

        // An ACTION_DOWN at (1,1) on DialogPlus's outer container closes the dialog. grid() then
        // returns null once it is gone.
        w.findViewById(com.orhanobut.dialogplus.R.id.dialogplus_outmost_container).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        settle(() -> grid(w.getWindow().getDecorView()) == null);
        Shadows.shadowOf(w).clickMenuItem(R.id.btn_type);
        ViewPager pager = (ViewPager) w.findViewById(R.id.viewpager);
        settle(() -> pager.getAdapter().getCount() == 3);
        // In tabs mode fab_links lists the links for the tabs. Here there is one, and its intent
        // still carries the applied plain-filter.
        w.findViewById(R.id.fab_links).performClick();
        GridView dashLinks = grid(w.getWindow().getDecorView());
        assertEquals("[Meta Mensal]", titles(dashLinks).toString());
        dashLinks.performItemClick(null, 0, 0);
        Intent fabLink = next(w);
        assertEquals(REPO + "Comercial/Meta Mensal.kpi", fabLink.getStringExtra("path"));
        assertTrue(fabLink.getStringExtra("plainFilter").contains("plain-filter="));

        // viewLinks on the second card's snapshot opens ViewLinks with two rows, in the order of
        // the Explorar grid.
        w.viewLinks(meta);
        Activity viewLinks = follow(w);
        ListView list = (ListView) viewLinks.findViewById(R.id.listLinks);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Cobertura", texts(list.getAdapter().getView(1, null, list), R.id.itemTitle).get(0));
        list.getAdapter().getView(1, null, list).findViewById(R.id.itemAccess).performClick();
        assertEquals(REPO + "Mapas/Cobertura.newmap", next(viewLinks).getStringExtra("path"));
    }

    /** Job: filter a dashboard: chips, a normal filter's member list, the time filter's editors, "Aplicar" and the chip's ✕ reload with the plain-filter. */
    @Test
    public void filterDashboard() throws Exception {
        WebViewSmartTab w = openDashboard();
        RecyclerView cards = (RecyclerView) w.findViewById(R.id.recyclerView_dashboard_list_item);
        LinearLayout chips = (LinearLayout) w.findViewById(R.id.linearFilter);
        settle(() -> chips.getChildCount() == 2);
        Shadows.shadowOf(w).clickMenuItem(R.id.btn_filter);
        // btn_filter expands the chip bar, which the positive height proves.
        assertTrue(chips.getLayoutParams().height > 0);
        // The trailing "Nenhum(a) " marks a chip with no member. Região shows its bare name
        // because its default member (Sul) is set.
        assertEquals("Ano: Nenhum(a) ", chip(chips, 0).getText().toString());
        assertEquals("Região", chip(chips, 1).getText().toString());

        chip(chips, 1).performClick();
        ListView members = (ListView) w.findViewById(R.id.listView);
        settle(() -> members.getChildCount() == 1);
        AutoCompleteTextView search = (AutoCompleteTextView) w.findViewById(R.id.autoComplete);
        // The AutoCompleteTextView's dropdown is not shown in the test. Its adapter is put in a
        // fresh ListView, and the item listener is called with position 1 directly, which adds
        // Norte.
        ListView suggestions = new ListView(w);
        suggestions.setAdapter(search.getAdapter());
        search.getOnItemClickListener().onItemClick(suggestions, null, 1, 0);
        settle(() -> texts(members, R.id.member).toString().equals("[Norte, Sul]"));
        // Row 1 is Sul, whose ✕ leaves only Norte, so filter 42 is sent with that one member.
        members.getChildAt(1).findViewById(R.id.close).performClick();
        settle(() -> texts(members, R.id.member).toString().equals("[Norte]"));
        w.findViewById(R.id.btnAplicar).performClick();
        settle(() -> sent(cards).contains("{\"id\":42,\"members\":[\"[Regiao].[Norte]\"]}"));

        chip(chips, 0).performClick();
        // The editor container holds the mode RadioGroup at child 0 and the checked mode's editor
        // at child 1. The first mode is checked when the editor opens.
        RadioGroup modes = (RadioGroup) ((ViewGroup) w.findViewById(R.id.linearFilterMembers)).getChildAt(0);
        assertTrue(((RadioButton) modes.getChildAt(0)).isChecked());
        ViewGroup editor = (ViewGroup) ((ViewGroup) w.findViewById(R.id.linearFilterMembers)).getChildAt(1);
        Spinner dynamic = spinners(editor).get(0);
        assertEquals("Últimos 7 dias", dynamic.getAdapter().getItem(1));
        dynamic.setSelection(1);
        idle(() -> true, 1000);
        // a row of this year on the server: the period keeps it, and only it
        String year = String.valueOf(java.time.Year.now());
        com.fasterxml.jackson.databind.node.ArrayNode rows = (com.fasterxml.jackson.databind.node.ArrayNode) server.store().object(REPO + "Comercial/Faturamento.analysis").path("data").path("rows");
        rows.addArray().add("Norte").add(year).add(777.0);
        try {
            button(editor, "Aplicar").performClick();
            settle(() -> sent(cards).contains("{\"id\":41,\"members\":[\"LAST_7_DAYS\"]}"));
            // With a member set, the Ano chip loses its "Nenhum(a)" suffix.
            assertEquals("Ano", chip(chips, 0).getText().toString());
            String table = table(card(cards, 0).snapshot);
            assertTrue(table.contains("<td>" + year + "</td>"));
            assertFalse(table.contains("<td>2022</td>") || table.contains("<td>2023</td>"));
        } finally {
            rows.remove(rows.size() - 1);
        }

        chip(chips, 0).performClick();
        modes = (RadioGroup) ((ViewGroup) w.findViewById(R.id.linearFilterMembers)).getChildAt(0);
        ViewGroup band = (ViewGroup) ((ViewGroup) w.findViewById(R.id.linearFilterMembers)).getChildAt(1);
        // Mode 1 is a range: spinner 0 picks the start and spinner 1 the end. Selections 1 and 2
        // must come out as [Tempo].[2022]:[Tempo].[2023].
        modes.getChildAt(1).performClick();
        spinners(band).get(0).setSelection(1);
        idle(() -> true, 1000);
        spinners(band).get(1).setSelection(2);
        idle(() -> true, 1000);
        button(band, "Aplicar").performClick();
        settle(() -> sent(cards).contains("{\"id\":41,\"members\":[\"[Tempo].[2022]:[Tempo].[2023]\"]}"));

        chip(chips, 0).performClick();
        modes = (RadioGroup) ((ViewGroup) w.findViewById(R.id.linearFilterMembers)).getChildAt(0);
        ViewGroup normal = (ViewGroup) ((ViewGroup) w.findViewById(R.id.linearFilterMembers)).getChildAt(1);
        // Mode 2 takes a single member, and item 2 of its spinner is "2023".
        modes.getChildAt(2).performClick();
        assertEquals("2023", spinners(normal).get(0).getAdapter().getItem(2));
        spinners(normal).get(0).setSelection(2);
        idle(() -> true, 1000);
        button(normal, "Aplicar").performClick();
        settle(() -> sent(cards).contains("{\"id\":41,\"members\":[\"[Tempo].[2023]\"]}"));

        ((ViewGroup) chips.getChildAt(1)).getChildAt(2).performClick();
        // Child 2 of a chip group is its ✕. It clears Região at once, and the reload sends filter
        // 42 with no members.
        assertEquals("Região: Nenhum(a) ", chip(chips, 1).getText().toString());
        settle(() -> sent(cards).contains("{\"id\":42,\"members\":[]}"));
    }

    /** Rules: a card without links hides "Explorar"; one filter editor at a time, Cancelar rolls back; a half range sends nothing; ViewLinks of an unknown item is empty; offline, no filters. */
    @Test
    public void dashboardBranches() throws Exception {
        WebViewSmartTab w = openDashboard();
        RecyclerView cards = (RecyclerView) w.findViewById(R.id.recyclerView_dashboard_list_item);
        // The third card is bound only after scrolling to it. It has no links, so Explorar is
        // hidden there and shown on card 1.
        cards.scrollToPosition(2);
        settle(() -> card(cards, 2) != null);
        assertEquals(View.GONE, card(cards, 2).btnExplorar.getVisibility());
        assertTrue(card(cards, 1).btnExplorar.getVisibility() != View.GONE);
        cards.scrollToPosition(0);

        LinearLayout chips = (LinearLayout) w.findViewById(R.id.linearFilter);
        settle(() -> chips.getChildCount() == 2);
        chip(chips, 1).performClick();
        chip(chips, 0).performClick();
        ViewGroup editors = (ViewGroup) w.findViewById(R.id.linearFilterMembers);
        // With Região's editor open, tapping Ano adds no second editor, so the container still
        // holds only the member list.
        assertEquals(1, editors.getChildCount());
        ListView members = (ListView) w.findViewById(R.id.listView);
        settle(() -> members.getChildCount() == 1);
        members.getChildAt(0).findViewById(R.id.close).performClick();
        settle(() -> members.getChildCount() == 0);
        // Cancelar drops the removal of Sul, and reopening the chip shows [Sul] again.
        w.findViewById(R.id.btnCancelar).performClick();
        assertEquals(0, editors.getChildCount());
        chip(chips, 1).performClick();
        ListView again = (ListView) w.findViewById(R.id.listView);
        settle(() -> texts(again, R.id.member).toString().equals("[Sul]"));
        w.findViewById(R.id.btnCancelar).performClick();

        chip(chips, 0).performClick();
        RadioGroup modes = (RadioGroup) editors.getChildAt(0);
        ViewGroup band = (ViewGroup) editors.getChildAt(1);
        // Only the start of the range is chosen, so filter 41 is sent with an empty member list.
        modes.getChildAt(1).performClick();
        spinners(band).get(0).setSelection(1);
        idle(() -> true, 1000);
        button(band, "Aplicar").performClick();
        settle(() -> sent(cards).contains("{\"id\":41,\"members\":[]}"));

        // The item path is not on the dashboard, so ViewLinks finds no links.
        Intent unknown = new Intent(w, ViewLinks.class).putExtra("path", DASH).putExtra("pathDashBoardItem", REPO + "Comercial/Outro.kpi").putExtra("id_projeto", "11");
        ListView none = (ListView) start(ViewLinks.class, unknown).findViewById(R.id.listLinks);
        assertEquals(0, none.getAdapter().getCount());

        // modeNetwork "0" is offline. The same intent is started again, and the three cards must
        // still appear, with the offline banner.
        setting("modeNetwork", "0");
        WebViewSmartTab offline = start(WebViewSmartTab.class, w.getIntent());
        RecyclerView offlineCards = (RecyclerView) offline.findViewById(R.id.recyclerView_dashboard_list_item);
        settle(() -> offlineCards.getAdapter() != null && offlineCards.getAdapter().getItemCount() == 3);
        assertEquals(View.VISIBLE, offline.findViewById(R.id.connectionStatusBanner).getVisibility());
        Shadows.shadowOf(offline).clickMenuItem(R.id.btn_filter);
        LinearLayout bar = (LinearLayout) offline.findViewById(R.id.linearFilter);
        assertEquals("Filtro não disponível em modo offline", ((TextView) bar.getChildAt(0)).getText().toString());

        // the holder of the last card (no links) recycled for the first (a link): "Explorar" shows again
        offlineCards.scrollToPosition(2);
        settle(() -> card(offlineCards, 2) != null);
        ViewPagerDashboardList.ViewHolder last = card(offlineCards, 2);
        ((ViewPagerDashboardList) offlineCards.getAdapter()).onBindViewHolder(last, 0);
        assertEquals(View.VISIBLE, last.btnExplorar.getVisibility());
    }

    /** A time filter with a default member: its editor opens on that member, and Aplicar sends it. */
    @Test
    public void timeFilterOpensOnItsDefault() throws Exception {
        ArrayNode defaults = server.store().object(DASH).with("defaultFilters").withArray("filters");
        defaults.addObject().put("filter", 41).putArray("members").add("[Tempo].[2023]");
        try {
            WebViewSmartTab w = openDashboard();
            RecyclerView cards = (RecyclerView) w.findViewById(R.id.recyclerView_dashboard_list_item);
            LinearLayout chips = (LinearLayout) w.findViewById(R.id.linearFilter);
            settle(() -> chips.getChildCount() == 2);
            chip(chips, 0).performClick();
            ViewGroup editor = (ViewGroup) ((ViewGroup) w.findViewById(R.id.linearFilterMembers)).getChildAt(1);
            idle(() -> true, 1000);
            assertEquals("2023", spinners(editor).get(0).getSelectedItem());
            button(editor, "Aplicar").performClick();
            settle(() -> sent(cards).contains("{\"id\":41,\"members\":[\"[Tempo].[2023]\"]}"));
        } finally {
            defaults.remove(defaults.size() - 1);
        }
    }

    /** Logs in as admin, opens Painel Comercial from the favourites (Discover) and waits for its cards. */
    private static WebViewSmartTab openDashboard() throws Exception {
        ViewFavorite vf = openProject("admin@example.com", "admin123");
        vf.findViewById(R.id.scCockpit).performClick();
        settle(() -> vf.getFragmentManager().findFragmentById(R.id.content_frame) instanceof FavoriteFragment);
        GridView grid = (GridView) vf.findViewById(R.id.gridView1);
        // The title check spans every cell, so it holds once any cell titled Painel Comercial is
        // laid out.
        settle(() -> texts(grid, R.id.title).contains("Painel Comercial"));
        for (int i = 0; i < grid.getChildCount(); i++) if (texts(grid.getChildAt(i), R.id.title).get(0).equals("Painel Comercial")) grid.getChildAt(i).findViewById(R.id.cardView).performClick();
        WebViewSmartTab w = (WebViewSmartTab) follow(vf);
        RecyclerView cards = (RecyclerView) w.findViewById(R.id.recyclerView_dashboard_list_item);
        // Three cards, and the holder at position 1 bound, because several tests read card(cards,
        // 1) straight away.
        settle(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 3 && card(cards, 1) != null);
        return w;
    }

    /** The server's table page of a card's analysis, with the filter the card was sent (the card shows its chart). */
    private static String table(Snapshot s) throws Exception {
        // Dropping "&chart=true" asks the server for the table instead of the chart, and the
        // card's plain-filter is appended so the same filter applies.
        java.net.URLConnection h = new java.net.URL(s.getUrl().replace("&chart=true", "") + s.getPlainFilter()).openConnection();
        // HTTP Basic auth: base64 of "user:password" in UTF-8 for the admin login.
        h.setRequestProperty("Authorization", "Basic " + java.util.Base64.getEncoder().encodeToString("admin@example.com:admin123".getBytes("UTF-8")));
        try (java.io.InputStream in = h.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** The name button of a filter chip. */
    private static Button chip(LinearLayout chips, int i) {
        // A chip is a ViewGroup with the name button at child 1 and the ✕ at child 2.
        return (Button) ((ViewGroup) chips.getChildAt(i)).getChildAt(1);
    }

    /** The plain-filter (decoded) the first card was last downloaded with, once its page is saved. */
    private static String sent(RecyclerView cards) throws Exception {
        // "" is returned until the first card is bound, has a plain-filter and its cached page
        // mentions Faturamento. Callers of settle therefore keep waiting through the download.
        ViewPagerDashboardList.ViewHolder c = card(cards, 0);
        if (c == null || c.snapshot.getPlainFilter() == null || !cached(c.snapshot.getFileTitle()).contains("Faturamento")) return "";
        // The "&plain-filter=" prefix is removed, the rest is URL-decoded, and JSON-escaped "\/"
        // becomes "/". For example "%7B%22id%22%3A42%7D" decodes to {"id":42}.
        return URLDecoder.decode(c.snapshot.getPlainFilter().replace("&plain-filter=", ""), "UTF-8").replace("\\/", "/");
    }

    /**
     * Depth-first in child order, so get(0) is the first spinner laid out. A Spinner's own
     * children are not searched.
     */
    private static List<Spinner> spinners(View v) {
        List<Spinner> out = new ArrayList<>();
        if (v instanceof Spinner) out.add((Spinner) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(spinners(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /**
     * Children are searched from last to first, so the last matching button in layout order wins.
     * null means no button has that exact text.
     */
    private static Button button(View v, String text) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(text)) return (Button) v;
        if (v instanceof ViewGroup) for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
            Button b = button(((ViewGroup) v).getChildAt(i), text);
            if (b != null) return b;
        }
        return null;
    }

    /** Titles of a DialogPlus grid's items, as its adapter shows them. */
    private static List<String> titles(GridView g) {
        List<String> out = new ArrayList<>();
        // Each row is built fresh through the adapter (null convertView), so titles can be read
        // without the grid being laid out.
        for (int i = 0; i < g.getAdapter().getCount(); i++) out.addAll(texts(g.getAdapter().getView(i, null, g), R.id.text_view));
        return out;
    }

    /** The grid of the DialogPlus open on a screen, or null. */
    private static GridView grid(View v) {
        // Matches DialogPlus's list id. The first match in depth-first order is returned, and null
        // once the dialog is dismissed.
        if (v instanceof GridView && v.getId() == com.orhanobut.dialogplus.R.id.dialogplus_list) return (GridView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            GridView g = grid(((ViewGroup) v).getChildAt(i));
            if (g != null) return g;
        }
        return null;
    }
}

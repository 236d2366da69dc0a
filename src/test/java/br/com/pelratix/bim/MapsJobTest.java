/*
 * Tests opening a ".maps" object from the project's folder tree against a fake server whose store
 * the tests edit directly. Each test logs into a project through the AppTestSupport helpers and
 * opens the map screen. map() then pulls the GoogleMap out of its SupportMapFragment and waits
 * until the screen has wired it, so that titles() sees the markers. syncNotice() reads the text of
 * the notification posted for the stored map. Tests that change the store undo their edits in
 * finally blocks, because the store sits on the static server and later tests read it.
 */
package br.com.pelratix.bim;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import br.com.pelratix.bim.API.maps.NewMapsFilters;
import br.com.pelratix.bim.API.maps.NewMapsFiltersDAO;
import br.com.pelratix.bim.DAO.MapsDAO;
import br.com.pelratix.bim.ViewFavorite.ViewFavorite;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MapsJobTest extends AppTestSupport {

    /**
     * Folder-tree path of the map under test: it is the key of the object in the server store and
     * the key MapsDAO looks the stored map up by.
     */
    static final String LOJAS = "projectRepository.entry/vendas/Mapas/Lojas.maps";

    static GoogleMap map(MapsView mv, int fragmentId) throws Exception {
        GoogleMap map = ((SupportMapFragment) mv.getSupportFragmentManager().findFragmentById(fragmentId)).getMap();
        // Polls until the marker-click listener is set, which the tests take as the sign that the
        // screen has finished setting up the map.
        settle(() -> map.getOnMarkerClickListener() != null);
        return map;
    }

    /**
     * Keeps the map's own marker order, so comparing the list's string also checks the order of
     * the points.
     */
    static List<String> titles(GoogleMap map) {
        List<String> t = new ArrayList<>();
        for (Marker m : map.getMarkers()) t.add(m.getTitle());
        return t;
    }

    static String syncNotice(Context ctx) {
        // The notification is looked up under the stored map's id plus 999, so the map must
        // already be in MapsDAO; if nothing was posted under that id, n is null and reading its
        // extras throws.
        Notification n = Shadows.shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification((int) MapsDAO.getInstance(ctx).getMapsByPath(LOJAS).getId() + 999);
        // String.valueOf turns a missing text into "null" instead of throwing, so the assert fails
        // with a readable value.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Job: a ".maps" object from the folder tree: its points synced from the server, the map, a marker tap, the access logged. */
    @Test
    public void mapShowsTheServerPoints() throws Exception {
        ViewFavorite vf = openProject("admin@example.com", "admin123");
        MapsView mv = openFromFolder(vf, "Mapas", LOJAS, MapsView.class);
        GoogleMap map = map(mv, R.id.map);

        assertEquals("Lojas", mv.getTitle().toString());
        // The notice confirms that the sync ran before the markers are checked.
        assertEquals("Mapa Lojas carregado", syncNotice(vf));
        // SyncMaps asks for the first item of each filter (regiao=N): the two stores of the north
        assertEquals("[Loja Manaus, Loja Belém]", titles(map).toString());
        // Index 0 is Manaus, given the order asserted just above.
        Marker manaus = map.getMarkers().get(0);
        assertEquals(-3.119, manaus.getPosition().latitude, 1e-9);
        assertEquals(-60.021, manaus.getPosition().longitude, 1e-9);
        // The icon path points at a real file on disk, and its name follows the point's icon field
        // ("pin-azul").
        assertTrue(new File(manaus.getIcon().getPath()).isFile());
        assertTrue(manaus.getIcon().getPath().endsWith("images/pin-azul.png"));
        // The camera starts at a fixed overview (latitude -15.78, zoom 4), not at the first
        // marker.
        assertEquals(-15.78, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(4f, map.getCameraPosition().zoom, 0);
        // The access is logged outside the test thread, so the test polls the server's activities
        // list until it holds the map's path.
        settle(() -> server.store().list("activities").toString().contains(LOJAS));

        // a tap flies to the point, then shows its content; a second tap there shows it at once
        for (int tap = 0; tap < 2; tap++) {
            // Returning true means the listener consumed the tap, so the map's default marker
            // behaviour does not run as well.
            assertTrue(map.getOnMarkerClickListener().onMarkerClick(manaus));
            // The dialog appears only after the camera move, so the test waits for it to be
            // showing.
            settle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("<b>Loja Manaus</b><br>Norte", Shadows.shadowOf((WebView) d.findViewById(R.id.webView1)).getLastLoadData().data);
            // Both taps end centred on the marker at zoom 16, whether or not the camera was
            // already there.
            assertEquals(-3.119, map.getCameraPosition().target.latitude, 1e-9);
            assertEquals(16f, map.getCameraPosition().zoom, 0);
            // Closing the dialog makes isShowing false, so on the next pass settle waits for a new
            // dialog instead of matching this one.
            d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        }

        // the second map screen shows the same stored points under its toolbar title
        MapsViewTest mt = start(MapsViewTest.class, new Intent().putExtra("path", LOJAS).putExtra("id_projeto", "11"));
        GoogleMap map2 = ((SupportMapFragment) mt.getSupportFragmentManager().findFragmentById(R.id.mapp)).getMap();
        // The second screen fills its markers after it starts, so the test waits for exactly the
        // two stored points.
        settle(() -> map2.getMarkers().size() == 2);
        assertEquals("[Loja Manaus, Loja Belém]", titles(map2).toString());
        assertEquals("Lojas", ((TextView) mt.findViewById(R.id.tvTitle)).getText().toString());
    }

    /** A map filter's value with a colon is stored whole by the project's sync. */
    @Test
    public void filterValueWithAColon() throws Exception {
        // Appends a fourth "regiao" item whose value contains a colon.
        ArrayNode regiao = server.store().object(LOJAS).with("filterItems").withArray("regiao");
        regiao.addObject().put("CO", "Centro-Oeste: DF");
        try {
            openProject("admin@example.com", "admin123");
            List<NewMapsFilters> stored = NewMapsFiltersDAO.getInstance().getFiltersByPathAndName(LOJAS, "regiao");
            // Index 3 assumes the store already holds three regiao items and that the DAO returns
            // them in server order.
            assertEquals("CO", stored.get(3).getKey());
            assertEquals("Centro-Oeste: DF", stored.get(3).getValue());
        } finally {
            // Removes only the appended item, so other tests see the original filter list.
            regiao.remove(regiao.size() - 1);
        }
    }

    /** SyncMaps on each opening: server changes replace the stored points; a refused request keeps them. */
    @Test
    public void reopeningSyncsOrKeepsThePoints() throws Exception {
        ViewFavorite vf = openProject("admin@example.com", "admin123");
        openFromFolder(vf, "Mapas", LOJAS, MapsView.class);

        ObjectNode lojas = server.store().object(LOJAS);
        lojas.withArray("points").addObject().put("title", "Loja Santarém").put("lat", -2.44).put("lng", -54.70)
                .put("icon", "pin-azul").put("content", "Santarém").putObject("filters").put("regiao", "N");
        // Reopening runs the sync again, so the point added on the server appears as a third
        // marker.
        assertEquals("[Loja Manaus, Loja Belém, Loja Santarém]", titles(map(openFromFolder(vf, "Mapas", LOJAS, MapsView.class), R.id.map)).toString());

        // the map is gone from the server (404): the points stored before still show
        server.store().root.with("objects").remove(LOJAS);
        // The points stored by the previous opening still show after the object is removed from
        // the server.
        assertEquals("[Loja Manaus, Loja Belém, Loja Santarém]", titles(map(openFromFolder(vf, "Mapas", LOJAS, MapsView.class), R.id.map)).toString());
        // The notice reads the same as after a successful sync.
        assertEquals("Mapa Lojas carregado", syncNotice(vf));
    }

    // Issue 37: a map with no points opens empty; a map whose name has "&" gets its filters and points.
    @Test
    public void mapsWithNoPointsOrAnAmpersand() throws Exception {
        ObjectNode objects = server.store().root.with("objects"), lojas = server.store().object(LOJAS);
        String vazio = "projectRepository.entry/vendas/Mapas/Vazio.maps", filiais = "projectRepository.entry/vendas/Mapas/Lojas & Filiais.maps";
        // The deep copy keeps the Lojas filters but gets an empty points array, so only the point
        // list differs.
        ObjectNode none = lojas.deepCopy().put("caption", "Vazio").put("title", "Vazio");
        none.putArray("points");
        objects.set(vazio, none);
        // The path holds "&" and spaces; the map opening with both points shows that this name
        // reaches the server intact.
        objects.set(filiais, lojas.deepCopy().put("caption", "Lojas & Filiais").put("title", "Lojas & Filiais"));
        try {
            ViewFavorite vf = openProject("admin@example.com", "admin123");
            // An empty point list gives a map with no markers, and map() still returns because the
            // listener is set anyway.
            assertEquals("[]", titles(map(openFromFolder(vf, "Mapas", vazio, MapsView.class), R.id.map)).toString());
            assertEquals("[Loja Manaus, Loja Belém]", titles(map(openFromFolder(vf, "Mapas", filiais, MapsView.class), R.id.map)).toString());
        } finally {
            // Both added objects are removed even when an assertion fails.
            objects.remove(vazio);
            objects.remove(filiais);
        }
    }
}

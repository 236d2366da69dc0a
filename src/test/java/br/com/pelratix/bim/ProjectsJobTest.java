/*
 * Robolectric jobs for choosing a project. launch() goes from the splash screen through Login with
 * "remember" to the screen that opens. This file's follow(Activity, Intent) builds each next
 * screen with a Robolectric controller, kept in a weak map so backTo can pause and resume it. The
 * tests cover the project grid, the floating search, pull-to-refresh merging the server's list,
 * and mobile-access requests in ProjectSelection. They change the server store and restore it in
 * finally blocks.
 */
package br.com.pelratix.bim;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.pelratix.bim.API.projeto.NewProjetoDAO;
import br.com.pelratix.bim.ViewFavorite.ViewFavorite;
import br.com.pelratix.bim.ViewProject.ViewProject;
import br.com.pelratix.bim.intro.SplashActivity;
import br.com.pelratix.bim.utils.Utils;
import br.com.pelratix.bim.view.ProjectSelection;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ProjectsJobTest extends AppTestSupport {

    /** From the launcher (after the first run) through Login with "remember" to the screen it opens. */
    @SuppressWarnings("unchecked")
    static Activity launch(String email, String pass) throws Exception {
        // "intro" = "1" marks the intro as seen, so the splash screen leads to Login.
        setting("intro", "1");
        Login login = (Login) follow(start(SplashActivity.class, null));
        ((EditText) login.findViewById(R.id.editLoginAutoComplete)).setText(email);
        ((EditText) login.findViewById(R.id.edtPass)).setText(pass);
        ((CheckBox) login.findViewById(R.id.checkPass)).setChecked(true);
        login.findViewById(R.id.btnLogin).performClick();
        // opened(login) gives the intent the successful login started, and that screen is built
        // here.
        return follow(login, opened(login));
    }

    /**
     * Weak keys: an entry goes away once its activity is no longer referenced.
     */
    static final java.util.Map<Activity, ActivityController<Activity>> screens = new java.util.WeakHashMap<>();

    /** Starts the screen the intent names, as the system would, keeping its controller (to come back to it later). */
    @SuppressWarnings("unchecked")
    static Activity follow(Activity from, Intent i) throws Exception {
        // The class comes from the intent's component name. setup() takes the activity through
        // create, start and resume as the system would.
        ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) Class.forName(i.getComponent().getClassName()), i).setup();
        screens.put(c.get(), c);
        return c.get();
    }

    /** The user comes back to a screen from the one above it. */
    static void backTo(Activity a) {
        // Only activities built through follow(Activity, Intent) have a controller here. For any
        // other, get returns null.
        screens.get(a).pause().resume();
    }

    static SweetAlertDialog dialog() {
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Runs the drawer item's handler as a tap would.
     */
    static void select(ViewFavorite vf, int item) {
        ((NavigationView) vf.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    /** The pull-down gesture's end: the layout calls its refresh listener. */
    static void pullDown(SwipeRefreshLayout s) throws Exception {
        // SwipeRefreshLayout has no getter for its listener, so the private mListener field is
        // read by reflection.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        // The spinner is turned on first, so that waiting for isRefreshing() to turn false marks
        // the end of the refresh.
        s.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(s)).onRefresh();
        waitFor(() -> !s.isRefreshing());
    }

    /** The row/card of an adapter view whose text view shows the title. */
    static View item(AdapterView<?> list, int textId, String title) {
        // Each row is built fresh with a null convertView. The first row whose text matches
        // exactly is returned, or null if none.
        Adapter a = list.getAdapter();
        for (int p = 0; p < a.getCount(); p++) {
            View v = a.getView(p, null, list);
            if (((TextView) v.findViewById(textId)).getText().toString().equals(title)) return v;
        }
        return null;
    }

    /** Types in the floating search box and returns the suggestion list (laid out, so its rows can be tapped). */
    static RecyclerView search(FloatingSearchView fsv, String query) throws Exception {
        fsv.setSearchFocused(true);
        fsv.setSearchText(query);
        RecyclerView r = fsv.findViewById(com.arlib.floatingsearchview.R.id.suggestions_list);
        waitFor(() -> true);
        // The suggestion list is measured at 1080 wide and at most 1920 high, then laid out.
        // RecyclerView only creates child rows after layout, and the tests read and tap
        // getChildAt(0).
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        r.layout(0, 0, 1080, 1920);
        return r;
    }

    static ViewProject openProjectList() throws Exception {
        ViewFavorite vf = (ViewFavorite) launch("ana@example.com", "ana123");
        select(vf, R.id.nav_project);
        // Choosing "Projetos" finishes the favourites screen and opens ViewProject through the
        // intent it started.
        assertTrue(vf.isFinishing());
        return (ViewProject) follow(vf, opened(vf));
    }

    // Issue 10, browse and choose: the drawer's "Projetos" shows the cards; a tap opens the project; an expired one shows its dialog.
    @Test
    public void browseAndChooseProject() throws Exception {
        ViewProject vp = openProjectList();
        AdapterView<?> grid = vp.findViewById(R.id.gridViewProject);
        assertEquals(2, grid.getAdapter().getCount());
        View vendas = item(grid, R.id.projectTitle, "Vendas");
        assertTrue(((TextView) vendas.findViewById(R.id.projectLastActivity)).getText().toString().startsWith("Acesso em: "));
        assertEquals(View.VISIBLE, vendas.findViewById(R.id.projectDefault).getVisibility());
        assertEquals(View.GONE, vendas.findViewById(R.id.projectExpired).getVisibility());
        assertNotNull(((BitmapDrawable) ((ImageView) vendas.findViewById(R.id.projectImage)).getDrawable()).getBitmap());
        View financeiro = item(grid, R.id.projectTitle, "Financeiro");
        assertEquals(View.GONE, financeiro.findViewById(R.id.projectDefault).getVisibility());
        assertEquals(View.VISIBLE, financeiro.findViewById(R.id.projectExpired).getVisibility());
        assertEquals("Projeto expirado", ((TextView) financeiro.findViewById(R.id.projectLastActivity)).getText().toString());
        // the expired card, recycled for Vendas while scrolling, has the plain look again
        View expiredCard = item(grid, R.id.projectTitle, "Financeiro");
        // p is the position of Vendas. The adapter's order is not assumed.
        int p = ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.projectTitle)).getText().toString().equals("Vendas") ? 0 : 1;
        // The Financeiro view is passed as convertView for Vendas. Its expired background must be
        // cleared and its text colour reset.
        TextView recycled = grid.getAdapter().getView(p, expiredCard, grid).findViewById(R.id.projectLastActivity);
        assertNull(recycled.getBackground());
        assertEquals(vp.getResources().getColor(R.color.neutralColor2), recycled.getCurrentTextColor());

        vendas.findViewById(R.id.cardView).performClick();
        Intent i = next(vp);
        assertEquals(ViewFavorite.class.getName(), i.getComponent().getClassName());
        assertEquals(11, i.getIntExtra("id_projeto", 0));
        // Opening a project finishes the project list and carries the id (11) to ViewFavorite.
        assertTrue(vp.isFinishing());

        financeiro.findViewById(R.id.projectImage).performClick();
        // The expired project still opens ViewFavorite, which shows the "Projeto expirou" dialog.
        // Its confirm leads back to ViewProject.
        ViewFavorite expired = (ViewFavorite) follow(vp, next(vp));
        assertEquals("Projeto expirou", dialog().getTitleText());
        dialog().getConfirmButton().performClick();
        assertEquals(ViewProject.class.getName(), next(expired).getComponent().getClassName());
    }

    // Issue 10, search: the search box suggests matching local projects; a suggestion opens it; no match, no suggestion.
    @Test
    public void searchProject() throws Exception {
        ViewProject vp = openProjectList();
        FloatingSearchView fsv = vp.findViewById(R.id.floatingSearchView);
        assertEquals(0, search(fsv, "zzz").getAdapter().getItemCount());
        // "nan" occurs only in "Financeiro", so there is one suggestion, and it opens project 12.
        RecyclerView r = search(fsv, "nan");
        assertEquals(1, r.getAdapter().getItemCount());
        assertEquals("Financeiro", ((TextView) r.getChildAt(0).findViewById(com.arlib.floatingsearchview.R.id.body)).getText().toString());
        r.getChildAt(0).performClick();
        Intent i = next(vp);
        assertEquals(ViewFavorite.class.getName(), i.getComponent().getClassName());
        assertEquals(12, i.getIntExtra("id_projeto", 0));
        assertTrue(vp.isFinishing());
    }

    // Issue 10, refresh: pull-down logs in again and merges the server's list, icons included; a wrong stored password changes nothing.
    @Test
    public void refreshProjects() throws Exception {
        ViewProject vp = openProjectList();
        ObjectNode p11 = server.store().byId("projects", 11);
        // Project 13 is added with user 2 as administrator. The list then holds three projects,
        // and index 2 is removed in the finally block.
        ObjectNode p13 = server.store().list("projects").addObject().put("id", 13).put("name", "rh").put("displayName", "RH")
                .put("color", "#43a047").put("lastActivity", 1712000000000L).put("availableOnMobile", true).put("isExpired", false);
        p13.putArray("users").addObject().put("id", 2).put("administrator", true);
        try {
            p11.put("displayName", "Vendas Brasil");
            SwipeRefreshLayout swipe = vp.findViewById(R.id.swipe_refresh_layout);
            pullDown(swipe);
            assertEquals("Projetos atualizados.", dialog().getTitleText());
            AdapterView<?> grid = vp.findViewById(R.id.gridViewProject);
            assertEquals(3, grid.getAdapter().getCount());
            assertNotNull(item(grid, R.id.projectTitle, "Vendas Brasil"));
            assertNotNull(item(grid, R.id.projectTitle, "RH"));
            assertNotNull(NewProjetoDAO.getInstance().getProjetoById(13));
            // The merge also saves the new project's icon under pathProjetoImage, named by its id.
            assertTrue(new File(Utils.pathProjetoImage, "13").length() > 0);

            p11.put("displayName", "Vendas");
            // An empty stored password makes the new login fail. The error dialog shows, and the
            // local name stays "Vendas Brasil".
            setting("passTemp", "");
            pullDown(swipe);
            assertEquals(SweetAlertDialog.ERROR_TYPE, dialog().getAlertType());
            assertEquals(vp.getString(R.string.userPassIncorrect), dialog().getContentText());
            assertEquals("Vendas Brasil", NewProjetoDAO.getInstance().getProjetoById(11).getDisplayName());
        } finally {
            p11.put("displayName", "Vendas");
            server.store().list("projects").remove(2);
        }
    }

    // Issue 10, mobile access: ProjectSelection lists the projects; one not on mobile sends the request; one on mobile opens.
    @Test
    public void requestMobileAccess() throws Exception {
        launch("ana@example.com", "ana123");
        ProjectSelection ps = start(ProjectSelection.class, null);
        AdapterView<?> list = ps.findViewById(R.id.listProjects);
        assertEquals(2, list.getAdapter().getCount());
        View financeiro = item(list, R.id.nomeProject, "Financeiro");
        // Financeiro is not available on mobile, so its row offers "Solicitar".
        assertEquals("Acesso solicitado ao administrador", ((TextView) financeiro.findViewById(R.id.textData)).getText().toString());
        TextView btn = financeiro.findViewById(R.id.btnProject);
        assertEquals("Solicitar", btn.getText().toString());
        btn.performClick();
        waitFor(() -> dialog() != null && "Solicitação enviada!".equals(dialog().getTitleText()));
        // The request is stored once, for project 12 and user "2".
        assertEquals(1, server.store().list("mobileAccessRequests").size());
        assertEquals(12, server.store().list("mobileAccessRequests").get(0).path("project").asInt());
        assertEquals("2", server.store().list("mobileAccessRequests").get(0).path("userId").asText());

        ObjectNode p12 = server.store().byId("projects", 12);
        // users[1] is removed from project 12, so the server refuses the second request and the
        // count stays at 1. The user is restored in the finally block.
        ObjectNode ana = (ObjectNode) p12.withArray("users").remove(1);
        try {
            btn.performClick();
            waitFor(() -> "Erro ao enviar solicitação!".equals(dialog().getTitleText()));
        } finally {
            p12.withArray("users").add(ana);
        }
        assertEquals(1, server.store().list("mobileAccessRequests").size());

        View vendas = item(list, R.id.nomeProject, "Vendas");
        // Vendas is on mobile, so its button opens project 11 and finishes ProjectSelection.
        vendas.findViewById(R.id.btnProject).performClick();
        Intent i = next(ps);
        assertEquals(11, i.getIntExtra("id_projeto", 0));
        assertTrue(ps.isFinishing());
    }
}

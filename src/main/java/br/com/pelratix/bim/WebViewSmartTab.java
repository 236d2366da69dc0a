/*
 * An Android screen that shows either one analysis, KPI or map object, or every item of a
 * dashboard, as web-view snapshots. It shows them as swipeable tabs (viewMode 0) or as a vertical
 * RecyclerView list (viewMode 1). onCreate reads the intent and settings. For a dashboard it
 * starts two background tasks; when the items are ready they call showDashboard, which fills the
 * parallel per-item lists (paths, captions, source types, links, favorite flags) and then init.
 * init builds the snapshots and attaches the pager or list adapter, then wires the floating action
 * menu. Dashboard filters are drawn as chips by initFilters and buttonFilter, which register
 * per-filter label lists. The editors change those lists through helpers keyed by filter id, and
 * mountFilter turns the selections into a JSON plain-filter parameter and reloads every snapshot
 * with it.
 */
package br.com.pelratix.bim;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.ColorInt;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.pelratix.bim.API.analysis.NewAnalysis;
import br.com.pelratix.bim.API.analysis.NewAnalysisDAO;
import br.com.pelratix.bim.API.dashboard.DashBoardItem;
import br.com.pelratix.bim.API.dashboard.DefaultFilter;
import br.com.pelratix.bim.API.dashboard.Filter;
import br.com.pelratix.bim.API.dashboard.ItemLink;
import br.com.pelratix.bim.API.dashboard.NewDashBoardDAOT;
import br.com.pelratix.bim.API.dashboard.NewDashBoardT;
import br.com.pelratix.bim.API.kpi.NewKpi;
import br.com.pelratix.bim.API.kpi.NewKpiDAO;
import br.com.pelratix.bim.API.maps.NewMaps;
import br.com.pelratix.bim.API.maps.NewMapsDAO;
import br.com.pelratix.bim.API.profile.NewProfile;
import br.com.pelratix.bim.API.profile.NewProfileDAO;
import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.API.projeto.NewProjetoDAO;
import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.DAO.AnalysisDAO;
import br.com.pelratix.bim.DAO.DashBoardDAO;
import br.com.pelratix.bim.DAO.KpiDAO;
import br.com.pelratix.bim.Filter.DynamicPeriodicitiesUtil;
import br.com.pelratix.bim.Filter.FilterRequest;
import br.com.pelratix.bim.GridLayout.SimpleAdapter;
import br.com.pelratix.bim.autocomplete.SpinnerAdapterAutocomplete;
import br.com.pelratix.bim.model.Analysis;
import br.com.pelratix.bim.model.DashBoard;
import br.com.pelratix.bim.model.DashFilter;
import br.com.pelratix.bim.model.DashFilterMember;
import br.com.pelratix.bim.model.ItemObject;
import br.com.pelratix.bim.model.Kpi;
import br.com.pelratix.bim.model.Snapshot;
import br.com.pelratix.bim.paintroid.MainActivity;
import br.com.pelratix.bim.tutorial.Demo;
import br.com.pelratix.bim.utils.AsyncDashItems;
import br.com.pelratix.bim.utils.IconAdapter;
import br.com.pelratix.bim.utils.Utils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v13.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v13.FragmentPagerItems;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.GridHolder;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.OnCancelListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.thebluealliance.spectrum.SpectrumPalette;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the intent extras "id_projeto" (a numeric string) and "path". It may also get
 * "fromDashboard", "dashPath", "filter" and "plainFilter", which are passed on to snapshot
 * creation. A path containing ".dashboard" makes the screen a dashboard; any other path is treated
 * as a single object.
 */
public class WebViewSmartTab extends AppCompatActivity {

    /**
     * Holds one Snapshot per entry of paths, in the same order, so the pager's current item or
     * getPos() indexes it directly. init replaces it unless a filter is being reapplied, and
     * mountFilter swaps its contents for the filtered snapshots.
     */
    private List<Snapshot> snapshotList;
    /**
     * Captured in onCreateOptionsMenu; setVisibilityItemsMenu looks items up here, so it can only
     * run after the options menu has been created.
     */
    private Menu menu;
    private ViewPager viewPager;
    private SmartTabLayout viewPagerTab;
    private Toolbar toolbar;
    private Display display;
    private Point size;
    private Context context;
    /**
     * Size read once in onCreate; heightList is the row height handed to ViewPagerDashboardList
     * and is switched between the stored width and height on rotation.
     */
    private float widthScreen, heightScreen, heightList;
    private String http;
    /**
     * tema holds a color string that Color.parseColor reads for the toolbar, the tab strip and the
     * floating menu. modeNetwork "1" hides the connection banner, and "0" makes the filter bar
     * show the offline message.
     */
    private Setting tema, modeNetwork;
    private FragmentPagerItemAdapter fAdapter;
    private TextView txt_title;
    private FloatingActionMenu menu1;
    /**
     * dashPath is the dashboard path in dashboard mode and "" otherwise; fromDashboardPath is the
     * raw "dashPath" extra, passed through to snapshot creation.
     */
    private String dashPath, fromDashboardPath;
    /**
     * flagFilter is true while the filter bar is expanded. flagShowFilter is true from a chip
     * click until that editor closes, and it blocks btn_filter. bFilter is set after an Aplicar,
     * and isDashboard selects dashboard mode.
     */
    private boolean filterLoaded, fromDashboard, flagFilter, bFilter, isDashboard;
    /**
     * Favorite flag per entry of paths; the favorite floating button reads and flips the entry at
     * getPos().
     */
    private ArrayList<Boolean> sourcePathFavoritos;

    private NewProjetoDAO newProjetoDAO;
    /**
     * Static, so the project and the dashboard are shared by every instance of this activity;
     * opening another instance replaces them for all of them.
     */
    private static NewProjeto newProjeto;
    private NewProfileDAO newProfileDAO;
    private NewProfile newProfile;
    private static NewDashBoardT newDashBoardT;
    private NewDashBoardDAOT newDashBoardDAOT;

    /**
     * paths, captionDash and sourceTypeDash are parallel: index c of each describes the same
     * dashboard item. In single-object mode only paths (one entry) and sourcePathFavoritos are
     * filled.
     */
    private ArrayList<String> captionDash, paths, sourceTypeDash;
    /**
     * The links of each dashboard item, at the same index as paths; the links button reads the
     * entry of the current pager item.
     */
    private ArrayList<List<ItemLink>> listLinks;
    private ArrayList<ItemObject> listItemObject;
    /**
     * viewMode is 0 for tabs and 1 for the list; btn_sync copies it into syncViewMode before
     * downloading again.
     */
    private int viewMode, syncViewMode;
    /**
     * menuExpanded is true while the toolbar shows the expanded action items instead of the dots
     * button; the home button then collapses them instead of finishing.
     */
    private boolean flagShowFilter, menuExpanded = false;
    private RecyclerView mRecyclerView;
    private ViewPagerDashboardList mAdapter;
    /**
     * Spinner adapter, replaced each time addNormal or addBand builds a spinner.
     */
    private ArrayAdapter<String> adapter;
    /**
     * 1 while a chip's editor panel is open, 0 otherwise.
     */
    private int filterEditorOpen = 0;

    /**
     * Started on a new thread by checkPermission(0).
     */
    private Runnable shareCapture = new Runnable(){

        @Override
        public void run() {
            // Waits 150 ms on this worker thread before capturing. The share button's click
            // handler calls menu1.toggle(true) right after starting the thread, so that call is
            // made before the capture. The captured view is the WebView of the current pager item,
            // and true is passed to Utils.printScreenView, where marcador passes false.
            SystemClock.sleep(150);

            Utils.printScreenView(context, snapshotList.get(viewPager.getCurrentItem()).getWebView(), true);
        }
    };

    /**
     * Posted with runOnUiThread by checkPermission for any action other than 0.
     */
    private Runnable marcador = new Runnable(){

        @Override
        public void run() {
            // Because this runs on the UI thread, the 150 ms sleep blocks the UI for that time
            // before the capture with the false flag.
            SystemClock.sleep(150);

            Utils.printScreenView(context, snapshotList.get(viewPager.getCurrentItem()).getWebView(), false);

            snapshotList.get(viewPager.getCurrentItem()).getWebView().getDrawingCache();

            // Starts paintroid's MainActivity with no extras, after the current page has been
            // captured.
            Intent i = new Intent(context, MainActivity.class);
            startActivity(i);
        }
    };

    /**
     * Set by the editor of a non-time filter; updateCustomListFilterMember refreshes it after the
     * autocomplete moves a label.
     */
    private CustomListFilterMember customListFilterMember;
    /**
     * Chip registry: index k of allListFilter, allListDashFilter, listId and allFilter all belong
     * to the k-th chip built by buttonFilter. allListFilter[k] is the list of unselected labels,
     * with the placeholder "Selecione um filtro" at index 0, and allListDashFilter[k] is the list
     * of selected labels. Entries are only ever appended.
     */
    private ArrayList<ArrayList<String>> allListFilter = new ArrayList<>();
    private ArrayList<ArrayList<String>> allListDashFilter = new ArrayList<>();
    /**
     * External filter ids. The add and remove helpers act on every index whose id matches, and
     * mountFilter finds a chip with listId.indexOf.
     */
    private ArrayList<Integer> listId = new ArrayList<>();
    private ArrayList<DashFilter> allFilter = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarHide();
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        context = this;

        // Takes the display size once; the rotation check further down and onConfigurationChanged
        // reuse these values.
        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        size = new Point();
        display.getSize(size);

        Intent i = getIntent();
        // Integer.parseInt throws NumberFormatException on a null or non-numeric extra, so
        // "id_projeto" must be present and numeric.
        String id_projeto = i.getStringExtra("id_projeto");
        fromDashboard = i.getBooleanExtra("fromDashboard", false);
        fromDashboardPath = i.getStringExtra("dashPath");

        newProjetoDAO = NewProjetoDAO.getInstance();
        newProjeto = newProjetoDAO.getProjetoById(Integer.parseInt(id_projeto));

        newProfileDAO = NewProfileDAO.getInstance();
        newProfile = newProfileDAO.getProfile();

        snapshotList = new ArrayList<>();
        context = this;

        // Must not be null: it is tested with contains() and, in single-object mode, becomes
        // paths[0].
        String path = i.getStringExtra("path");

        SettingDAO settingDAO = SettingDAO.getInstance();
        tema = settingDAO.getSettingByKey("tema");
        modeNetwork = settingDAO.getSettingByKey("modeNetwork");
        http = settingDAO.getSettingByKey("serverUrl").getValue();

        isDashboard = false;
        // The Demo constant name picks the tab-strip layout: DISTRIBUTE_EVENLY for a single object
        // and ALWAYS_IN_CENTER for a dashboard. Demo.valueOf turns the name back into the constant
        // once the content view exists.
        String demoString = Demo.DISTRIBUTE_EVENLY.name();
        dashPath = "";
        // A path containing ".dashboard" switches to dashboard mode. The tab style changes, the
        // list view (view mode 1) is used and content loads asynchronously.
        if (path.contains(".dashboard")){
            demoString = Demo.ALWAYS_IN_CENTER.name();
            isDashboard = true;
            dashPath = path;
        }

        setContentView(R.layout.activity_web_view_smart_tab);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        // Color.parseColor throws IllegalArgumentException if the "tema" setting is not a color
        // string such as "#2C6AA0".
        toolbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(tema.getValue())));
        toolbar.setTitle("");

        RelativeLayout connectionStatusBanner = (RelativeLayout)findViewById(R.id.connectionStatusBanner);

        if (modeNetwork.getValue().equals("1")){
            connectionStatusBanner.setVisibility(View.GONE);
        }

        Demo demo = Demo.valueOf(demoString);

        ViewGroup tab = (ViewGroup) findViewById(R.id.tab);
        // The chosen Demo layout is inflated into the tab container, and demo.setup then
        // configures the SmartTabLayout found in it.
        tab.addView(LayoutInflater.from(this).inflate(demo.layoutResId, tab, false));
        tab.setBackgroundDrawable(new ColorDrawable(Color.parseColor(tema.getValue())));

        viewPager = (ViewPager)findViewById(R.id.viewpager);
        viewPagerTab = (SmartTabLayout)findViewById(R.id.viewpagertab);
        demo.setup(viewPagerTab);

        // Lists are created empty here. A single object adds its one path below, and a dashboard
        // fills them later in showDashboard.
        paths = new ArrayList<>();
        sourceTypeDash = new ArrayList<>();
        listLinks = new ArrayList<>();
        sourcePathFavoritos = new ArrayList<>();

        AnalysisDAO adao = AnalysisDAO.getInstance();
        KpiDAO kdao = KpiDAO.getInstance(getContextView());
        NewMapsDAO nmdao = NewMapsDAO.getInstance();

        captionDash = new ArrayList<>();
        if (isDashboard){
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)toolbar.getLayoutParams();
            toolbar.setLayoutParams(layoutParams);

            try {
                // AsyncDashItems loads the dashboard items. AsyncStatusItemDashboard polls it and,
                // when it ends, reloads the dashboard and calls showDashboard. Both tasks use
                // THREAD_POOL_EXECUTOR so they run in parallel; on AsyncTask's default serial
                // executor the polling task would start only after the loader had finished.
                newDashBoardDAOT = NewDashBoardDAOT.getInstance(); newDashBoardT = newDashBoardDAOT.getDashBoardByPath(dashPath);
                AsyncDashItems asyncDashItems = new AsyncDashItems(context, newProjeto, newDashBoardT.getPath());
                asyncDashItems.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                AsyncStatusItemDashboard asyncStatusItemDashboard = new AsyncStatusItemDashboard(asyncDashItems, newDashBoardT.getPath());
                asyncStatusItemDashboard.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            catch (Exception e){
                e.printStackTrace();
            }
            // Filters are set up while the items are still loading; the chips only need the
            // dashboard's filter ids and defaults.
            initFilters(newDashBoardT);
        }
        else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)toolbar.getLayoutParams();
            toolbar.setLayoutParams(layoutParams);

            // A single object gets its favorite flag from the DAO that matches its extension. A
            // path with none of ".analysis", ".kpi" or ".newmap" adds no flag, and the favorite
            // button then shows the outline star.
            paths.add(path);
            if (path.contains(".analysis")){
                Analysis analysis = adao.getAnalysisByPath(path);
                sourcePathFavoritos.add(analysis.isFavorite());
            }
            else if (path.contains(".kpi")){
                Kpi kpi = kdao.getKpiByPath(path);
                sourcePathFavoritos.add(kpi.isFavorite());
            }
            else if (path.contains(".newmap")){
                NewMaps newMaps = nmdao.getMapsByPath(path);
                sourcePathFavoritos.add(newMaps.isFavorite());
            }
        }

        LinearLayout linearFilter = (LinearLayout)findViewById(R.id.linearFilter);
        // The filter bar starts collapsed at height 0; btn_filter expands it to 45 dp.
        linearFilter.getLayoutParams().height = 0;
        linearFilter.requestLayout();

        setSupportActionBar(toolbar);
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        menu1 = (FloatingActionMenu)findViewById(R.id.menu1);
        // Both orientations store the same values: heightScreen and widthScreen are the size at
        // creation, and heightList starts as the full height.
        if (display.getRotation()==Surface.ROTATION_90 || display.getRotation()==Surface.ROTATION_270){
            heightScreen = size.y;
            widthScreen = size.x;
            heightList = size.y;
        }
        else{
            heightScreen = size.y;
            widthScreen = size.x;
            heightList = size.y;
        }

        // A single object builds its pager at once in tab mode (view mode 0).
        if (!isDashboard){
            viewMode = 0;
            init(false);
        }
        else{
            viewMode = 1;
        }
    }

    private void showDashboard() throws JSONException {
        // Sorting by DashBoardItem's own ordering fixes the order of every parallel list, and so
        // of the tabs and rows.
        List<DashBoardItem> dashBoardItemList = newDashBoardT.getDashBoardItemsList();
        Collections.sort(dashBoardItemList);
        NewAnalysisDAO newAnalysisDAO = NewAnalysisDAO.getInstance();
        NewKpiDAO newKpiDAO = NewKpiDAO.getInstance();
        NewMapsDAO newMapsDAO = NewMapsDAO.getInstance();
        // Only ".analysis", ".kpi" and ".newmap" items are kept. Each kept item appends, in order,
        // a caption, a favorite flag, its links, its path and its source type, so index c stays
        // aligned across the five lists. Example: sorted items a.analysis, b.txt, c.kpi give paths
        // [a.analysis, c.kpi].
        for (DashBoardItem dashBoardItem:dashBoardItemList){
            try {
                if (!(dashBoardItem.getSourcePath().contains(".analysis") || dashBoardItem.getSourcePath().contains(".kpi"))){
                    if (dashBoardItem.getSourcePath().contains(".newmap")){
                        NewMaps newMaps = newMapsDAO.getMapsByPath(dashBoardItem.getSourcePath());
                        captionDash.add(newMaps.getTitle());
                        sourcePathFavoritos.add(newMaps.isFavorite());
                        List<ItemLink> itemLinks = dashBoardItem.getItemLinks();
                        listLinks.add(itemLinks);
                        paths.add(dashBoardItem.getSourcePath());
                        sourceTypeDash.add(dashBoardItem.getSourceType());
                    }
                } else{
                    // The title lookup comes before any append, so a missing record throws into
                    // the catch and the item is skipped with every list unchanged.
                    if (dashBoardItem.getSourcePath().contains(".analysis")){
                        NewAnalysis newAnalysis = newAnalysisDAO.getAnalysisByPath(dashBoardItem.getSourcePath());
                        captionDash.add(newAnalysis.getTitle());
                        sourcePathFavoritos.add(newAnalysis.isFavorite());
                    }
                    else {
                        NewKpi newKpi = newKpiDAO.getKpiByPath(dashBoardItem.getSourcePath());
                        captionDash.add(newKpi.getName());
                        sourcePathFavoritos.add(newKpi.isFavorite());
                    }
                    List<ItemLink> itemLinks = dashBoardItem.getItemLinks();
                    listLinks.add(itemLinks);
                    paths.add(dashBoardItem.getSourcePath());
                    sourceTypeDash.add(dashBoardItem.getSourceType());
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        // init runs only after the lists are filled. In dashboard mode onCreate leaves viewMode at 1 and
        // defers init to this point.
        init(false);
        // The title is set after init has rebuilt the content.
        txt_title = (TextView)findViewById(R.id.txt_title);
        txt_title.setText(newDashBoardT.getTitle());
    }

    private void setActionBarHide(){
        try {
            // Below API 16 the window's fullscreen flag is used. Otherwise the fullscreen system
            // UI flag is set and the framework action bar is hidden.
            if (Build.VERSION.SDK_INT < 16) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                View decorView = getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
                decorView.setSystemUiVisibility(uiOptions);
                // The UI flag is already set before getActionBar() is called, so it stays applied
                // even if hiding the action bar throws into the empty catch.
                ActionBar actionBar = getActionBar();
                actionBar.hide();
            }
        }
        catch (Exception e){

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setActionBarHide();

        // A filter counts as active when the first snapshot's filter is non-empty; mountFilter
        // sets it to "filter". init then keeps the selection and applies it again.
        boolean existFilter = false;
        if (snapshotList.size() > 0){
            if (!snapshotList.get(0).getFilter().equals("")){
                existFilter = true;
            }
        }

        // heightList takes the width stored at creation in landscape and the stored height
        // otherwise. Those values come from the orientation at creation, not from the new
        // configuration.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            heightList = widthScreen;
        }
        else{
            heightList = heightScreen;
        }

        init(existFilter);
    }

    private Context getContextView(){
        return this;
    }

    /**
     * Rebuilds the content for the current viewMode: 0 is tabs with a pager, 1 is a vertical list. With
     * existFilter the current snapshots are kept and the filter is applied again.
     */
    public void init(boolean existFilter){

        try {
            // An empty pager adapter is installed first, so the old fragments are detached before
            // new pages are built.
            com.ogaclejapan.smarttablayout.utils.v13.FragmentPagerItems pages = new com.ogaclejapan.smarttablayout.utils.v13.FragmentPagerItems(this);
            com.ogaclejapan.smarttablayout.utils.v13.FragmentPagerItemAdapter adapter = new com.ogaclejapan.smarttablayout.utils.v13.FragmentPagerItemAdapter(getFragmentManager(), pages);
            viewPager.setAdapter(adapter);
            viewPagerTab.setViewPager(viewPager);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        try {
            // Empties the list adapter before the list is rebuilt.
            if (mAdapter != null){
                mAdapter.removeAllItems();
                mAdapter.notifyDataSetChanged();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        AnalysisDAO analysisDAO = AnalysisDAO.getInstance();
        KpiDAO kpiDAO = KpiDAO.getInstance(this);
        NewMapsDAO nmapDAO = NewMapsDAO.getInstance();
        NewKpiDAO newKpiDAO = NewKpiDAO.getInstance();

        Intent i = getIntent();
        // Filter extras from the launching intent. A missing "plainFilter" becomes "" so snapshot
        // creation never gets null.
        boolean filter = i.getBooleanExtra("filter", false);
        i.getBooleanExtra("card", false);
        String plainFilter = i.getStringExtra("plainFilter");
        if (plainFilter == null){
            plainFilter = "";
        }

        float initialScale = Utils.getInitialScale(context);

        // Without a filter the snapshots are recreated. With one, the list is kept for
        // mountFilter, except in tab mode, which rebuilds it just below either way.
        if (!existFilter){
            snapshotList = new ArrayList<>();
        }
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_dashboard_list_item);

        // Tab mode shows the tab strip and the floating menu and hides the RecyclerView.
        if (viewMode == 0){
            ViewGroup tab = (ViewGroup) findViewById(R.id.tab);
            tab.setVisibility(View.VISIBLE);
            menu1.setVisibility(View.VISIBLE);
            if (paths.get(0).contains(".newmap")) {
                RelativeLayout.LayoutParams layoutParams = (
                        RelativeLayout.LayoutParams) menu1.getLayoutParams();
            }
            mRecyclerView.setVisibility(View.GONE);
            mRecyclerView.setBackgroundColor(getResources().getColor(R.color.white));
            viewPager.setBackgroundColor(getResources().getColor(R.color.white));

            txt_title = (TextView)findViewById(R.id.txt_title);
            // snapshotList is rebuilt here even when a filter exists; mountFilter then sets the
            // filter on these new snapshots. The fourth argument is false here and true in list
            // mode.
            snapshotList = Utils.getSnapshotList(context, paths, filter, false, plainFilter, initialScale, dashPath, fromDashboardPath, fromDashboard, isDashboard, sourceTypeDash);
            FragmentPagerItems pages = Utils.getFragmentPagerItems(context, snapshotList, isDashboard, newProjeto, newDashBoardT);

            // A dashboard takes its title from DashBoardDAO. A single object takes it from the DAO
            // matching the extension of paths[0]: title for analyses, name for KPIs, caption for
            // maps.
            if (isDashboard){
                DashBoardDAO dashBoardDAO = DashBoardDAO.getInstance(this);
                DashBoard dashBoard = dashBoardDAO.getDashBoardByPath(dashPath);
                txt_title.setText(dashBoard.getTitle());
            }
            else{
                if (paths.size() > 0) {
                    if (paths.get(0).contains(".analysis")) {
                        Analysis analysis = analysisDAO.getAnalysisByPath(paths.get(0));
                        txt_title.setText(analysis.getTitle());
                    } else if (paths.get(0).contains(".kpi")) {
                        NewKpi kpi = newKpiDAO.getKpiByPath(paths.get(0));
                        txt_title.setText(kpi.getName());
                    } else if (paths.get(0).contains(".newmap")) {
                        NewMaps newMaps = nmapDAO.getMapsByPath(paths.get(0));
                        txt_title.setText(newMaps.getCaption());
                    }
                }

                txt_title.setTextSize(16);
            }

            if (!existFilter){
                fAdapter = new com.ogaclejapan.smarttablayout.utils.v13.FragmentPagerItemAdapter(getFragmentManager(), pages);
                try {
                    viewPager.setAdapter(fAdapter);
                    viewPagerTab.setViewPager(viewPager);
                    // The offscreen limit equals the number of snapshots, so ViewPager keeps that
                    // many pages on each side of the current one. Example: five items give a limit
                    // of 5, and every page stays loaded while swiping.
                    viewPager.setOffscreenPageLimit(snapshotList.size());
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
            else{
                // With a filter the pager adapter is left to mountFilter, which installs it once
                // the filtered snapshots are ready.
                mountFilter();
            }
        }
        else if (viewMode == 1){
            ViewGroup tab = (ViewGroup) findViewById(R.id.tab);
            tab.setVisibility(View.GONE);
            menu1.setVisibility(View.GONE);

            mRecyclerView.setVisibility(View.VISIBLE);
            mRecyclerView.setBackgroundColor(getResources().getColor(R.color.neutralColor));
            viewPager.setBackgroundColor(getResources().getColor(R.color.neutralColor));
            // bringToFront draws the RecyclerView above the ViewPager, which shares its parent.
            mRecyclerView.bringToFront();
            mRecyclerView.setHasFixedSize(true);

            //layout manager
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(mLayoutManager);

            //get the data
            listItemObject = new ArrayList<>();

            // Builds one ItemObject per path. It reads captionDash, sourceTypeDash and
            // newDashBoardT at index c, so list mode needs the lists that showDashboard fills.
            for (int c = 0; c < paths.size(); c++){
                ItemObject itemObject = new ItemObject();
                String path = paths.get(c);
                itemObject.setIcon(path);
                // The file name is the last "/" segment. Example: "/proj/vendas.analysis" gives
                // "vendas.analysis".
                String[] pathParts = path.split("/");
                String nomeArquivo = pathParts[pathParts.length - 1];

                // The description is "fromDashboard" plus the dashboard path with every "/"
                // removed, with "grafico" appended when the item's source type is "image".
                // Example: "/a/b" with type "image" gives "fromDashboarda" followed by "bgrafico".
                String description = "fromDashboard"+newDashBoardT.getPath().replaceAll("/", "");
                if (sourceTypeDash.get(c).equals("image")){
                    description += "grafico";
                }

                itemObject.setTitle(captionDash.get(c));
                itemObject.setPath(nomeArquivo);
                itemObject.setDescription(description);
                if (nomeArquivo.contains(".analysis")){
                    Analysis analysis = analysisDAO.getAnalysisByPath(path);
                    // An analysis missing from the local DAO, or one with no sync data, is shown
                    // with "0" for both sync fields.
                    if (analysis == null || analysis.getDataSync() == null){
                        itemObject.setDataSync("0");
                        itemObject.setLastDataUpdate("0");
                    }
                    else{
                        itemObject.setDataSync(analysis.getDataSync());
                        itemObject.setLastDataUpdate(analysis.getLastDataUpdate());
                    }
                }
                else if (nomeArquivo.contains(".kpi")){
                    Kpi kpi = kpiDAO.getKpiByPath(path);
                    itemObject.setDataSync(kpi.getDataSync());
                    itemObject.setLastDataUpdate(kpi.getLastDataUpdate());
                }
                else if (nomeArquivo.contains(".newmap")){
                    NewMaps newMaps = nmapDAO.getMapsByPath(path);
                    itemObject.setDataSync(String.valueOf(newMaps.getDataSync()));
                    itemObject.setLastDataUpdate(String.valueOf(newMaps.getLastDataUpdate()));
                }
                listItemObject.add(itemObject);
            }

            if (!existFilter){
                snapshotList = Utils.getSnapshotList(context, paths, filter, true, plainFilter, initialScale, dashPath, fromDashboardPath, fromDashboard, isDashboard, sourceTypeDash);

                //recyclerView object
                mAdapter = new ViewPagerDashboardList((Activity) getContextView(), listItemObject, paths, sourceTypeDash, newDashBoardT, newProjeto, false, "", heightList, listLinks, snapshotList, modeNetwork);

                //set the adapter object to the Recyclerview
                mRecyclerView.setItemViewCacheSize(listItemObject.size());
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }
            else{
                mountFilter();
            }

        }
        // Runs on every rebuild, so the floating buttons always act on the current snapshotList.
        menuCreateOptions();
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_webview_smarttab, menu);
        this.menu = menu;

        // For a dashboard the star follows the favorite flag of the DashBoardDAO record, and the
        // filter button is hidden when the dashboard has no filters. For a single object the dots
        // button is hidden.
        if (isDashboard){
            MenuItem btn_dots = menu.findItem(R.id.btn_dots);
            btn_dots.setVisible(true);
            DashBoardDAO dashBoardDAO = DashBoardDAO.getInstance(context);
            DashBoard dashBoard = dashBoardDAO.getDashBoardByPath(newDashBoardT.getPath());
            MenuItem btn_fav = menu.findItem(R.id.btn_fav);
            if (dashBoard.isFavorite()){
                btn_fav.setIcon(R.drawable.ic_star_in_24dp);
            }
            else{
                btn_fav.setIcon(R.drawable.ic_star_out_24dp);
            }
            if (!dashBoard.isFilter()){
                MenuItem btn_filter = menu.findItem(R.id.btn_filter);
                btn_filter.setVisible(false);
            }
        }
        else{
            MenuItem btn_dots = menu.findItem(R.id.btn_dots);
            btn_dots.setVisible(false);
        }

        return true;
    }

    /**
     * true shows the five action items and hides the dots button and the title; false does the
     * reverse. txt_title must already be set by init or showDashboard.
     */
    private void setVisibilityItemsMenu(boolean b){

        MenuItem btn_sync = menu.findItem(R.id.btn_sync);
        btn_sync.setVisible(b);

        MenuItem btn_filter = menu.findItem(R.id.btn_filter);
        btn_filter.setVisible(b);

        MenuItem btn_widget = menu.findItem(R.id.btn_widget);
        btn_widget.setVisible(b);

        MenuItem btn_fav = menu.findItem(R.id.btn_fav);
        btn_fav.setVisible(b);

        MenuItem btn_type = menu.findItem(R.id.btn_type);
        btn_type.setVisible(b);

        MenuItem btn_dots = menu.findItem(R.id.btn_dots);
        btn_dots.setVisible(!b);

        menuExpanded = b;

        if (b){
            txt_title.setVisibility(View.GONE);
        }
        else{
            txt_title.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity only when the action items are collapsed; otherwise it
        // collapses them. The switch below still runs and reaches its default branch.
        if (item.getItemId() == android.R.id.home) {
            if (!menuExpanded){
                finish();
            }
            else{
                setVisibilityItemsMenu(false);
            }
        }

        switch(item.getItemId()) {
            case R.id.btn_dots:
                setVisibilityItemsMenu(true);
                break;
            case R.id.btn_fav:
                // The current state is read from DashBoardDAO. The server is told DELETE or POST
                // through EnviaFavorito on the thread pool, and only the in-memory newDashBoardT
                // flag is flipped here.
                DashBoardDAO dashBoardDAO = DashBoardDAO.getInstance(context);
                DashBoard dashBoard = dashBoardDAO.getDashBoardByPath(newDashBoardT.getPath());
                if (dashBoard.isFavorite()) {
                    item.setIcon(R.drawable.ic_star_out_24dp);
                    EnviaFavorito ef =
                            new EnviaFavorito(context, newProfile.getId_externo(), newDashBoardT.getPath(), "DELETE", newProjeto.getId_externo(), 0);
                    ef.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    newDashBoardT.setFavorite(false);
                } else {
                    item.setIcon(R.drawable.ic_star_in_24dp);
                    EnviaFavorito ef =
                            new EnviaFavorito(context, newProfile.getId_externo(), newDashBoardT.getPath(), "POST", newProjeto.getId_externo(), 0);
                    ef.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    newDashBoardT.setFavorite(true);
                }
                break;
            case R.id.btn_filter:
                LinearLayout linearFilter = (LinearLayout)findViewById(R.id.linearFilter);
                // Ignored while a chip editor is open. Otherwise it toggles the bar between height
                // 0 and 45 dp.
                if (!flagShowFilter){
                    if (flagFilter){
                        linearFilter.getLayoutParams().height = 0;
                        linearFilter.requestLayout();
                        flagFilter = false;
                    }
                    else {
                        linearFilter.getLayoutParams().height = (int) Utils.convertDpToPixel(45, getContextView());
                        linearFilter.requestLayout();
                        // Offline, or with modeNetwork "0", the chips are removed and replaced by
                        // a message and a sync-icon button. That button collapses the bar and
                        // empties it, so the chips return only when initFilters runs again.
                        if (!Utils.isOnline(getContextView()) || modeNetwork == null || modeNetwork.getValue().equals("0")){
                            linearFilter.removeAllViews();
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            layoutParams.setMargins(6, 6, 6, 6);
                            TextView textView = new TextView(getContextView());
                            textView.setText("Filtro n\u00e3o dispon\u00edvel em modo offline");
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                            textView.setTextColor(getResources().getColor(R.color.black));
                            textView.setLayoutParams(layoutParams);
                            textView.setGravity(Gravity.CENTER_VERTICAL);
                            linearFilter.addView(textView);

                            float r = Utils.convertDpToPixel(8, getContextView());
                            GradientDrawable gradientDrawable = Utils.getGradientDrawable(tema.getValue(), r, r, r, r, r, r, r, r);
                            ImageButton button = new ImageButton(getContextView());
                            button.setBackgroundColor(getResources().getColor(R.color.tema2));
                            button.setImageResource(android.R.drawable.ic_popup_sync);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    linearFilter.getLayoutParams().height = 0;
                                    linearFilter.removeAllViews();
                                    flagFilter = false;
                                }
                            });
                            button.setLayoutParams(layoutParams);
                            button.setBackgroundDrawable(gradientDrawable);

                            linearFilter.addView(button);
                        }

                        flagFilter = true;
                    }
                }
                break;
            case R.id.btn_sync:
                // Collapses the filter bar, removes the chips and any open editor, and resets the
                // editor flags before every snapshot is downloaded again.
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearFilter);
                linearLayout.getLayoutParams().height = 0;
                linearLayout.removeAllViews();
                flagFilter = false;
                LinearLayout linearFilterMembers = (LinearLayout) findViewById(R.id.linearFilterMembers);
                linearFilterMembers.removeAllViews();
                if (flagShowFilter){
                    flagShowFilter = false;
                    filterEditorOpen = 0;
                }

                syncViewMode = viewMode;

                // Each snapshot is downloaded again with the same arguments the update button
                // uses.
                for (Snapshot snapshot : snapshotList) {
                    Utils.downloadObject(context, snapshot, false, true, isDashboard, newDashBoardT, newProjeto);
                }
                break;
            case R.id.btn_type:
                boolean existFilter1 = false;
                // Reads snapshotList.get(0), so at least one snapshot must exist. The current
                // filter is carried into the other mode, and the icon is set to represent the mode
                // that the next press will switch to.
                if (!snapshotList.get(0).getFilter().equals("")){
                    existFilter1 = true;
                }
                if (viewMode == 1){
                    viewMode = 0;
                    init(existFilter1);
                    item.setIcon(R.drawable.ic_view_headline);
                }
                else {
                    if (viewMode == 0){
                        viewMode = 1;
                        init(existFilter1);
                        item.setIcon(R.drawable.ic_view_column);
                    }
                }
                break;
            case R.id.btn_widget:
                createShortcut();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void menuCreateOptions() {
        // Four known theme colors get a darker shade for the menu button's normal state. Any other
        // theme value leaves the library default, while the pressed state always uses the theme
        // color.
        switch (tema.getValue()) {
            case "#D15B47":
                menu1.setMenuButtonColorNormal(Color.parseColor("#b8432e"));
                break;
            case "#2C6AA0":
                menu1.setMenuButtonColorNormal(Color.parseColor("#214f78"));
                break;
            case "#393939":
                menu1.setMenuButtonColorNormal(Color.parseColor("#1f1f1f"));
                break;
            case "#4DB748":
                menu1.setMenuButtonColorNormal(Color.parseColor("#3e9339"));
                break;
        }

        menu1.setMenuButtonColorPressed(Color.parseColor(tema.getValue()));
        menu1.setIconAnimated(false);

        try {
            FloatingActionButton fabDebug = (FloatingActionButton) findViewById(R.id.fab_debug);
            // The debug button is kept for one specific profile email only and removed from the
            // menu for every other profile. Its click copies the URL of the snapshot at getPos()
            // to the clipboard and shows it in a toast.
            if (newProfile.getEmail().equals("developer@company.example")) {
                fabDebug.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("label", snapshotList.get(getPos()).getUrl());
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(context , "Copiado para \u00e1rea de transfer\u00eancia: " + snapshotList.get(getPos()).getUrl(), Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                menu1.removeMenuButton(fabDebug);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        final FloatingActionButton fabInformation = (FloatingActionButton)findViewById(R.id.fab_information);
        fabInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SweetAlertDialog.OnSweetClickListener ok = new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                };
                // The info dialog is built by Utils.mountInfoObject from the path and the snapshot
                // at getPos().
                Utils.showDialogInfoOk(context, "Informações", Utils.mountInfoObject(context, paths.get(getPos()), snapshotList.get(getPos())), ok, "Fechar");
                menu1.toggle(true);
            }
        });

        final FloatingActionButton fabUpdate = (FloatingActionButton)findViewById(R.id.fab_update);
        fabUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu1.toggle(true);
                // Downloads only the current pager item's snapshot again.
                Snapshot snapshot = snapshotList.get(viewPager.getCurrentItem());
                snapshot.setWebView(snapshot.getWebView());
                Utils.downloadObject(context, snapshot, false, true, isDashboard, newDashBoardT, newProjeto);
            }
        });

        try {
            FloatingActionButton fabWidget = (FloatingActionButton) findViewById(R.id.fab_widget);
            fabWidget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menu1.toggle(true);
                    createShortcut();
                }
            });
            // A dashboard gets no widget button in the floating menu; it can use btn_widget from
            // the toolbar.
            if (isDashboard){
                menu1.removeMenuButton(fabWidget);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        try {
            FloatingActionButton fabLinks = (FloatingActionButton) findViewById(R.id.fab_links);
            fabLinks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Holder holder = new GridHolder(1);
                    // Lists the links of the current pager item. A tapped link opens with the
                    // dashboard path, whether the current snapshot is filtered, and its
                    // plainFilter, so the linked object opens with the same filter.
                    final ArrayList<ItemObject> list = Utils.parselistObject(context, listLinks.get(viewPager.getCurrentItem()), true);
                    final SimpleAdapter adapter = new SimpleAdapter(context, list);
                    OnItemClickListener onItemClickListener = new OnItemClickListener() {
                        @Override
                        public void onItemClick(DialogPlus dialogPlus, Object o, View view, int i) {
                            Snapshot snapshot = snapshotList.get(viewPager.getCurrentItem());
                            Utils.showItem(context, list.get(i).getPath(), newProjeto, newProfile, true, newDashBoardT.getPath(), snapshot.getFilter().length() > 0, false, snapshot.getPlainFilter());
                        }
                    };
                    OnDismissListener onDismissListener = new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogPlus dialogPlus) {

                        }
                    };
                    OnCancelListener onCancelListener = new OnCancelListener() {
                        @Override
                        public void onCancel(DialogPlus dialogPlus) {

                        }
                    };
                    Utils.showOnlyContentDialog(context, holder, Gravity.CENTER, adapter, onItemClickListener, onDismissListener, onCancelListener, false);
                    menu1.toggle(true);
                }
            });
            // The links button is removed for a single object, which has no listLinks entry.
            if (!isDashboard){
                menu1.removeMenuButton(fabLinks);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        final FloatingActionButton fabComment = (FloatingActionButton)findViewById(R.id.fab_comment);
        fabComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showViewComments(context, paths.get(getPos()), newProjeto, true);
                menu1.toggle(true);
            }
        });

        final FloatingActionButton fabShare = (FloatingActionButton)findViewById(R.id.fab_share);
        fabShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermission(0);
                menu1.toggle(true);
            }
        });

        final FloatingActionButton fabFavorite = (FloatingActionButton)findViewById(R.id.fab_favorite);
        fabFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag at getPos(): DELETE when it was a favorite, POST otherwise. It
                // then swaps the star icon and stores the new flag.
                if (sourcePathFavoritos.get(getPos())){
                    enviaFavorito(newProfile.getId_externo(), paths.get(getPos()), newProjeto.getId_externo(),"DELETE");
                    fabFavorite.setImageResource(R.drawable.ic_star_outline);
                    sourcePathFavoritos.set(getPos(), false);
                }
                else{
                    enviaFavorito(newProfile.getId_externo(), paths.get(getPos()), newProjeto.getId_externo(),"POST");
                    fabFavorite.setImageResource(R.drawable.ic_star);
                    sourcePathFavoritos.set(getPos(), true);
                }
                menu1.toggle(true);
            }
        });

        // The initial star follows the flag at getPos(); with no flag recorded it shows the
        // outline.
        if (sourcePathFavoritos.size() > 0){
            if (sourcePathFavoritos.get(getPos())){
                fabFavorite.setImageResource(R.drawable.ic_star);
            }
            else{
                fabFavorite.setImageResource(R.drawable.ic_star_outline);
            }
        }
        else{
            fabFavorite.setImageResource(R.drawable.ic_star_outline);
        }

        final FloatingActionButton fabMarc = (FloatingActionButton)findViewById(R.id.fab_marc);
        fabMarc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPermission(1);
                menu1.toggle(true);
            }
        });
    }

    private void createShortcut() {
        SweetAlertDialog.OnSweetClickListener voltar = new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        };

        final List<IconicsDrawable> iconicsDrawables = new ArrayList<>();
        // One 40 dp drawable per FontAwesome icon fills the icon grid; the first entry of
        // R.array.colors is the starting color, so that array must not be empty.
        List<FontAwesome.Icon> list = Arrays.asList(FontAwesome.Icon.values());
        for (FontAwesome.Icon icon : list) {
            IconicsDrawable iconicsDrawable = new IconicsDrawable(context, icon).sizeDp(40);
            iconicsDrawables.add(iconicsDrawable);
        }

        int[] colors = getResources().getIntArray(R.array.colors);

        final IconAdapter iconAdapter = new IconAdapter(context, iconicsDrawables, colors[0]);

        SweetAlertDialog.OnSweetClickListener ok = new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // -1 means no icon is chosen; an empty name is refused too (a shortcut needs a label).
                // The dialog then stays open and no shortcut is added.
                if (iconAdapter.getSelectedPosition() != -1 && sweetAlertDialog.getEditText().length() > 0) {
                    sweetAlertDialog.dismiss();
                    // The shortcut is given this activity's own intent, so it reopens the same
                    // object with the same extras. The chosen icon is turned into a bitmap.
                    Utils.addShortcut(context, sweetAlertDialog.getEditText().getText().toString(), getIntent(), iconicsDrawables.get(iconAdapter.getSelectedPosition()).toBitmap());
                    Utils.showDialogOK(context, "Widget adicionado com sucesso");
                }
            }
        };

        SweetAlertDialog sweetAlertDialog = Utils.showDialogWarnig(context, "Widget",
                "Deseja adicionar um widget(atalho) para esse objeto na tela inicial do seu android?",
                "Voltar", "Sim", voltar, ok, null, null, true, false, true, true);

        GridView gridView = sweetAlertDialog.getmGridView();
        // Single choice: each tap stores the position in the adapter and redraws, so exactly one
        // icon is marked.
        gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        gridView.setAdapter(iconAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                iconAdapter.setSelectedPosition(position);
                iconAdapter.notifyDataSetInvalidated();
                iconAdapter.notifyDataSetChanged();
            }
        });

        SpectrumPalette spectrumPalette = sweetAlertDialog.getmSpectrumPalette();
        spectrumPalette.setColors(colors);
        spectrumPalette.setFixedColumnCount(1);
        spectrumPalette.setSelectedColor(colors[0]);
        // A chosen palette color is passed to the icon adapter and the grid redrawn.
        spectrumPalette.setOnColorSelectedListener(new SpectrumPalette.OnColorSelectedListener() {
            @Override
            public void onColorSelected(@ColorInt int colorInt) {
                iconAdapter.setSelectedColor(colorInt);
                iconAdapter.notifyDataSetChanged();
            }
        });

        // Applies the fullscreen flags again once the dialog is shown.
        setActionBarHide();
    }

    /**
     * An action of 0 captures and shares on a background thread;
     * anything else runs marcador on the UI thread.
     */
    public void checkPermission(int action){
        if(Build.VERSION.SDK_INT>=23){
            // From API 23 both storage permissions must already be granted. Otherwise they are
            // requested with code 1 and the action does not run; the user has to tap again after
            // granting.
            int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            int permissionCheckRead = ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            if(permissionCheck==PackageManager.PERMISSION_GRANTED&&permissionCheckRead==PackageManager.PERMISSION_GRANTED){
                if (action == 0){
                    new Thread(shareCapture).start();
                }
                else{
                    runOnUiThread(marcador);
                }
            }else{
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE},
                        1);
            }

        }else{
            // Below API 23 the permissions are granted at install time, so the action runs at
            // once.
            if (action == 0){
                new Thread(shareCapture).start();
            }
            else{
                runOnUiThread(marcador);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 1:
                // Only the first result, the write permission, is checked. A grant shows a
                // confirmation, but the share or mark action that triggered the request is not run
                // again.
                if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                    Utils.showDialogOK(context, "Permissões OK");
                }
                break;
        }
    }

    /**
     * Index of the object the floating buttons act on: the current pager item in dashboard mode,
     * and 0 for a single object, whose only entry is at 0.
     */
    private int getPos(){
        int pos;
        if (isDashboard){
            pos = viewPager.getCurrentItem();
        }
        else{
            pos = 0;
        }
        return pos;
    }

    public void viewLinks(Snapshot snapshot){
        Intent intent = new Intent(this, ViewLinks.class);
        intent.putExtra("path", dashPath);
        intent.putExtra("pathDashBoardItem", snapshot.getPath());
        intent.putExtra("id_projeto", String.valueOf(newProjeto.getId_externo()));
        // The "filter" extra is true when the snapshot has a non-empty filter, and its plainFilter
        // is passed with it so the links screen keeps the same selection.
        intent.putExtra("filter", snapshot.getFilter().length()>0 ? true:false);
        intent.putExtra("plainFilter", snapshot.getPlainFilter());
        getContextView().startActivity(intent);
    }

    public void enviaFavorito(int userId, String path, int projectId, String metodo) {
        // execute() runs on AsyncTask's serial executor, unlike the toolbar star, which uses the
        // thread pool.
        EnviaFavorito ef = new EnviaFavorito(this, userId, path, metodo, projectId, 0);
        ef.execute();
    }

    private void initFilters(NewDashBoardT newDashBoardT){
        // Only a dashboard with filters gets chips. The bar is emptied first, so calling this
        // again does not add a second row of chips.
        if (newDashBoardT.isFilter()){
            LinearLayout linearFilter = (LinearLayout)findViewById(R.id.linearFilter);
            linearFilter.removeAllViews();

            try {
                // Labels of the dynamic periods; a default member found here marks its filter as
                // dynamic.
                List<DashFilterMember> dynamicFilters = DynamicPeriodicitiesUtil.getDynamicDashFilter().getDashFilterMembers();
                final ArrayList<String> dynamicLabels = new ArrayList<>();
                for (DashFilterMember dashFilterMember:dynamicFilters){
                    dynamicLabels.add(dashFilterMember.getLabel());
                }

                // listFilterAll holds every filter id to fetch, listFixed the ids flagged as
                // fixed, and listDefaultFilters the ids in the dashboard's default selection, in
                // the same order as filters.
                List<Integer> listFilterAll = newDashBoardT.getFiltersList();
                List<Integer> listFixed = newDashBoardT.getFixedFiltersList();
                DefaultFilter defaultFilter = newDashBoardT.getDefaultFilter();
                final List<Filter> filters = defaultFilter.getFilters();
                final ArrayList<Integer> listDefaultFilters = new ArrayList<>();
                for (Filter filter:filters){
                    listDefaultFilters.add(filter.getFilter());
                }
                SweetAlertDialog sweetAlertDialog = Utils.showDialogLoading(context, "Carregando", "");
                sweetAlertDialog.show();
                // Fetches the definitions of every filter id while a loading dialog is shown. The
                // callback moves to the UI thread because it adds views.
                FilterRequest filterRequest = new FilterRequest(listFilterAll, true, sweetAlertDialog);
                filterRequest.listDashFilter(new FilterRequest.OnComplete<List<DashFilter>>() {
                    @Override
                    public void accept(List<DashFilter> dashfilter) {
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Chips are added in the order the request returns the filters,
                                // and that order sets their index in the chip registry.
                                for (DashFilter filter:dashfilter){
                                    try {
                                        // All three flags are cleared before each filter is
                                        // classified from the dashboard's defaults.
                                        filter.setBand(false);
                                        filter.setDynamic(false);
                                        filter.setFixed(false);
                                        if (listDefaultFilters.contains(filter.getId_externo())){
                                            // The matching Filter is found by position; contains()
                                            // was checked first, so the index is inside the list.
                                            int i = containInArrayListInteger(listDefaultFilters, filter.getId_externo());
                                            Filter f = filters.get(i);
                                            List<String> members = f.getMembers();
                                            ArrayList<DashFilterMember> list = new ArrayList<>();
                                            if (listFixed.contains(filter.getId_externo())){
                                                filter.setFixed(true);
                                            }
                                            for (String s:members){
                                                // A member with ":" is a range "from:to": both ends
                                                // are looked up by value with spaces removed.
                                                // Example: "A : B" looks up "A" and "B". Members
                                                // that are not found are dropped.
                                                if (s.contains(":")){
                                                    filter.setBand(true);
                                                    String[] ss = s.split(":");
                                                    DashFilterMember dashFilterMember = filter.getDashFilterMemberByIdFilterAndValue(ss[0].replaceAll(" ", ""));
                                                    if (dashFilterMember != null){
                                                        list.add(dashFilterMember);
                                                    }
                                                    dashFilterMember = filter.getDashFilterMemberByIdFilterAndValue(ss[1].replaceAll(" ", ""));
                                                    if (dashFilterMember != null){
                                                        list.add(dashFilterMember);
                                                    }
                                                }
                                                else if (dynamicLabels.contains(s)){
                                                    filter.setDynamic(true);
                                                    DashFilterMember dashFilterMember = filter.getDashFilterMemberByIdFilterAndValue(s);
                                                    if (dashFilterMember != null){
                                                        list.add(dashFilterMember);
                                                    }
                                                }
                                                else {
                                                    DashFilterMember dashFilterMember = filter.getDashFilterMemberByIdFilterAndValue(s);
                                                    if (dashFilterMember != null){
                                                        list.add(dashFilterMember);
                                                    }
                                                }
                                            }

                                            LinearLayout linearLayout = buttonFilter(filter, list);
                                            linearFilter.addView(linearLayout);
                                        }
                                        else if (listFixed.contains(filter.getId_externo())){
                                            filter.setFixed(true);
                                            LinearLayout linearLayout = buttonFilter(filter, new ArrayList<DashFilterMember>());
                                            linearFilter.addView(linearLayout);
                                        }
                                        else {
                                            ArrayList<DashFilterMember> dashFilterMembers;
                                            if (filter.getCountDashFilterMemberByIdFilter()>0){
                                                dashFilterMembers = new ArrayList<>();
                                            }
                                            // Any other filter starts with a copy of all its
                                            // members selected.
                                            dashFilterMembers = new ArrayList<>(filter.getDashFilterMembers());
                                            LinearLayout linearLayout = buttonFilter(filter, dashFilterMembers);
                                            linearFilter.addView(linearLayout);
                                        }
                                    }
                                    catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public LinearLayout buttonFilter(final DashFilter filter, ArrayList<DashFilterMember> dashFilterMember){
        // Each chip owns two label lists, listFilter and listDashFilter. Example: members A, B, C
        // with B selected give listFilter [placeholder, A, C] and listDashFilter [B]; a time
        // filter gets [placeholder, A, B, C].
        final ArrayList<String> listFilter = new ArrayList<>(); listFilter.add("Selecione um filtro");
        final ArrayList<String> listDashFilter = new ArrayList<>();
        final int id_externo = filter.getId_externo();
        for (DashFilterMember d:dashFilterMember){
            listDashFilter.add(d.getLabel());
        }
        if (filter.getCountDashFilterMemberByIdFilter() > 0){
        }
        // Labels already selected are left out, so each label sits in exactly one of the two
        // lists; a time filter's spinner offers them all, to open on the selected one.
        for (DashFilterMember d:filter.getDashFilterMembers()){
            if (!listDashFilter.contains(d.getLabel()) || filter.isTimeFilter()){
                listFilter.add(d.getLabel());
            }
        }
        List<DashFilterMember> dynamicFilters = null;
        try {
            // The dynamic-period labels, with the placeholder at index 0, fill the spinner of the
            // "Dinâmico" mode.
            dynamicFilters = DynamicPeriodicitiesUtil.getDynamicDashFilter().getDashFilterMembers();
        } catch (Exception e) {
            e.printStackTrace();
        }
        final ArrayList<String> listDynamicMemberLabel = new ArrayList<>();
        listDynamicMemberLabel.add("Selecione um filtro");
        for (DashFilterMember d:dynamicFilters){
            listDynamicMemberLabel.add(d.getLabel());
        }

        // The same list objects go into the registry, so addListFilter and the other helpers,
        // which look lists up by id, change the very lists that this chip's listeners hold.
        allListFilter.add(listFilter); allListDashFilter.add(listDashFilter); listId.add(id_externo);
        // The chip's filter keeps the mode (band/dynamic) chosen in its editor, which mountFilter sends.
        allFilter.add(filter);

        // The chip is a horizontal row of a filter icon, a button with the filter name and an X
        // button. Its background marks whether any member is selected.
        final LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int m = (int)Utils.convertDpToPixel(4, this);
        layoutParams.setMargins(m,m,m,m);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(layoutParams);
        if (dashFilterMember.size() > 0){
            linearLayout.setBackgroundResource(R.drawable.rowborder_radius_filter);
        }
        else{
            linearLayout.setBackgroundResource(R.drawable.rowborder_radius_filter_none);
        }

        ImageView imageView = new ImageView(this);
        int w = (int)Utils.convertDpToPixel(20, this);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(w, w);
        layoutParams2.setMargins(m,m,m,m);
        layoutParams2.gravity = Gravity.CENTER;
        imageView.setLayoutParams(layoutParams2);
        imageView.setImageResource(R.drawable.ic_filter);
        linearLayout.addView(imageView);

        final Button close = new Button(this);
        final Button button = new Button(this);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int)Utils.convertDpToPixel(35, this));
        layoutParams3.gravity = Gravity.CENTER;
        button.setLayoutParams(layoutParams3);
        // With nothing selected the name reads "<name>: Nenhum(a)".
        if (dashFilterMember.size() > 0){
            button.setText(filter.getName());
        }
        else {
            button.setText(filter.getName()+": Nenhum(a) ");
        }
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button.setBackgroundColor(0);
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In tab mode the floating menu is hidden while the editor is open; Aplicar,
                // Cancelar and the X show it again.
                if (viewMode == 0){
                    menu1.setVisibility(View.INVISIBLE);
                }
                flagShowFilter = true;
                final LinearLayout linearFilterMembers = (LinearLayout) findViewById(R.id.linearFilterMembers);

                // Copies of both lists and of the band and dynamic flags, taken when the editor
                // opens. Cancelar restores from them.
                final ArrayList<String> backlistFilter = new ArrayList<>();
                for (String s:listFilter){
                    backlistFilter.add(s);
                }
                final ArrayList<String> backListDashFilter = new ArrayList<>();
                for (String s:listDashFilter){
                    backListDashFilter.add(s);
                }
                final DashFilter backFilter = new DashFilter();
                backFilter.setBand(filter.isBand());
                backFilter.setDynamic(filter.isDynamic());
                // filterEditorOpen is 1 while a filter editor is open. A click on any other chip does nothing
                // until Aplicar, Cancelar or the X resets it to 0.
                if (filterEditorOpen == 0){
                    final ListView listView = new ListView(getContextView());
                    // A time filter gets three modes as radio buttons, Dinâmico, Faixa and Normal,
                    // at child index 0, 1 and 2.
                    if (filter.isTimeFilter()){
                        final RadioGroup radioGroup = new RadioGroup(getContextView());
                        radioGroup.setOrientation(RadioGroup.HORIZONTAL);
                        final AppCompatRadioButton rdynamic = new AppCompatRadioButton(getContextView());
                        rdynamic.setText("Dinâmico");rdynamic.setTextColor(getResources().getColor(R.color.black));
                        int[][] states = new int[][] {
                                new int[] { -android.R.attr.state_checked }, // unchecked
                                new int[] {  android.R.attr.state_checked }, // checked
                        };
                        int[] colors = new int[] {
                                Color.DKGRAY,
                                Color.rgb(0,0,0),
                        };
                        ColorStateList colorStateList = new ColorStateList(states, colors);
                        rdynamic.setSupportButtonTintList(colorStateList);
                        final AppCompatRadioButton rband = new AppCompatRadioButton(getContextView());
                        rband.setText("Faixa"); rband.setTextColor(getResources().getColor(R.color.black)); rband.setSupportButtonTintList(colorStateList);
                        final AppCompatRadioButton rnormal = new AppCompatRadioButton(getContextView());
                        rnormal.setText("Normal"); rnormal.setTextColor(getResources().getColor(R.color.black)); rnormal.setSupportButtonTintList(colorStateList);
                        radioGroup.addView(rdynamic); radioGroup.addView(rband); radioGroup.addView(rnormal);

                        // An empty selection opens in dynamic mode with a single placeholder, so
                        // addNormal has an entry at index 0 to preselect.
                        if (listDashFilter.size() == 0){
                            filter.setDynamic(true);
                            rdynamic.setChecked(true);
                            addListDashFilter("Selecione um filtro", filter.getId_externo());
                        }
                        else{
                            // The radio button is checked before the change listener is attached,
                            // so opening the editor does not run the mode-switch code.
                            if (filter.isBand()){
                                rband.setChecked(true);
                            }
                            else if (filter.isDynamic()){
                                rdynamic.setChecked(true);
                            }
                            else{
                                rnormal.setChecked(true);
                            }
                        }

                        linearFilterMembers.addView(radioGroup);

                        final LinearLayout linearLayout1 = new LinearLayout(getContextView());
                        linearLayout1.setOrientation(LinearLayout.VERTICAL);
                        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        linearLayout1.setLayoutParams(layoutParams4);
                        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                                // A mode switch clears the panel and resets the cancel copies to
                                // the lists as they stand now. It empties the selection through
                                // the helper, then seeds placeholders: one for dynamic and normal,
                                // two for band, because addBand reads entries 0 and 1.
                                linearLayout1.removeAllViews();

                                // The mode comes from the position of the checked button inside
                                // the group, not from its view id.
                                int id = radioGroup.indexOfChild(findViewById(radioGroup.getCheckedRadioButtonId()));

                                backlistFilter.clear(); backListDashFilter.clear();
                                backlistFilter.addAll(listFilter);backListDashFilter.addAll(listDashFilter);
                                filter.setDynamic(false);filter.setBand(false);
                                while (listDashFilter.size()!=0){
                                    removeListDashFilter(0, filter.getId_externo());
                                }
                                if (id == 0){
                                    addListDashFilter("Selecione um filtro", filter.getId_externo());
                                    addNormal(linearLayout1, listView, listDynamicMemberLabel, filter, listDashFilter);
                                    filter.setDynamic(true);
                                }
                                else if(id == 1){
                                    addListDashFilter("Selecione um filtro", filter.getId_externo());
                                    addListDashFilter("Selecione um filtro", filter.getId_externo());
                                    addBand(linearLayout1, filter, listFilter, listDashFilter);
                                    filter.setBand(true);
                                }
                                else if (id == 2){
                                    addListDashFilter("Selecione um filtro", filter.getId_externo());
                                    addNormal(linearLayout1, listView, listFilter, filter,listDashFilter);
                                }
                                addButtonOkCancel(linearLayout1, backlistFilter, backListDashFilter, m, listDashFilter, linearLayout, button, filter, close, listFilter, linearFilterMembers, backFilter);
                            }
                        });
                        linearFilterMembers.addView(linearLayout1);

                        // Builds the panel for the filter's current mode when the editor opens; a
                        // filter that is neither band nor dynamic uses the normal spinner over
                        // listFilter.
                        if (filter.isDynamic()){
                            addNormal(linearLayout1, listView, listDynamicMemberLabel, filter, listDashFilter);
                        }
                        else if (filter.isBand()){
                            addBand(linearLayout1, filter, listFilter, listDashFilter);
                        }
                        else if (!filter.isBand()){
                            addNormal(linearLayout1, listView, listFilter, filter, listDashFilter);
                        }
                        addButtonOkCancel(linearLayout1, backlistFilter, backListDashFilter, m, listDashFilter, linearLayout, button, filter, close, listFilter, linearFilterMembers, backFilter);
                    }
                    else {
                        // A non-time filter uses a list of its selected labels plus an
                        // autocomplete over the unselected ones. Typing one character is enough
                        // for suggestions.
                        customListFilterMember = new CustomListFilterMember((Activity)getContextView(), listDashFilter, id_externo);

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        layoutParams.setMargins(m,m,m,m);
                        View viewFilterNormal = getLayoutInflater().inflate(R.layout.filter_normal, null);
                        viewFilterNormal.setLayoutParams(layoutParams);
                        final ListView listView1 = (ListView)viewFilterNormal.findViewById(R.id.listView);
                        listView1.setAdapter(customListFilterMember);
                        linearFilterMembers.addView(viewFilterNormal);

                        final SpinnerAdapterAutocomplete adapter = new SpinnerAdapterAutocomplete(getContextView(), R.layout.spinner_custom_adapter, R.id.text_view_name, listFilter, null);
                        final AutoCompleteTextView textView = (AutoCompleteTextView)viewFilterNormal.findViewById(R.id.autoComplete);
                        textView.setAdapter(adapter);
                        textView.setThreshold(1);
                        textView.setHint("Digite para buscar");

                        textView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                String string = (String)parent.getAdapter().getItem(position);
                                textView.setText("");

                                // Finds the position of the chosen label in listFilter, then moves
                                // it from listFilter to the selection.
                                int c = 0, f = 0;
                                for (String p:listFilter){
                                    if (p.equals(string)){
                                        f = c;
                                        break;
                                    }
                                    c++;
                                }
                                addListDashFilter(string, filter.getId_externo());
                                removeListFilter(f, filter.getId_externo());
                                // With single selection only the newest choice is kept. Example:
                                // selection [B], pick A gives [B, A]; B is moved back to
                                // listFilter and the selection becomes [A].
                                if (!filter.isMultipleSelection()){
                                    if (listDashFilter.size() > 1){
                                        addListFilter(listDashFilter.get(0), filter.getId_externo());
                                        removeListDashFilter(0, filter.getId_externo());
                                    }
                                }
                                Collections.sort(listDashFilter);
                                adapter.notifyDataSetInvalidated();
                                // The autocomplete adapter is pointed at the updated listFilter so
                                // a picked label stops being suggested.
                                adapter.setList(listFilter);
                                adapter.notifyDataSetChanged();
                                updateCustomListFilterMember();
                                listView1.setSelection(customListFilterMember.getCount()-1);
                            }
                        });
                        Button btnAplicar = (Button)viewFilterNormal.findViewById(R.id.btnAplicar);
                        btnAplicar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Aplicar closes the editor and reloads with mountFilter. The chip
                                // then shows the selected style and a 33 dp X when the first
                                // selected label is real; a placeholder or an empty selection
                                // gives the "Nenhum(a)" style and a 0-width X.
                                if (viewMode == 0){
                                    menu1.setVisibility(View.VISIBLE);
                                }
                                linearFilterMembers.removeAllViews();
                                filterEditorOpen = 0;
                                mountFilter();

                                int h = (int)Utils.convertDpToPixel(33, getContextView());
                                int s;
                                if (listDashFilter.size() > 0){
                                    if (!listDashFilter.get(0).equals("Selecione um filtro")){
                                        linearLayout.setBackgroundResource(R.drawable.rowborder_radius_filter);
                                        s = (int)Utils.convertDpToPixel(33, getContextView());
                                        button.setText(filter.getName());
                                    }
                                    else {
                                        linearLayout.setBackgroundResource(R.drawable.rowborder_radius_filter_none);
                                        s = (int)Utils.convertDpToPixel(0, getContextView());
                                        button.setText(filter.getName()+": Nenhum(a) ");
                                    }
                                }
                                else{
                                    linearLayout.setBackgroundResource(R.drawable.rowborder_radius_filter_none);
                                    s = (int)Utils.convertDpToPixel(0, getContextView());
                                    button.setText(filter.getName()+": Nenhum(a) ");
                                }
                                LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(s, h);
                                layoutParams4.gravity = Gravity.CENTER;
                                close.setLayoutParams(layoutParams4);
                                bFilter = true;
                                flagShowFilter = false;
                            }
                        });
                        Button btnCancelar = (Button)viewFilterNormal.findViewById(R.id.btnCancelar);
                        btnCancelar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (viewMode == 0){
                                    menu1.setVisibility(View.VISIBLE);
                                }

                                // The lists are restored in place, emptied and refilled, rather
                                // than replaced. The chip registry and this chip's listeners keep
                                // holding the same list objects.
                                int t = listFilter.size();
                                int c;
                                for (c = 0; c < t; c++){
                                    listFilter.remove(0);
                                }
                                for (String s:backlistFilter){
                                    listFilter.add(s);
                                }

                                t = listDashFilter.size();
                                for (c = 0; c < t; c++){
                                    listDashFilter.remove(0);
                                }
                                for (String s:backListDashFilter){
                                    listDashFilter.add(s);
                                }
                                filter.setBand(backFilter.isBand());
                                filter.setDynamic(backFilter.isDynamic());

                                linearFilterMembers.removeAllViews();
                                filterEditorOpen = 0;
                                flagShowFilter = false;
                            }
                        });
                    }
                    // Set after the panel is built, so further chip clicks are ignored until the
                    // editor closes.
                    filterEditorOpen=1;
                }
            }
        });
        linearLayout.addView(button);

        int h = (int)Utils.convertDpToPixel(33, this);
        int s;
        // The X is 33 dp wide only when something is selected; a width of 0 hides it.
        if (dashFilterMember.size() > 0){
            s = (int)Utils.convertDpToPixel(33, this);
        }
        else{
            s = (int)Utils.convertDpToPixel(0, this);
        }
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(s, h);
        layoutParams4.gravity = Gravity.CENTER;
        close.setLayoutParams(layoutParams4);
        close.setText("X");close.setTextColor(Color.WHITE);
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        close.setBackgroundResource(R.drawable.rowborder_radius_filter_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The X moves every selected label back to listFilter, sorted after the
                // placeholder. A time filter falls back to dynamic mode with a placeholder, so its
                // editor has an entry to preselect. Any open editor is closed and mountFilter
                // reloads without this filter's members.
                while (listDashFilter.size() > 0){
                    addListFilter(listDashFilter.get(0), filter.getId_externo());
                    listDashFilter.remove(0);
                }
                if (filter.isTimeFilter()){
                    addListDashFilter("Selecione um filtro", filter.getId_externo());
                    filter.setDynamic(true);
                    filter.setBand(false);
                }
                linearLayout.setBackgroundResource(R.drawable.rowborder_radius_filter_none);
                button.setText(filter.getName()+": Nenhum(a) ");
                LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams((int)Utils.convertDpToPixel(0, getContextView()), h);
                layoutParams4.gravity = Gravity.CENTER;
                close.setLayoutParams(layoutParams4);
                final LinearLayout linearFilterMembers = (LinearLayout) findViewById(R.id.linearFilterMembers);

                linearFilterMembers.removeAllViews();
                filterEditorOpen = 0;
                mountFilter();
            }
        });
        linearLayout.addView(close);
        return linearLayout;
    }

    /**
     * Returns the index of the first element equal to value. With no match it returns
     * values.size(). Example: [5, 7, 9] gives 1 for 7 and 3 for 4.
     */
    public int containInArrayListInteger(ArrayList<Integer> values, int value){
        int i = 0;
        try {
            for (int s:values){
                if (s == value){
                    return i;
                }
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
            i = 0;
        }
        return i;
    }


    /**
     * Adds s to the unselected labels of filter id, then takes the placeholder off index 0, sorts
     * the rest and puts the placeholder back first. Example: [placeholder, A, C] plus B gives
     * [placeholder, A, B, C].
     */
    public void addListFilter(String s, int id){
        for (int c = 0; c < listId.size(); c++){
            if (listId.get(c) == id){
                allListFilter.get(c).add(s);
                String ss = allListFilter.get(c).get(0);
                allListFilter.get(c).remove(0);
                Collections.sort(allListFilter.get(c));
                allListFilter.get(c).add(0, ss);
            }
        }
    }

    /**
     * Removes by position, so pos must count the placeholder at index 0.
     */
    public void removeListFilter(int pos, int id){
        for (int c = 0; c < listId.size(); c++){
            if (listId.get(c) == id){
                allListFilter.get(c).remove(pos);
            }
        }
    }

    /**
     * Appends to the selected labels of every chip with this id, unsorted; callers sort when they
     * need to.
     */
    public void addListDashFilter(String s, int id){
        for (int c = 0; c < listId.size(); c++){
            if (listId.get(c) == id){
                allListDashFilter.get(c).add(s);
            }
        }
    }

    public void removeListDashFilter(int pos, int id){
        for (int c = 0; c < listId.size(); c++){
            if (listId.get(c) == id){
                allListDashFilter.get(c).remove(pos);
            }
        }
    }

    /**
     * Valid only after a non-time filter's editor has created customListFilterMember.
     */
    public void updateCustomListFilterMember(){
        customListFilterMember.notifyDataSetChanged();
    }

    /**
     * Builds one spinner over listFilter, which is the unselected labels or the dynamic-period
     * labels, with the placeholder at index 0.
     */
    private void addNormal(LinearLayout linearFilterMembers, final ListView listView, final ArrayList<String> listFilter, final DashFilter filter, final ArrayList<String> listDashFilter){
        final Spinner spinner = new Spinner(getContextView());
        adapter = new ArrayAdapter<String>(getContextView(), android.R.layout.simple_spinner_item, listFilter);
        adapter.setDropDownViewResource(android.R.layout.simple_selectable_list_item);
        spinner.setAdapter(adapter);
        // A time filter preselects its current label, listDashFilter[0], so that entry must exist.
        // A label that is not found gives 0, the placeholder. Other filters start at the
        // placeholder.
        if (filter.isTimeFilter()){
            spinner.setSelection(containInArrayList(listFilter, listDashFilter.get(0)));
        }
        else{
            spinner.setSelection(0);
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View v, int i, long lng) {
                // Position 0 is the placeholder. For a time filter, choosing it sets the selection
                // to the placeholder alone, which mountFilter sends as no members.
                if (i != 0){
                    String s = adapterView.getItemAtPosition(i).toString();
                    try {
                        if (!filter.isTimeFilter()){
                            addListDashFilter(s, filter.getId_externo());
                            removeListFilter(i, filter.getId_externo());
                            if (!filter.isMultipleSelection()){
                                if (listDashFilter.size() > 1){
                                    addListFilter(listDashFilter.get(0), filter.getId_externo());
                                    removeListDashFilter(0, filter.getId_externo());
                                }
                            }
                            Collections.sort(listDashFilter);
                            notifyAll();
                            listView.setSelection(customListFilterMember.getCount()-1);
                            spinner.setSelection(0);
                        }
                        else{
                            // A time filter holds exactly one label here: the list is emptied
                            // directly and the new choice added through the helper.
                            while (listDashFilter.size()!=0){
                                listDashFilter.remove(0);
                            }
                            addListDashFilter(s, filter.getId_externo());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                else {
                    if (filter.isTimeFilter()){
                        while (listDashFilter.size()!=0){
                            listDashFilter.remove(0);
                        }
                        addListDashFilter("Selecione um filtro", filter.getId_externo());
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        int m = (int)Utils.convertDpToPixel(12, this);
        LinearLayout linearLayout = new LinearLayout(getContextView());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0,m, 0, m);
        linearLayout.setLayoutParams(layoutParams);
        spinner.setLayoutParams(layoutParams);
        linearLayout.addView(spinner);
        linearFilterMembers.addView(linearLayout);
    }

    /**
     * Builds a "De"/"Até" pair of spinners over listFilter, preselected from listDashFilter[0] and
     * [1], so the selection must hold two entries before this is called.
     */
    private ArrayList<Spinner> addBand(LinearLayout linearFilterMembers, final DashFilter filter, final ArrayList<String> listFilter, final ArrayList<String> listDashFilter){
        final Spinner spinner = new Spinner(getContextView());
        final Spinner spinner2 = new Spinner(getContextView());
        adapter = new ArrayAdapter<String>(getContextView(), android.R.layout.simple_spinner_item, listFilter);
        adapter.setDropDownViewResource(android.R.layout.simple_selectable_list_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(containInArrayList(listFilter, listDashFilter.get(0)));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View v, int i, long lng) {
                try {
                    // Either spinner rewrites both entries, keeping the order [from, to]; for
                    // example from A and to C give [A, C]. The other spinner is read before
                    // anything is removed, so a failure there leaves both entries untouched.
                    String s = adapterView.getItemAtPosition(i).toString();
                    String s2 = spinner2.getSelectedItem().toString();
                    removeListDashFilter(0, filter.getId_externo());
                    removeListDashFilter(0, filter.getId_externo());
                    addListDashFilter(s, filter.getId_externo());
                    addListDashFilter(s2, filter.getId_externo());
                } catch (Exception e) {

                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        adapter = new ArrayAdapter<String>(getContextView(), android.R.layout.simple_spinner_item, listFilter);
        adapter.setDropDownViewResource(android.R.layout.simple_selectable_list_item);
        spinner2.setAdapter(adapter);
        spinner2.setSelection(containInArrayList(listFilter, listDashFilter.get(1)));

        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View v, int i, long lng) {
                try {
                    String s = adapterView.getItemAtPosition(i).toString();
                    String s1 = spinner.getSelectedItem().toString();
                    removeListDashFilter(0, filter.getId_externo());
                    removeListDashFilter(0, filter.getId_externo());
                    addListDashFilter(s1, filter.getId_externo());
                    addListDashFilter(s, filter.getId_externo());
                } catch (Exception e) {

                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        LinearLayout linearLayout1 = new LinearLayout(getContextView());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout1.setLayoutParams(layoutParams);
        linearLayout1.setOrientation(LinearLayout.VERTICAL);

        int m = (int)Utils.convertDpToPixel(12, this);
        TextView de = new TextView(getContextView());
        de.setText("De");
        de.setTextColor(getResources().getColor(R.color.black));
        de.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        TextView ate = new TextView(getContextView());
        ate.setText("Até");
        ate.setTextColor(getResources().getColor(R.color.black));
        ate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams2.setMargins(m,m, m, m);
        layoutParams2.gravity = Gravity.CENTER;
        de.setLayoutParams(layoutParams2);
        ate.setLayoutParams(layoutParams2);

        linearLayout1.addView(de);
        linearLayout1.addView(spinner);
        linearLayout1.addView(ate);
        linearLayout1.addView(spinner2);

        linearFilterMembers.addView(linearLayout1);

        ArrayList<Spinner> listSpinner = new ArrayList<>();
        listSpinner.add(spinner);
        listSpinner.add(spinner2);

        return listSpinner;
    }

    /**
     * linearFilterMembers here is the inner mode panel and editorContainer is the outer editor container.
     * Aplicar and Cancelar clear both.
     */
    private void addButtonOkCancel(final LinearLayout linearFilterMembers, final ArrayList<String> backlistFilter, final ArrayList<String> backListDashFilter, int m, final ArrayList<String> listDashFilter, final LinearLayout linearLayout, final Button button, final DashFilter filter, final Button close, final ArrayList<String> listFilter, final LinearLayout editorContainer, final DashFilter backFilter){
        LinearLayout.LayoutParams paramsBtns = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsBtns.setMargins(m,m,m,m);
        LinearLayout btns = new LinearLayout(getContextView());
        btns.setLayoutParams(paramsBtns);
        btns.setOrientation(LinearLayout.HORIZONTAL);
        btns.setGravity(Gravity.RIGHT);
        LinearLayout.LayoutParams paramsBtns1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsBtns1.setMargins(m,m,m,m);

        // Aplicar closes the editor, reloads with mountFilter, then restyles the chip from the
        // first selected label, just as the non-time editor's Aplicar does.
        Button ok = new Button(getContextView());
        ok.setBackgroundResource(R.drawable.btn_layout_minhas_estruturas);ok.setTextColor(Color.WHITE);
        ok.setLayoutParams(paramsBtns1);ok.setText("Aplicar");ok.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linearFilterMembers.removeAllViews();
                editorContainer.removeAllViews();
                filterEditorOpen = 0;
                mountFilter();

                int h = (int)Utils.convertDpToPixel(33, getContextView());
                int s;
                if (listDashFilter.size() > 0){
                    if (!listDashFilter.get(0).equals("Selecione um filtro")){
                        linearLayout.setBackgroundResource(R.drawable.rowborder_radius_filter);
                        s = (int)Utils.convertDpToPixel(33, getContextView());
                        button.setText(filter.getName());
                    }
                    else {
                        linearLayout.setBackgroundResource(R.drawable.rowborder_radius_filter_none);
                        s = (int)Utils.convertDpToPixel(0, getContextView());
                        button.setText(filter.getName()+": Nenhum(a) ");
                    }
                }
                else{
                    linearLayout.setBackgroundResource(R.drawable.rowborder_radius_filter_none);
                    s = (int)Utils.convertDpToPixel(0, getContextView());
                    button.setText(filter.getName()+": Nenhum(a) ");
                }
                LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(s, h);
                layoutParams4.gravity = Gravity.CENTER;
                close.setLayoutParams(layoutParams4);
                bFilter = true;
                flagShowFilter = false;
            }
        });
        Button cancel = new Button(getContextView());
        cancel.setBackgroundResource(R.drawable.btn_layout_minhas_estruturas);cancel.setTextColor(Color.WHITE);
        cancel.setLayoutParams(paramsBtns1);cancel.setText("Cancelar");cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewMode == 0){
                    menu1.setVisibility(View.VISIBLE);
                }

                // Cancelar restores both lists in place from the copies, together with the band
                // and dynamic flags, then clears both panels.
                int t = listFilter.size();
                int c;
                for (c = 0; c < t; c++){
                    listFilter.remove(0);
                }
                for (String s:backlistFilter){
                    listFilter.add(s);
                }

                t = listDashFilter.size();
                for (c = 0; c < t; c++){
                    listDashFilter.remove(0);
                }
                for (String s:backListDashFilter){
                    listDashFilter.add(s);
                }
                filter.setBand(backFilter.isBand());
                filter.setDynamic(backFilter.isDynamic());

                linearFilterMembers.removeAllViews();
                editorContainer.removeAllViews();
                filterEditorOpen = 0;
                flagShowFilter = false;
            }
        });
        btns.addView(cancel);
        btns.addView(ok);
        linearFilterMembers.addView(btns);
    }

    /**
     * Returns the index of value, or 0 when it is absent. 0 is the placeholder's position in every
     * spinner list, so an unknown label preselects the placeholder.
     */
    public int containInArrayList(ArrayList<String> values, String value){
        int i = 0;
        try {
            for (String s:values){
                if (s.equals(value)){
                    return i;
                }
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void mountFilter(){
        SweetAlertDialog sweetAlertDialog = Utils.showDialogLoading(context, "Carregando","");
        // Fetches the definitions of all chip ids again and builds the filter JSON on the UI
        // thread.
        FilterRequest filterRequest = new FilterRequest(listId, true, sweetAlertDialog);
        sweetAlertDialog.show();
        filterRequest.listDashFilter(new FilterRequest.OnComplete<List<DashFilter>>() {
            @Override
            public void accept(final List<DashFilter> dashFilters) {
                final JSONArray jsonArray = new JSONArray();
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (DashFilter filter:dashFilters){
                            // Chips are found with listId.indexOf, which gives the first chip
                            // registered with that id.
                            ArrayList<String> arrayList = allListDashFilter.get(listId.indexOf(filter.getId_externo()));
                            // The fetched definition is a new object: the mode comes from the chip's filter.
                            DashFilter chip = allFilter.get(listId.indexOf(filter.getId_externo()));
                            filter.setBand(chip.isBand()); filter.setDynamic(chip.isDynamic());
                            // A non-time filter sends the value of each selected label; labels
                            // without a member, such as the placeholder, are skipped. Example:
                            // selected "Sul" and "Norte" give {"id": <id>, "members": [<value of
                            // Sul>, <value of Norte>]}.
                            if (!filter.isTimeFilter()){
                                JSONObject jsonObject1 = new JSONObject();
                                try {
                                    jsonObject1.put("id",filter.getId_externo());
                                    ArrayList<String> arrayList1 = new ArrayList<String>();
                                    for (String d:arrayList){
                                        DashFilterMember dashFilterMember = filter.getDashFilterMemberByIdFilterAndLabel(d);
                                        if (dashFilterMember != null){
                                            arrayList1.add(dashFilterMember.getValue());
                                        }
                                    }
                                    JSONArray jsonArray1 = new JSONArray(arrayList1);
                                    jsonObject1.put("members",jsonArray1);
                                    jsonArray.put(jsonObject1);
                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            else {
                                // A range sends one member, "fromValue:toValue", and only when
                                // neither end is the placeholder; otherwise its members array is
                                // empty.
                                if (filter.isBand()){
                                    try {
                                        String s = arrayList.get(0);
                                        DashFilterMember dashFilterMember = filter.getDashFilterMemberByIdFilterAndLabel(s);
                                        String s2 = arrayList.get(1);
                                        DashFilterMember dashFilterMember2 = filter.getDashFilterMemberByIdFilterAndLabel(s2);
                                        JSONObject jsonObject1 = new JSONObject();

                                        jsonObject1.put("id",filter.getId_externo());
                                        ArrayList<String> arrayList1 = new ArrayList<String>();
                                        if (!s.equals("Selecione um filtro") && !s2.equals("Selecione um filtro")){
                                            arrayList1.add(dashFilterMember.getValue()+":"+dashFilterMember2.getValue());
                                        }
                                        JSONArray jsonArray1 = new JSONArray(arrayList1);
                                        jsonObject1.put("members",jsonArray1);
                                        jsonArray.put(jsonObject1);
                                    }
                                    catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                else if(filter.isDynamic()){
                                    try {
                                        String s = arrayList.get(0);
                                        // A dynamic period's value comes from the dynamic filter
                                        // table, not from this filter's own members.
                                        DashFilterMember dashFilterMember = DynamicPeriodicitiesUtil.getDynamicDashFilter().getDashFilterMemberByIdFilterAndLabel(s);
                                        JSONObject jsonObject1 = new JSONObject();
                                        jsonObject1.put("id",filter.getId_externo());
                                        ArrayList<String> arrayList1 = new ArrayList<String>();
                                        if (!s.equals("Selecione um filtro")){
                                            arrayList1.add(dashFilterMember.getValue());
                                        }
                                        JSONArray jsonArray1 = new JSONArray(arrayList1);
                                        jsonObject1.put("members",jsonArray1);
                                        jsonArray.put(jsonObject1);
                                    }
                                    catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                else {
                                    try {
                                        // Normal time mode sends the value of the single selected
                                        // label, or an empty members array when nothing or only
                                        // the placeholder is selected.
                                        String s = "Selecione um filtro";
                                        if (arrayList.size() != 0){
                                            s = arrayList.get(0);
                                        }
                                        DashFilterMember dashFilterMember = filter.getDashFilterMemberByIdFilterAndLabel(s);
                                        JSONObject jsonObject1 = new JSONObject();
                                        jsonObject1.put("id",filter.getId_externo());
                                        ArrayList<String> arrayList1 = new ArrayList<String>();
                                        if (!s.equals("Selecione um filtro")){
                                            arrayList1.add(dashFilterMember.getValue());
                                        }
                                        JSONArray jsonArray1 = new JSONArray(arrayList1);
                                        jsonObject1.put("members",jsonArray1);
                                        jsonArray.put(jsonObject1);
                                    }
                                    catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        ArrayList<Snapshot> snapshots = new ArrayList<>();
                        for (Snapshot snapshot:snapshotList){
                            // The filter is set on the existing snapshots. The snapshots list holds those originals,
                            // not copies.
                            try {
                                // The whole JSON array is URL-encoded in UTF-8 and stored as the
                                // query fragment "&plain-filter=…". The marker "filter" is what
                                // onConfigurationChanged and btn_type check to detect an active
                                // filter.
                                snapshot.setPlainFilter("&plain-filter="+URLEncoder.encode(jsonArray.toString(), "UTF-8"));
                                snapshot.setFilter("filter");
                                snapshots.add(snapshot);
                            }
                            catch (Exception e){
                                e.printStackTrace();
                                snapshots.add(snapshot);
                            }
                        }
                        float initialScale = Utils.getInitialScale(context);
                        // Fresh, unfiltered snapshots are made only to build the pager pages.
                        // snapshotList is then refilled with the filtered snapshots collected
                        // above, and each of those is downloaded again.
                        snapshotList = Utils.getSnapshotList(context, paths, false, false, "", initialScale, dashPath, fromDashboardPath, fromDashboard, isDashboard, sourceTypeDash);
                        FragmentPagerItems pages = Utils.getFragmentPagerItems(context, snapshotList, isDashboard, newProjeto, newDashBoardT);

                        fAdapter = new com.ogaclejapan.smarttablayout.utils.v13.FragmentPagerItemAdapter(getFragmentManager(), pages);

                        snapshotList.clear();
                        snapshotList.addAll(snapshots);
                        for (Snapshot snapshot:snapshotList){
                            Utils.downloadObject(context, snapshot, false, false, isDashboard, newDashBoardT, newProjeto);
                        }

                        // List mode gets a new adapter carrying the filter flag and the JSON; tab
                        // mode installs the pages built above.
                        if (viewMode == 1) {
                            mAdapter = new ViewPagerDashboardList((Activity) getContextView(), listItemObject, paths, sourceTypeDash, newDashBoardT, newProjeto, true, jsonArray.toString(), heightList, listLinks, snapshotList, modeNetwork);

                            //set the adapter object to the Recyclerview
                            mRecyclerView.setItemViewCacheSize(listItemObject.size());
                            mRecyclerView.setAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged();
                        }
                        else{
                            try {
                                viewPager.setAdapter(fAdapter);
                                viewPagerTab.setViewPager(viewPager);
                                viewPager.setOffscreenPageLimit(snapshotList.size());
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Waits for the dashboard items to finish loading, then shows the dashboard on the UI thread.
     */
    class AsyncStatusItemDashboard extends AsyncTask<Object, String, String> {

        private AsyncDashItems asyncDashItems;
        private String pathDash;

        public AsyncStatusItemDashboard(AsyncDashItems asyncDashItems, String pathDash) {
            this.asyncDashItems = asyncDashItems;
            this.pathDash = pathDash;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... objects) {
            boolean task = true;
            // Polls status() without pausing and leaves the loop as soon as it returns false.
            while (task){
                if (!asyncDashItems.status()){
                    task = false;
                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
            try {
                // Reads the dashboard again from NewDashBoardDAOT after loading, then calls
                // showDashboard, which fills the item lists and runs init. Failures are only
                // printed, and the screen then keeps whatever init last built.
                newDashBoardT = newDashBoardDAOT.getDashBoardByPath(pathDash);
                showDashboard();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}

/*
 * Shows a cockpit panel's dashboard as a vertical list of its analysis, KPI and map items.
 * onCreate resolves the project and panel from the arguments, reads the filter options and the
 * modeNetwork setting, and starts AsyncDashItems for the dashboard. onCreateView then runs
 * showDashboard, which builds index-aligned lists of titles, paths, source types and links. It
 * turns the paths into snapshots and hands everything to a ViewPagerDashboardList. setFilter later
 * rewrites those snapshots with a JSON filter and swaps in a new adapter, so it depends on
 * showDashboard having filled the lists.
 */
package br.com.pelratix.bim.ViewCockpit;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import br.com.pelratix.bim.API.analysis.NewAnalysis;
import br.com.pelratix.bim.API.analysis.NewAnalysisDAO;
import br.com.pelratix.bim.API.cockpit.Cockpit;
import br.com.pelratix.bim.API.cockpit.CockpitDAO;
import br.com.pelratix.bim.API.cockpit.CockpitPanel;
import br.com.pelratix.bim.API.dashboard.DashBoardItem;
import br.com.pelratix.bim.API.dashboard.ItemLink;
import br.com.pelratix.bim.API.dashboard.NewDashBoardDAOT;
import br.com.pelratix.bim.API.dashboard.NewDashBoardT;
import br.com.pelratix.bim.API.kpi.NewKpi;
import br.com.pelratix.bim.API.kpi.NewKpiDAO;
import br.com.pelratix.bim.API.maps.NewMaps;
import br.com.pelratix.bim.API.maps.NewMapsDAO;
import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.API.projeto.NewProjetoDAO;
import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.R;
import br.com.pelratix.bim.ViewPagerDashboardList;
import br.com.pelratix.bim.model.ItemObject;
import br.com.pelratix.bim.model.Snapshot;
import br.com.pelratix.bim.utils.AsyncDashItems;
import br.com.pelratix.bim.utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class CockpitFragmentItemDashboard extends Fragment {

    private OnFragmentInteractionListener mListener;
    private ArrayList<ItemObject> listItemObject;
    private ArrayList<List<ItemLink>> listLinks;
    private RecyclerView mRecyclerView;
    private List<Snapshot> snapshotList;
    private ArrayList<String> paths;
    private ArrayList<String> sourceTypeDash;
    private String plainFilter;
    private boolean filter;
    private boolean card;
    private ViewPagerDashboardList mAdapter;
    private float heightList;
    private NewDashBoardT newDashBoardT;
    /**
     * Static, so every instance shares it; the last onCreate that has arguments decides which
     * project all of them pass on.
     */
    private static NewProjeto newProjeto;
    private Setting modeNetwork;
    private CockpitPanel cockpitPanel;
    private NewDashBoardDAOT newDashBoardDAOT;

    public CockpitFragmentItemDashboard() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            CockpitDAO cockpitDAO = CockpitDAO.getInstance();
            Cockpit cockpit = cockpitDAO.getCockpitsByIdExterno( getArguments().getInt("id_cockpit") );
            NewProjetoDAO newProjetoDAO = NewProjetoDAO.getInstance();
            newProjeto = newProjetoDAO.getProjetoById( getArguments().getInt("id_projeto") );

            // The last matching panel wins. With no match, cockpitPanel stays null and the
            // dashboard lookups below find nothing.
            for (CockpitPanel panel: cockpit.getCockpitPanels()) {
                if (panel.getId_externo() == getArguments().getInt("id_cockpit_panel")) {
                    this.cockpitPanel = panel;
                }
            }

            // Missing flags default to false and a missing plainFilter becomes an empty string, so
            // later code never sees null for it.
            filter = getArguments().getBoolean("filter", false);
            card = getArguments().getBoolean("card", false);
            plainFilter = getArguments().getString("plainFilter");
            if (plainFilter == null) {
                plainFilter = "";
            }
            SettingDAO settingDAO = SettingDAO.getInstance();
            modeNetwork = settingDAO.getSettingByKey("modeNetwork");
        }

        // This runs even without arguments; with no cockpitPanel found above there is no dashboard.
        newDashBoardDAOT = NewDashBoardDAOT.getInstance();
        NewDashBoardT dash = cockpitPanel == null ? null : newDashBoardDAOT.getDashBoardByPath( cockpitPanel.getPath() );
        // A null dash throws inside this try and is only printed, so no background load starts.
        // Otherwise AsyncDashItems runs on the shared thread pool, in parallel with this
        // fragment's setup.
        try {
            AsyncDashItems asyncDashItems = new AsyncDashItems(getActivity(), newProjeto, dash.getPath());
            asyncDashItems.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cockpit_fragment_item_dashboard, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_dashboard_list_item);
        // Needs onCreate to have set newDashBoardDAOT and cockpitPanel; any failure inside
        // showDashboard is caught there and only prints a stack trace.
        showDashboard();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Looks the dashboard up again by the panel's path instead of reusing the one from onCreate,
     * sorts its items in their natural order, and builds the row data from them.
     */
    public void showDashboard() {
        try {
            newDashBoardT = newDashBoardDAOT.getDashBoardByPath( cockpitPanel.getPath() );
            List<DashBoardItem> dashBoardItemList = newDashBoardT.getDashBoardItemsList();
            Collections.sort(dashBoardItemList);

            NewAnalysisDAO newAnalysisDAO = NewAnalysisDAO.getInstance();
            NewKpiDAO newKpiDAO = NewKpiDAO.getInstance();
            NewMapsDAO newMapsDAO = NewMapsDAO.getInstance();
            ArrayList<String> captionDash = new ArrayList<String>();
            ArrayList<Boolean> sourcePathFavoritos = new ArrayList<Boolean>();

            // listLinks, paths, sourceTypeDash and listItemObject are filled together, one entry
            // per kept item, so index i in each list refers to the same row. The snapshot list and
            // the adapter are built from these lists in step.
            listLinks = new ArrayList<List<ItemLink>>();
            paths = new ArrayList<String>();
            sourceTypeDash = new ArrayList<String>();

            listItemObject = new ArrayList<ItemObject>();

            for (DashBoardItem dashItem: dashBoardItemList) {
                try {
                    ItemObject itemObject = new ItemObject();
                    // Items whose path has neither .analysis nor .kpi are kept only if the path
                    // has .newmap; any other path is skipped by continue. For example, items
                    // a.analysis, b.kpi, c.newmap and d.other yield three rows.
                    if (!dashItem.getSourcePath().contains(".analysis") && !dashItem.getSourcePath().contains(".kpi")) {
                        if (dashItem.getSourcePath().contains(".newmap")) {
                            NewMaps maps = newMapsDAO.getMapsByPath(dashItem.getSourcePath());
                            captionDash.add(maps.getTitle());
                            sourcePathFavoritos.add(maps.isFavorite());

                            List<ItemLink> itemLinks = dashItem.getItemLinks();
                            itemObject.setTitle( dashItem.getTitle() );
                            itemObject.setPath( dashItem.getSourcePath() );
                            listLinks.add(itemLinks);
                            paths.add(dashItem.getSourcePath());
                            sourceTypeDash.add(dashItem.getSourceType());
                            listItemObject.add( itemObject );
                        }
                        continue;
                    }
                    NewAnalysis analysis = null;
                    NewKpi kpi = null;

                    // Here the path holds .analysis or .kpi. The lookup runs before anything goes
                    // into the aligned lists, so an item whose lookup throws is dropped by the
                    // inner catch without breaking the alignment.
                    if (dashItem.getSourcePath().contains(".analysis")) {
                        analysis = newAnalysisDAO.getAnalysisByPath(dashItem.getSourcePath());
                        captionDash.add(analysis.getTitle());
                        sourcePathFavoritos.add(analysis.isFavorite());
                    } else {
                        kpi = newKpiDAO.getKpiByPath(dashItem.getSourcePath());
                        captionDash.add(kpi.getName());
                        sourcePathFavoritos.add(kpi.isFavorite());
                    }
                    itemObject.setTitle( dashItem.getTitle() );
                    itemObject.setPath( dashItem.getSourcePath() );
                    List<ItemLink> itemLinks = dashItem.getItemLinks();
                    listLinks.add(itemLinks);
                    paths.add(dashItem.getSourcePath());
                    sourceTypeDash.add(dashItem.getSourceType());
                    listItemObject.add( itemObject );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            mRecyclerView.setHasFixedSize(true);

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(mLayoutManager);


            String dashPath = newDashBoardT.getPath();
            String fromDashboardPath = "";

            // heightList is the screen height in pixels of the default display, and it is passed
            // on to the adapter.
            Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);

            float initialScale = Utils.getInitialScale( getActivity() );
            heightList = size.y;

            // Builds the snapshots for the collected paths, using the filter options from the
            // arguments and the device's initial scale; fromDashboardPath is always empty here.
            snapshotList = Utils.getSnapshotList(
                    getActivity(),
                    paths,
                    filter,
                    true,
                    plainFilter,
                    initialScale,
                    dashPath,
                    fromDashboardPath,
                    false,
                    true,
                    sourceTypeDash
            );

            mAdapter = new ViewPagerDashboardList(
                    getActivity(),
                    listItemObject,
                    paths,
                    sourceTypeDash,
                    newDashBoardT,
                    newProjeto,
                    false,
                    "",
                    heightList,
                    listLinks,
                    snapshotList,
                    modeNetwork
            );

            // A view cache as large as the item count lets RecyclerView keep every off-screen row
            // without rebinding it.
            mRecyclerView.setItemViewCacheSize(listItemObject.size());
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after showDashboard has filled snapshotList and the aligned lists. Each snapshot
     * gets the JSON, URL-encoded, as a plain-filter query part, plus the "filter" marker; for
     * example, an empty array gives "&plain-filter=%5B%5D".
     */
    public void setFilter(JSONArray jsonArray, Context context) {

        for (Snapshot s: snapshotList) {
            // A failure on one snapshot is printed and the loop goes on with the rest.
            try {
                s.setPlainFilter("&plain-filter=" + URLEncoder.encode(jsonArray.toString(), "UTF-8"));
                s.setFilter("filter");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        for (Snapshot s: snapshotList) {

        }

        // A fresh adapter is built over the same lists with the filter flag set and the JSON text.
        // It replaces the current adapter, together with a new layout manager bound to the given
        // context.
        ViewPagerDashboardList adapterFilter = new ViewPagerDashboardList(
                (Activity) context,
                listItemObject,
                paths,
                sourceTypeDash,
                newDashBoardT,
                newProjeto,
                true,
                jsonArray.toString(),
                heightList,
                listLinks,
                snapshotList,
                modeNetwork
        );

        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setItemViewCacheSize(listItemObject.size());
        mRecyclerView.setAdapter( adapterFilter );
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Null when onCreate had no arguments or no panel matched id_cockpit_panel.
     */
    public CockpitPanel getCockpitPanel() {
        return cockpitPanel;
    }
}

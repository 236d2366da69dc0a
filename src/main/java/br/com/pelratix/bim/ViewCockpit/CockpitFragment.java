/*
 * Shows a cockpit as swipeable panel pages under a tab bar, with a filter overlay for dashboard
 * panels. onCreate looks up the project, profile and cockpit from their DAOs using the fragment
 * arguments. onCreateView binds the views and calls loadCockpit, which keeps only panels that
 * resolve to a stored object or carry displayable content, and hands them to a
 * CockpitPagerAdapter. mount takes a dashboard, shows llFilter, fetches that dashboard's filters
 * through FilterRequest and builds one tab per filter. The Filtrar button gathers each
 * FilterFragment's JSON and passes the array to the dashboard page with the same path. onCreate
 * must run before onCreateView, because loadCockpit reads the cockpit loaded there.
 */
package br.com.pelratix.bim.ViewCockpit;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.pelratix.bim.API.analysis.NewAnalysis;
import br.com.pelratix.bim.API.analysis.NewAnalysisDAO;
import br.com.pelratix.bim.API.cockpit.Cockpit;
import br.com.pelratix.bim.API.cockpit.CockpitDAO;
import br.com.pelratix.bim.API.cockpit.CockpitPanel;
import br.com.pelratix.bim.API.dashboard.DefaultFilter;
import br.com.pelratix.bim.API.dashboard.Filter;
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
import br.com.pelratix.bim.Filter.FilterFragment;
import br.com.pelratix.bim.Filter.FilterPagerAdapter;
import br.com.pelratix.bim.Filter.FilterRequest;
import br.com.pelratix.bim.R;
import br.com.pelratix.bim.model.DashFilter;
import br.com.pelratix.bim.utils.FontAwesome321;
import br.com.pelratix.bim.utils.Utils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.mikepenz.iconics.IconicsDrawable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CockpitFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    private ViewPager viewPager;
    private SimpleTabBar simpleTabBar;


    /**
     * Loaded in onCreate; loadCockpit replaces its panel list with the filtered one, so this
     * object is changed in place before the adapter receives it.
     */
    private Cockpit cockpit;
    private Button btnCancelar;
    private Button btnFiltrar;

    private CockpitPagerAdapter cockpitPagerAdapter;
    private CockpitDAO cockpitDAO;

    private ViewPager vpFilter;
    private SimpleTabBar stbFilter;
    private LinearLayout llFilter;

    /**
     * Dashboard whose filters are currently built into vpFilter; mount compares paths against it
     * to decide whether the tabs must be rebuilt.
     */
    private NewDashBoardT newDashBoardTSelectedFilter;

    private NewProjeto newProjeto;
    private NewProfile newProfile;

    /**
     * The cockpit DAO singleton is fetched here so it is ready when onCreate runs.
     */
    public CockpitFragment() {
        cockpitDAO = CockpitDAO.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Callers must supply id_projeto, id_profile and id_cockpit, because loadCockpit reads
        // cockpit unconditionally from onCreateView. The project is looked up by id, while the
        // profile and cockpit are looked up by external id.
        if (getArguments() != null) {
            NewProjetoDAO newProjetoDAO = NewProjetoDAO.getInstance();
            newProjeto = newProjetoDAO.getProjetoById(getArguments().getInt("id_projeto"));

            NewProfileDAO newProfileDAO = NewProfileDAO.getInstance();
            newProfile = newProfileDAO.getProfileByIdExterno(getArguments().getInt("id_profile"));

            cockpit = cockpitDAO.getCockpitsByIdExterno(getArguments().getInt("id_cockpit"));
        }
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is not attached to container here (false), since the fragment manager adds the
        // returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_cockpit, container, false);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpagerCockpit);
        simpleTabBar = (SimpleTabBar) rootView.findViewById(R.id.simpleTabBar);

        vpFilter = (ViewPager) rootView.findViewById(R.id.vpFilter);
        stbFilter = (SimpleTabBar) rootView.findViewById(R.id.stbFilter);
        llFilter = (LinearLayout) rootView.findViewById(R.id.llFilter);

        btnCancelar = (AppCompatButton) rootView.findViewById(R.id.btnCancelar);
        btnFiltrar = (AppCompatButton) rootView.findViewById(R.id.btnFiltrar);

        // Runs after every view above is bound, since loadCockpit uses viewPager, simpleTabBar
        // and, through the page listener, llFilter.
        loadCockpit();

        return rootView;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds the page list. A panel with a path is kept only if the DAO for the marker found in
     * the path (.analysis, .kpi, .dashboard or .newmap) returns an object for that path, and a
     * path with none of these markers is dropped. A panel without a path is kept when it has
     * content and a type other than INDEX_PAGE_ITEM. Example: paths a.kpi (found), b.dashboard
     * (not found) and c.txt yield one page.
     */
    public void loadCockpit() {

        List<CockpitPanel> cockpitPanelList = new ArrayList<CockpitPanel>();

        // The markers are tested in a fixed order, so a path containing several is judged by the
        // first, e.g. x.analysis.kpi goes to the analysis DAO only.
        for (CockpitPanel cockpitPanel : cockpit.getCockpitPanels()) {
            if (cockpitPanel.getPath() != null) {
                if (cockpitPanel.getPath().contains(".analysis")) {
                    NewAnalysisDAO newAnalysisDAO = NewAnalysisDAO.getInstance();
                    NewAnalysis analysis = newAnalysisDAO.getAnalysisByPath(cockpitPanel.getPath());
                    if (analysis != null)
                        cockpitPanelList.add(cockpitPanel);
                } else if (cockpitPanel.getPath().contains(".kpi")) {
                    NewKpiDAO newKpiDAO = NewKpiDAO.getInstance();
                    NewKpi kpi = newKpiDAO.getKpiByPath(cockpitPanel.getPath());
                    if (kpi != null)
                        cockpitPanelList.add(cockpitPanel);
                } else if (cockpitPanel.getPath().contains(".dashboard")) {
                    NewDashBoardDAOT newDashBoardDAOT = NewDashBoardDAOT.getInstance();
                    NewDashBoardT newDashBoardT = newDashBoardDAOT.getDashBoardByPath(cockpitPanel.getPath());
                    if (newDashBoardT != null)
                        cockpitPanelList.add(cockpitPanel);
                } else if (cockpitPanel.getPath().contains(".newmap")) {

                    NewMapsDAO newMapsDAO = NewMapsDAO.getInstance();
                    NewMaps newMaps = newMapsDAO.getMapsByPath(cockpitPanel.getPath());
                    if (newMaps != null) {
                        cockpitPanelList.add(cockpitPanel);
                    }

                }

            } else if (cockpitPanel.getContent() != null && cockpitPanel.getType() != null && !cockpitPanel.getType().equals("INDEX_PAGE_ITEM")) {
                cockpitPanelList.add(cockpitPanel);
            }
        }

        // The filtered list replaces the cockpit's own panels, so the adapter below builds pages
        // only for the kept ones.
        cockpit.setCockpitPanels(cockpitPanelList);

        // This fragment is passed to the adapter together with the project and profile, and the
        // adapter is kept in a field so the Filtrar handler can later find a dashboard page by
        // path.
        cockpitPagerAdapter = new CockpitPagerAdapter(getChildFragmentManager(), cockpit, getActivity(), new FontAwesome321(), newProjeto, newProfile, this);
        viewPager.setAdapter(cockpitPagerAdapter);

        // Keeps one page on each side of the current one alive in the pager.
        viewPager.setOffscreenPageLimit(1);
        // Clears tabs left from an earlier call before the bar is rebuilt from the new adapter.
        simpleTabBar.removeAllViews();
        simpleTabBar.setupWithViewPager(viewPager);

        FontAwesome321 fontAwesome = new FontAwesome321();

        // Each tab's filter icon is drawn in the neutral colour first. A tab without ibFilter
        // makes findViewById return null, and the resulting exception is caught so the other tabs
        // still get their icon.
        for (View view : simpleTabBar.getViewList()) {
            try {
                ImageButton ibFilter = (ImageButton) view.findViewById(R.id.ibFilter);
                ibFilter.setImageDrawable(new IconicsDrawable(getActivity(), fontAwesome.getIcon("iconfilter")).sizeDp(25).color(getResources().getColor(R.color.neutralColor2)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The first tab's icon is then redrawn in tema2, matching the page the pager opens on.
        if (simpleTabBar.getViewList().size() > 0) {
            try {

                View view = simpleTabBar.getViewList().get(0);
                ImageButton ibFilter = (ImageButton) view.findViewById(R.id.ibFilter);

                ibFilter.setImageDrawable(new IconicsDrawable(getActivity(), fontAwesome.getIcon("iconfilter")).sizeDp(25).color(getResources().getColor(R.color.tema2)));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Hides the filter overlay on each page change, so a filter panel opened for one page does
        // not stay over another.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                llFilter.setVisibility(View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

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

    /**
     * Shows the filter overlay for newDashBoardT. Filters are fetched and the tabs rebuilt only
     * when no dashboard was set before or the path differs. A repeat call for the same path just
     * shows llFilter with the existing tabs and button handlers. Example: mount(A) then mount(A)
     * loads once, and a later mount(B) reloads.
     */
    public void mount(NewDashBoardT newDashBoardT) {

        llFilter.setVisibility(View.VISIBLE);

        if (newDashBoardTSelectedFilter == null || !(newDashBoardT.getPath().equals(newDashBoardTSelectedFilter.getPath()))) {
            newDashBoardTSelectedFilter = newDashBoardT;

            // The loading dialog is shown here and handed to FilterRequest; this method never
            // closes it itself.
            SweetAlertDialog sweetAlertDialog = Utils.showDialogLoading(getActivity(), "Carregando filtros", "");
            sweetAlertDialog.show();

            FilterRequest filterRequest = new FilterRequest(newDashBoardT.getFiltersList(), true, sweetAlertDialog);

            filterRequest.listDashFilter(new FilterRequest.OnComplete<List<DashFilter>>() {
                @Override
                public void accept(final List<DashFilter> filterList) {

                    final FontAwesome321 fontAwesome = new FontAwesome321();

                    // The completion callback is not assumed to run on the UI thread, so all view
                    // changes are posted to it; a screen already left gets none.
                    Activity activity = getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // Created on the UI thread because the adapter and the tab views
                                // below belong to this fragment's views.
                                final FilterPagerAdapter filterPagerAdapter = new FilterPagerAdapter(getChildFragmentManager(), getActivity(), filterList, fontAwesome, newDashBoardT);

                                // Old page views are removed before the new adapter is set, so
                                // filters from a previous dashboard do not linger.
                                vpFilter.removeAllViews();
                                vpFilter.setAdapter(filterPagerAdapter);

                                stbFilter.removeAllViews();
                                stbFilter.setupWithViewPager(vpFilter);

                                // tabIndex walks filterList in step with the tab views, which assumes one
                                // tab per filter in the same order.
                                int tabIndex = 0;
                                for (View view : stbFilter.getViewList()) {

                                    TextView textView = (TextView) view.findViewById(R.id.tvText);
                                    ImageView imageView = (ImageView) view.findViewById(R.id.ivImage);
                                    LinearLayout llBack = (LinearLayout) view.findViewById(R.id.llBack);

                                    DashFilter dashFilter = filterList.get(tabIndex);

                                    // A tab whose filter id appears in the dashboard's default
                                    // filter list is drawn selected: white text and icon on the
                                    // filtershape background. Dashes are stripped from the icon
                                    // name before lookup, e.g. a-b becomes ab.
                                    DefaultFilter defaultFilter = newDashBoardT.getDefaultFilter();

                                    List<Filter> defaultFilters = defaultFilter.getFilters();
                                    for (Filter filterItem : defaultFilters) {
                                        if (dashFilter.getId_externo() == filterItem.getFilter()) {
                                            llBack.setBackgroundResource(R.drawable.filtershape);
                                            textView.setTextColor(getActivity().getResources().getColor(R.color.white));
                                            imageView.setImageDrawable(new IconicsDrawable(getActivity(), fontAwesome.getIcon(filterList.get(tabIndex).getIcon().replace("-", ""))).sizeDp(20).color(Color.WHITE));
                                        }
                                    }

                                    tabIndex++;
                                }

                                // The click handler is replaced on each rebuild, so it always
                                // closes over the latest adapter, filterList and dashboard.
                                btnFiltrar.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // Walks the filter fragments in page order and pairs each
                                        // with the tab view and filterList entry at the same
                                        // count. A non-null mountFilter result is added to the
                                        // array and its tab is drawn selected. A null result
                                        // leaves that filter out and draws its tab plain, white
                                        // background with black text and icon.
                                        JSONArray jsonArray = new JSONArray();
                                        List<View> viewList = stbFilter.getViewList();

                                        int count = 0;
                                        for (Fragment object : filterPagerAdapter.getFilterFragmentList()) {
                                            try {
                                                FilterFragment fragment = (FilterFragment) object;

                                                JSONObject jsonObject = fragment.mountFilter();

                                                View tabView = viewList.get(count);
                                                TextView textView = (TextView) tabView.findViewById(R.id.tvText);
                                                ImageView imageView = (ImageView) tabView.findViewById(R.id.ivImage);
                                                LinearLayout llBack = (LinearLayout) tabView.findViewById(R.id.llBack);

                                                if (jsonObject != null) {
                                                    jsonArray.put(jsonObject);

                                                    llBack.setBackgroundResource(R.drawable.filtershape);
                                                    textView.setTextColor(getActivity().getResources().getColor(R.color.white));
                                                    imageView.setImageDrawable(new IconicsDrawable(getActivity(), fontAwesome.getIcon(filterList.get(count).getIcon().replace("-", ""))).sizeDp(25).color(Color.WHITE));
                                                } else {
                                                    llBack.setBackgroundResource(R.color.white);
                                                    textView.setTextColor(getActivity().getResources().getColor(R.color.black));
                                                    imageView.setImageDrawable(new IconicsDrawable(getActivity(), fontAwesome.getIcon(filterList.get(count).getIcon().replace("-", ""))).sizeDp(25).color(Color.BLACK));
                                                }
                                                count++;
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }


                                        }

                                        // The JSON array goes to the dashboard page whose path
                                        // matches the dashboard these filters were built for; the
                                        // overlay is then hidden.
                                        CockpitFragmentItemDashboard dashboardFragment = cockpitPagerAdapter.getDashboardFragment(newDashBoardT.getPath());
                                        dashboardFragment.setFilter(jsonArray, getActivity());

                                        llFilter.setVisibility(View.GONE);

                                    }
                                });

                                // Hides the overlay without sending anything to the dashboard
                                // page.
                                btnCancelar.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        llFilter.setVisibility(View.GONE);
                                    }
                                });

                            } catch (Exception e) {
                                // An exception here leaves whatever part of the tabs and handlers
                                // was already set up.
                                e.printStackTrace();
                            }
                        }
                    });


                }
            });
        }
    }

    interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

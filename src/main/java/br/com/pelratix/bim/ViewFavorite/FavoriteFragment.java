/*
 * Shows a project's favourite analyses, KPIs, dashboards and maps in a grid, offers a search over
 * locally stored items, and on swipe-to-refresh downloads the favourites again and syncs the local
 * store. onCreate reads the project id from the arguments, onCreateView binds the views and loads
 * the project and profile, and onResume reloads the project and calls loadFavorites. loadFavorites
 * turns each favourite path into a grid entry by looking it up in the DAO chosen by its path
 * suffix, then attaches the refresh and search listeners. GetDataTask fetches the favourite list
 * and each item in the background, replaces the local copies, and on the main thread stops the
 * spinner and calls loadFavorites again. onCreateView must run before loadFavorites, because that
 * is where the grid, refresh layout, search view and project DAO are set.
 */
package br.com.pelratix.bim.ViewFavorite;

import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.pelratix.bim.API.ObjectMapperFactory;
import br.com.pelratix.bim.API.analysis.NewAnalysis;
import br.com.pelratix.bim.API.analysis.NewAnalysisDAO;
import br.com.pelratix.bim.API.dashboard.NewDashBoardDAOT;
import br.com.pelratix.bim.API.dashboard.NewDashBoardT;
import br.com.pelratix.bim.API.kpi.NewKpi;
import br.com.pelratix.bim.API.kpi.NewKpiDAO;
import br.com.pelratix.bim.API.maps.NewMaps;
import br.com.pelratix.bim.API.maps.NewMapsDAO;
import br.com.pelratix.bim.API.profile.NewProfile;
import br.com.pelratix.bim.API.profile.NewProfileDAO;
import br.com.pelratix.bim.API.projeto.Favorito;
import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.API.projeto.NewProjetoDAO;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.DAO.MapsFiltersDAO;
import br.com.pelratix.bim.DAO.MapsQueryParamsDAO;
import br.com.pelratix.bim.R;
import br.com.pelratix.bim.model.MapsFilters;
import br.com.pelratix.bim.model.MapsQueryParams;
import br.com.pelratix.bim.utils.Utils;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.SearchSuggestionsAdapter;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Items are told apart only by substrings of their path, so the branch order in each method
 * decides which DAO a path goes to.
 */
public class FavoriteFragment extends Fragment {
    /**
     * Set in onCreateView and used later by onResume and by GetDataTask to read and save the
     * project.
     */
    private NewProjetoDAO newProjetoDAO;
    /**
     * Current project, read again on each resume; GetDataTask replaces its favourite list on this
     * same object, so the next loadFavorites sees the new list.
     */
    private NewProjeto newProjeto;
    private NewProfile newProfile;
    /**
     * These four DAOs come from getInstance when the fragment is built, unlike the project,
     * profile, setting and maps DAOs, which are fetched in onCreateView.
     */
    private NewAnalysisDAO newAnalysisDAO = NewAnalysisDAO.getInstance();
    private NewKpiDAO newKpiDAO = NewKpiDAO.getInstance();
    private NewDashBoardDAOT newDashBoardDAOT = NewDashBoardDAOT.getInstance();
    private NewMapsDAO newMapsDAO = NewMapsDAO.getInstance();
    private MapsQueryParamsDAO mapsQueryParamsDAO;
    private MapsFiltersDAO mapsFiltersDAO;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Stays 0 when the fragment has no arguments, and getProjetoById is then called with 0.
     */
    private int id_projeto;
    private SettingDAO settingDAO;
    private FloatingSearchView floatingSearchView;

    private OnFragmentInteractionListener mListener;

    public FavoriteFragment() {
    }

    /**
     * Only reads the project id; nothing is loaded here because the views do not exist yet.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an arguments bundle the id keeps its default of 0.
        if (getArguments() != null) {
            id_projeto = getArguments().getInt("id_projeto");
        }
    }

    /**
     * Binds views and fetches DAOs but fills nothing; the grid is first filled in onResume through
     * loadFavorites.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_favorite,
                container, false);

        floatingSearchView = (FloatingSearchView) rootView.findViewById(R.id.floatingSearchView);

        // Must come before onResume, which calls getProjetoById on this DAO.
        newProjetoDAO = NewProjetoDAO.getInstance();
        // The project and profile are read once per view creation (the project again on each
        // resume) and shared by the grid, the search and the refresh task.
        newProjeto = newProjetoDAO.getProjetoById(id_projeto);
        NewProfileDAO newProfileDAO = NewProfileDAO.getInstance();
        newProfile = newProfileDAO.getProfile();

        // gridView is declared further down but used the same way as the other view fields.
        gridView = (GridView) rootView.findViewById(R.id.gridView1);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        // settingDAO is stored here; the methods below do not read it.
        settingDAO = SettingDAO.getInstance();
        // The two maps DAOs are needed by GetDataTask, which clears and rebuilds query params and
        // filters per map path.
        mapsQueryParamsDAO = MapsQueryParamsDAO.getInstance();
        mapsFiltersDAO = MapsFiltersDAO.getInstance();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, after onCreateView has set the views and DAOs that loadFavorites
        // uses. The project is read again: its favourites may have changed on another screen.
        newProjeto = newProjetoDAO.getProjetoById(id_projeto);
        // Reattaches all listeners and sets a new adapter each time, so calling it again does not
        // stack handlers.
        loadFavorites();
    }

    /**
     * Forwards the URI only when a listener is set; after onDetach it is null and the call does
     * nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Clearing the listener here keeps onButtonPressed from reaching an activity the fragment has
     * left.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Assigned in onCreateView; each loadFavorites call gives it a fresh adapter.
     */
    private GridView gridView;

    /**
     * Builds the grid list from the project's favourite paths, keeping only items that exist in
     * the local store and are available on mobile. Each kept item is flagged favourite and written
     * back, so search suggestions read the flag from the store. After the grid is set, it attaches
     * the refresh, search, suggestion-click and suggestion-icon handlers.
     */
    public void loadFavorites() {
        List<Favorito> favoritoList = newProjeto.getFavoritoList();
        FavoriteObject favoriteObject;
        List<FavoriteObject> list = new ArrayList<FavoriteObject>();
        NewDashBoardT newDashBoardT;
        // Fetches the dashboard DAO again; the field was already set at construction.
        newDashBoardDAOT = NewDashBoardDAOT.getInstance();
        NewAnalysis newAnalysis;
        NewMaps newMaps;
        NewKpi newKpi;
        // With no favourite list the grid gets an empty adapter, and the listeners below are still
        // attached.
        if (favoritoList != null)
            for (Favorito favorito : favoritoList){
                favoriteObject = new FavoriteObject();
                // contains() is checked in this order and the first match wins: for example a path
                // ending in sales.kpi skips the analysis test and takes the KPI branch. A path
                // matching no suffix adds nothing.
                if (favorito.getPath().contains(".analysis")) {
                    newAnalysis = newAnalysisDAO.getAnalysisByPath(favorito.getPath());
                    // An item missing from the local store or not available on mobile is left out
                    // of the grid and its favourite flag is not written.
                    if (newAnalysis != null) {
                        if (newAnalysis.isAvailableOnMobile() == true){
                            // Writing the flag back is what lets search suggestions carry
                            // isFavorite; the grid entry then copies the flag just set.
                            newAnalysis.setFavorite(true);
                            newAnalysisDAO.Update(newAnalysis);
                            favoriteObject.setTitle(newAnalysis.getTitle());
                            favoriteObject.setDescription(newAnalysis.getDescription());
                            favoriteObject.setPath(newAnalysis.getPath());
                            favoriteObject.setFavorite(newAnalysis.isFavorite());
                            list.add(favoriteObject);
                        }
                    }
                } else if (favorito.getPath().contains(".kpi")) {
                    newKpi = newKpiDAO.getKpiByPath(favorito.getPath());
                    if (newKpi != null) {
                        if (newKpi.isAvailableOnMobile()) {
                            newKpi.setFavorite(true);
                            newKpiDAO.Update(newKpi);
                            // KPIs show their name as the title, where analyses and dashboards
                            // show their title and maps their caption.
                            favoriteObject.setTitle(newKpi.getName());
                            favoriteObject.setDescription(newKpi.getDescription());
                            favoriteObject.setPath(newKpi.getPath());
                            favoriteObject.setFavorite(newKpi.isFavorite());
                            list.add(favoriteObject);
                        }
                    }
                } else if (favorito.getPath().contains(".dashboard")) {
                    newDashBoardT = newDashBoardDAOT.getDashBoardByPath(favorito.getPath());
                    if (newDashBoardT != null) {
                        if (newDashBoardT.isAvailableOnMobile()) {
                            newDashBoardT.setFavorite(true);
                            newDashBoardDAOT.Update(newDashBoardT);
                            favoriteObject.setTitle(newDashBoardT.getTitle());
                            favoriteObject.setDescription(newDashBoardT.getDescription());
                            favoriteObject.setPath(newDashBoardT.getPath());
                            favoriteObject.setFavorite(newDashBoardT.isFavorite());
                            list.add(favoriteObject);
                        }
                    }
                } else if (favorito.getPath().contains(".maps") || favorito.getPath().contains(".newmap")) {
                    newMaps = newMapsDAO.getMapsByPath(favorito.getPath());
                    if (newMaps != null) {
                        if (newMaps.isAvailableOnMobile()) {
                            newMaps.setFavorite(true);
                            newMapsDAO.Update(newMaps);
                            favoriteObject.setTitle(newMaps.getCaption());
                            favoriteObject.setDescription(newMaps.getDescription());
                            favoriteObject.setPath(newMaps.getPath());
                            favoriteObject.setFavorite(newMaps.isFavorite());
                            list.add(favoriteObject);
                        }
                    }
                }
            }
        // The adapter gets the project and profile as well, the same values passed to
        // Utils.showItem from the search.
        gridView.setAdapter(new FavoriteAdapter(getActivity(), list, newProjeto, newProfile));

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorTema1, R.color.colorTema2, R.color.colorTema4);
        mSwipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A new task is made per swipe because an AsyncTask instance can be
                        // executed only once.
                        GetDataTask d = new GetDataTask();
                        // The thread pool executor runs this task alongside other AsyncTasks
                        // instead of queueing it behind them on the serial executor.
                        d.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });

        // Each keystroke queries all four DAOs directly in this callback and swaps in the new
        // suggestions.
        floatingSearchView.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {
            @Override
            public void onSearchTextChanged(String oldQuery, final String newQuery) {
                // Only a change from non-empty to empty clears the list. For example "ab" to ""
                // clears, but "" to "" falls through and searches with an empty query.
                if ((!oldQuery.equals("") && newQuery.equals(""))) {
                    floatingSearchView.clearSuggestions();
                } else {
                    //this shows the top left circular progress
                    floatingSearchView.showProgress();

                    List<SearchSuggestion> searchSuggestions = new ArrayList<SearchSuggestion>();
                    // String.valueOf returns the same String for a non-null query; every search is
                    // limited to the current project's external id.
                    List<NewAnalysis> analysisList= newAnalysisDAO.getAnalysisSearch(String.valueOf(newQuery), newProjeto.getId_externo());
                    List<NewDashBoardT> dashBoardList= newDashBoardDAOT.getDashBoardSearch(String.valueOf(newQuery), newProjeto.getId_externo());
                    List<NewKpi> kpiList= newKpiDAO.getKpiSearch(String.valueOf(newQuery), newProjeto.getId_externo());
                    List<NewMaps> mapsList= newMapsDAO.getMapsSearch(String.valueOf(newQuery), newProjeto.getId_externo());
                    // Suggestions come in this order: analyses, dashboards, maps, then KPIs, each
                    // keeping only items available on mobile.
                    String title;
                    for (NewAnalysis a : analysisList) {
                        if (a.isAvailableOnMobile()) {
                            // The title falls back from title to caption and ends as "" when both
                            // are null, so a suggestion never gets a null title.
                            title = "";
                            if (a.getTitle() != null)
                                title = a.getTitle();
                            else if (a.getCaption() != null)
                                title = a.getCaption();
                            searchSuggestions.add(new FavoriteObject(title, a.getDescription(), a.getPath(), a.isFavorite()));
                        }
                    }
                    for (NewDashBoardT a : dashBoardList) {
                        if (a.isAvailableOnMobile()) {
                            title = "";
                            if (a.getTitle() != null)
                                title = a.getTitle();
                            else if (a.getCaption() != null)
                                title = a.getCaption();
                            searchSuggestions.add(new FavoriteObject(title, a.getDescription(), a.getPath(), a.isFavorite()));
                        }
                    }
                    for (NewMaps a : mapsList) {
                        if (a.isAvailableOnMobile()) {
                            title = "";
                            if (a.getTitle() != null)
                                title = a.getTitle();
                            else if (a.getCaption() != null)
                                title = a.getCaption();
                            searchSuggestions.add(new FavoriteObject(title, a.getDescription(), a.getPath(), a.isFavorite()));
                        }
                    }
                    for (NewKpi a : kpiList) {
                        if (a.isAvailableOnMobile()) {
                            title = "";
                            // For KPIs the fallback is name first, then title.
                            if (a.getName() != null)
                                title = a.getName();
                            else if (a.getTitle() != null)
                                title = a.getTitle();
                            searchSuggestions.add(new FavoriteObject(title, a.getDescription(), a.getPath(), a.isFavorite()));
                        }
                    }
                    // Replaces the whole list rather than adding to it, so results from the
                    // previous query do not remain.
                    floatingSearchView.swapSuggestions(searchSuggestions);

                    //hides progress
                    floatingSearchView.hideProgress();
                }
            }
        });

        floatingSearchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
                // Every suggestion built in onSearchTextChanged is a FavoriteObject, so this cast
                // holds for suggestions from that handler.
                FavoriteObject favoriteObject = (FavoriteObject) searchSuggestion;
                // Opens the item by its path; the flags and strings passed after the profile stay
                // the same for every suggestion.
                Utils.showItem(getActivity(), favoriteObject.getPath(), newProjeto, newProfile, false,"",false,false,"");

            }

            // Pressing search does nothing beyond the suggestions already shown.
            @Override
            public void onSearchAction(String currentQuery) {

            }
        });
        floatingSearchView.setOnFocusChangeListener(new FloatingSearchView.OnFocusChangeListener() {
            @Override
            public void onFocus() {

            }

            @Override
            public void onFocusCleared() {
            }
        });

        // Picks the suggestion icon from the path with the same suffix order as loadFavorites; a
        // path matching none leaves the icon as it was.
        floatingSearchView.setOnBindSuggestionCallback(new SearchSuggestionsAdapter.OnBindSuggestionCallback() {
            @Override
            public void onBindSuggestion(View suggestionView, ImageView leftIcon, TextView textView, SearchSuggestion item, int itemPosition) {
                FavoriteObject favoriteObject = (FavoriteObject) item;
                if (favoriteObject.getPath().contains(".analysis"))
                    leftIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_analise, null));
                else if (favoriteObject.getPath().contains(".kpi"))
                    leftIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_kpi, null));
                    else if (favoriteObject.getPath().contains(".dashboard"))
                    leftIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_dashboard, null));
                else if (favoriteObject.getPath().contains(".maps") || favoriteObject.getPath().contains(".newmap"))
                    leftIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_mapa, null));
            }
        });
    }

    /**
     * Returns null when the favourite list fetch or parse fails and "" otherwise; onPostExecute
     * runs in both cases and does not read the result.
     */
    private class GetDataTask extends AsyncTask<Object, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... params) {

            // objResult is reused for each favourite and overwritten on each loop pass.
            JSONArray favoriteResult = null;
            JSONObject objResult = null;
            ObjectMapper objectMapper = ObjectMapperFactory.getInstance();
            JSONArray mapsQueryParamsResult;
            JSONObject mapsQueryParamsResultObject;
            JSONObject filter;
            JSONArray filterResult;


            try {
                // If this request or the parse below throws, the outer catch logs and returns
                // null, and the project keeps its old favourite list.
                favoriteResult = Utils.requestWebServiceJSONArray(Utils.apiAuthEncond(),Utils.apiUsersFavorites(newProfile,newProjeto));
                TypeReference<List<Favorito>> typeReference = new TypeReference<List<Favorito>>() {};
                List<Favorito> favoriteList = objectMapper.readValue(favoriteResult.toString(), typeReference);
                // The new list is saved before any item is fetched, so it is kept even when some
                // item requests fail.
                newProjeto.setFavoritoList(favoriteList);
                newProjetoDAO.Update(newProjeto);
                NewAnalysis newAnalysis;
                NewAnalysis newAnalysisDB;
                NewDashBoardT newDashBoardT;
                NewDashBoardT newDashBoardTDB;
                NewMaps newMaps;
                NewMaps newMapsDB;
                NewKpi newKpi;
                NewKpi newKpiDB;
                TypeReference<NewAnalysis> typeReferenceNewAnalysis;
                // Each favourite has its own try, so one failed fetch or parse is printed and the
                // loop moves on to the next path.
                for (Favorito favorito : favoriteList) {
                    try {
                        // One request reads the item's full JSON by path; the parse below depends
                        // on which suffix matches.
                        objResult = Utils.requestWebServiceJSONObject(Utils.apiAuthEncond(),Utils.apiProjectsRead(favorito.getPath()));
                        // The order here is analysis, dashboard, KPI, maps, newmap, which differs
                        // from loadFavorites; a path containing .maps never reaches the newmap
                        // branch.
                        if (favorito.getPath().contains(".analysis")) {
                            typeReferenceNewAnalysis = new TypeReference<NewAnalysis>() {};
                            newAnalysis = objectMapper.readValue(objResult.toString(), typeReferenceNewAnalysis);
                            // The flag is set before saving so the stored row is already marked
                            // favourite.
                            newAnalysis.setFavorite(true);
                            newAnalysisDB = newAnalysisDAO.getAnalysisByPath(favorito.getPath());
                            // Available items replace any stored copy by deleting by path and
                            // saving; unavailable items remove the stored copy. For example an
                            // analysis now hidden from mobile is deleted and then drops out of the
                            // grid on reload.
                            if (newAnalysis.isAvailableOnMobile()) {
                                if (newAnalysisDB == null) {
                                    newAnalysisDAO.Save(newAnalysis);
                                } else {
                                    newAnalysisDAO.deleteByPath(newAnalysisDB.getPath());
                                    newAnalysisDAO.Save(newAnalysis);
                                }
                            } else {
                                if (newAnalysisDB != null)
                                    newAnalysisDAO.deleteByPath(newAnalysisDB.getPath());
                            }

                        } else if (favorito.getPath().contains(".dashboard")) {
                            TypeReference<NewDashBoardT> typeReferenceNewDashboard = new TypeReference<NewDashBoardT>() {
                            };
                            newDashBoardT = objectMapper.readValue(objResult.toString(), typeReferenceNewDashboard);
                            newDashBoardT.setFavorite(true);
                            newDashBoardTDB = newDashBoardDAOT.getDashBoardByPath(favorito.getPath());
                            if (newDashBoardT.isAvailableOnMobile()) {
                                if (newDashBoardTDB == null) {
                                    newDashBoardDAOT.Save(newDashBoardT);
                                } else {
                                    newDashBoardDAOT.deleteByPath(newDashBoardTDB.getPath());
                                    newDashBoardDAOT.Save(newDashBoardT);
                                }
                            } else {
                                if (newDashBoardTDB != null)
                                    newDashBoardDAOT.deleteByPath(newDashBoardTDB.getPath());
                            }
                        } else if (favorito.getPath().contains(".kpi")) {
                            TypeReference<NewKpi> typeReferenceKpi = new TypeReference<NewKpi>() {};
                            newKpi = objectMapper.readValue(objResult.toString(), typeReferenceKpi);
                            newKpi.setFavorite(true);
                            newKpiDB = newKpiDAO.getKpiByPath(favorito.getPath());
                            if (newKpi.isAvailableOnMobile()) {
                                if (newKpiDB == null) {
                                    newKpiDAO.Save(newKpi);
                                } else {
                                    newKpiDAO.deleteByPath(newKpiDB.getPath());
                                    newKpiDAO.Save(newKpi);
                                }
                            } else {
                                if (newKpiDB != null)
                                    newKpiDAO.deleteByPath(newKpiDB.getPath());
                            }

                        } else if (favorito.getPath().contains(".maps")) {
                            TypeReference<NewMaps> typeReferenceMaps = new TypeReference<NewMaps>() {};
                            newMaps = objectMapper.readValue(objResult.toString(), typeReferenceMaps);
                            newMaps.setFavorite(true);

                            // Old params and filters for this path are deleted first so each
                            // refresh rebuilds them instead of adding duplicates.
                            mapsQueryParamsDAO.deleteByPath(favorito.getPath());
                            mapsFiltersDAO.deleteByPath(favorito.getPath());

                            // The filter response is one JSON object whose keys are query param
                            // names, each holding that param's list of options.
                            filter = Utils.requestWebServiceJSONObject(Utils.apiAuthEncond(),Utils.apiMapsFilterItems(favorito.getPath()));

                            // getString throws when a field is missing; the per-item catch then
                            // skips the rest of this map, keeping the params and filters already
                            // saved.
                            mapsQueryParamsResult = objResult.getJSONArray("queryParams");
                            MapsQueryParams mapsQueryParams;
                            for (int c = 0; c < mapsQueryParamsResult.length(); c++) {
                                mapsQueryParamsResultObject = mapsQueryParamsResult.getJSONObject(c);
                                mapsQueryParams = new MapsQueryParams();
                                mapsQueryParams.setName(mapsQueryParamsResultObject.getString("name"));
                                mapsQueryParams.setCaption(mapsQueryParamsResultObject.getString("caption"));
                                mapsQueryParams.setDescription(mapsQueryParamsResultObject.getString("description"));
                                mapsQueryParams.setCaptionSafe(mapsQueryParamsResultObject.getString("captionSafe"));
                                mapsQueryParams.setPath(favorito.getPath());
                                mapsQueryParamsDAO.Save(mapsQueryParams);
                                // Filter options are looked up by the param's name: for example a
                                // param named region reads filter["region"].
                                filterResult = filter.getJSONArray(mapsQueryParams.getName());
                                JSONObject filterResultObject;
                                MapsFilters mapsFilters;
                                for (int d = 0; d < filterResult.length(); d++) {
                                    filterResultObject = filterResult.getJSONObject(d);
                                    mapsFilters = new MapsFilters();
                                    mapsFilters.setName(mapsQueryParams.getName());
                                    // Each filter entry is a one-key JSON object, read as it is.
                                    // For example, {"01":"North"} becomes key 01 and value North.
                                    String resultKey = filterResultObject.keys().next();
                                    mapsFilters.setKey(resultKey);
                                    mapsFilters.setValue(filterResultObject.getString(resultKey));
                                    mapsFilters.setPath(favorito.getPath());
                                    mapsFiltersDAO.Save(mapsFilters);
                                }
                            }
                            // The map row is replaced only after all its params and filters are
                            // saved, so a failure above leaves the old row in place.
                            newMapsDB = newMapsDAO.getMapsByPath(favorito.getPath());
                            if (newMaps.isAvailableOnMobile()) {
                                if (newMapsDB == null) {
                                    newMapsDAO.Save(newMaps);
                                } else {
                                    newMapsDAO.deleteByPath(newMapsDB.getPath());
                                    newMapsDAO.Save(newMaps);
                                }
                            } else {
                                if (newMapsDB != null)
                                    newMapsDAO.deleteByPath(newMapsDB.getPath());
                            }

                        } else if (favorito.getPath().contains(".newmap")) {
                            // newmap items skip the filter request; name, path and caption come
                            // from the favourite entry, and zoom start is fixed at "1".
                            TypeReference<NewMaps> typeReferenceMaps = new TypeReference<NewMaps>() {};
                            newMaps = objectMapper.readValue(objResult.toString(), typeReferenceMaps);
                            newMaps.setFavorite(true);
                            newMaps.setName(favorito.getName());
                            newMaps.setPath(favorito.getPath());
                            newMaps.setCaption(favorito.getName());
                            newMaps.setZoomStart("1");

                            // Params and filters for this path are cleared and nothing is rebuilt,
                            // so a newmap path ends with none stored.
                            mapsQueryParamsDAO.deleteByPath(favorito.getPath());
                            mapsFiltersDAO.deleteByPath(favorito.getPath());

                            newMapsDB = newMapsDAO.getMapsByPath(favorito.getPath());
                            if (newMaps.isAvailableOnMobile()) {
                                if (newMapsDB == null) {
                                    newMapsDAO.Save(newMaps);
                                } else {
                                    newMapsDAO.deleteByPath(newMapsDB.getPath());
                                    newMapsDAO.Save(newMaps);
                                }
                            } else {
                                if (newMapsDB != null)
                                    newMapsDAO.deleteByPath(newMapsDB.getPath());
                            }

                        }
                    } catch (Exception e) {
                        // Only printed; the item keeps whatever state the steps before the failure
                        // left.
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // Failures of the list fetch itself go to the app log through Utils.WriteLog
                // instead of the stack trace.
                Utils.WriteLog(e.toString());
                return null;
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            mSwipeRefreshLayout.setRefreshing(false);
            loadFavorites();
        }
    }
}

/*
 * Downloads one project's content from the web service on a background thread and replaces the
 * local copies held by the DAO singletons. doInBackground checks connectivity and fetches the
 * project structure, stopping early if either fails. It then fetches favorites and cockpits; the
 * cockpit step appends panel paths to the path list. Next it reads every object path, stores each
 * by the type found in the path, and publishes a running count after each one. onProgressUpdate
 * shows that count in the dialog, and onPostExecute picks the retry, error or success outcome from
 * the returned string.
 */
package br.com.pelratix.bim;

import android.content.Context;
import android.os.AsyncTask;

import br.com.pelratix.bim.API.ObjectMapperFactory;
import br.com.pelratix.bim.API.ResponseAPI;
import br.com.pelratix.bim.API.analysis.NewAnalysis;
import br.com.pelratix.bim.API.analysis.NewAnalysisDAO;
import br.com.pelratix.bim.API.cockpit.Cockpit;
import br.com.pelratix.bim.API.cockpit.CockpitDAO;
import br.com.pelratix.bim.API.cockpit.CockpitPanel;
import br.com.pelratix.bim.API.cockpit.CockpitUser;
import br.com.pelratix.bim.API.common.Change;
import br.com.pelratix.bim.API.dashboard.NewDashBoardDAOT;
import br.com.pelratix.bim.API.dashboard.NewDashBoardT;
import br.com.pelratix.bim.API.kpi.NewKpi;
import br.com.pelratix.bim.API.kpi.NewKpiDAO;
import br.com.pelratix.bim.API.maps.NewMaps;
import br.com.pelratix.bim.API.maps.NewMapsDAO;
import br.com.pelratix.bim.API.maps.NewMapsFilters;
import br.com.pelratix.bim.API.maps.NewMapsFiltersDAO;
import br.com.pelratix.bim.API.maps.NewMapsQueryParamsDAO;
import br.com.pelratix.bim.API.maps.QueryParam;
import br.com.pelratix.bim.API.profile.NewProfile;
import br.com.pelratix.bim.API.profile.NewProfileDAO;
import br.com.pelratix.bim.API.projeto.Child;
import br.com.pelratix.bim.API.projeto.Favorito;
import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.API.projeto.NewProjetoDAO;
import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.ViewFavorite.ViewFavorite;
import br.com.pelratix.bim.utils.Crypt;
import br.com.pelratix.bim.utils.Utils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The String result tells onPostExecute what happened: null means offline or a failed structure
 * request, and an empty string means the path loop ran to its end.
 */
public class SyncProjeto extends AsyncTask<Object, Integer, String> {

    private Context context;
    private NewProjeto newProjeto;
    private NewProfile newProfile;
    private NewProfileDAO newProfileDAO;
    private NewAnalysisDAO nadao;
    private NewDashBoardDAOT nddao;
    private NewProjetoDAO npdao;
    private NewKpiDAO nkdao;
    private NewMapsDAO nmdao;
    private NewMapsQueryParamsDAO nqpdao;
    private NewMapsFiltersDAO nmfdao;
    private CockpitDAO cockpitDAO;
    private SweetAlertDialog pDialog;
    private Crypt crypt;
    /**
     * True from construction until onPostExecute starts; volatile because status() may be read
     * from a thread other than the one that clears it.
     */
    private volatile boolean status;
    private ViewFavorite viewFavorite;
    private SettingDAO sdao;
    private List<Child> childList;
    /**
     * Replaced in doInBackground by the project's own path list, which getListCockpits then
     * extends with cockpit panel paths.
     */
    private List<String> objectPathList;
    private List<String> favoritePathList;
    private final ObjectMapper objectMapper;

    public SyncProjeto(Context con, NewProjeto newprojeto, SweetAlertDialog pDialog) {
        this.context = con;
        this.newProjeto = newprojeto;
        this.newProfileDAO = NewProfileDAO.getInstance();
        this.newProfile =  this.newProfileDAO.getProfile();
        this.pDialog = pDialog;
        this.objectMapper = ObjectMapperFactory.getInstance();
        this.nadao = NewAnalysisDAO.getInstance();
        this.nddao = NewDashBoardDAOT.getInstance();
        this.npdao = NewProjetoDAO.getInstance();
        this.nkdao = NewKpiDAO.getInstance();
        this.nmdao = NewMapsDAO.getInstance();
        this.nqpdao = NewMapsQueryParamsDAO.getInstance();
        this.nmfdao = NewMapsFiltersDAO.getInstance();
        this.objectPathList = new ArrayList<String>();
        this.favoritePathList = new ArrayList<String>();
        this.cockpitDAO = CockpitDAO.getInstance();
        this.crypt = new Crypt();
        this.sdao = SettingDAO.getInstance();
        this.status = true;
        // The context passed in must be a ViewFavorite activity, or construction fails with a
        // ClassCastException; it is needed to show the retry dialog.
        this.viewFavorite = (ViewFavorite) con;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params){
        String response = null;
        // Returning null here leads onPostExecute to show the retry dialog.
        if(!Utils.isOnline(context)){
            return response;
        }
        // requestProjectStructure returns true on failure, so a true result aborts the sync with
        // the same null outcome as being offline.
        if(requestProjectStructure()){
            return response;
        }
        requestFavorites();
        // These assignments must come before getListCockpits, so that the panel paths it appends
        // go into the list the loop below walks.
        objectPathList = this.newProjeto.getObjectPathList();
        favoritePathList = this.newProjeto.getFavoritePathList();
        getListCockpits();
        // Counts paths attempted, not paths stored; it grows in the finally block, so a failing
        // path still advances the progress text.
        int percorre = 0;
        for(String path: objectPathList) {
            try {
                JSONObject serviceResult = Utils.requestWebServiceJSONObject(
                        Utils.apiAuthEncond(), Utils.apiProjectsRead(path));
                Boolean checkFavorite = false;
                if (favoritePathList.contains(path)) {
                    checkFavorite = true;
                }
                // The type comes from a substring of the path, tested in this order, and the first
                // match wins; a path matching none is only logged.
                if (path.contains(".analysis")) {
                    try {
                        TypeReference<NewAnalysis> type = new TypeReference<NewAnalysis>() {
                        };
                        NewAnalysis analysis = objectMapper.readValue(serviceResult.toString(), type);
                        analysis.setIdProjeto(newProjeto.getId_externo());
                        analysis.setFavorite(checkFavorite);
                        analysis.setIcon("");
                        analysis.setCommentList("");
                        // The sync time is the change time of the first entry in the change list,
                        // or the creation time when there are no changes.
                        if (analysis.getInformation().getChanges().size() > 0) {
                            analysis.setDataSync(analysis.getInformation().getChanges().get(0).getChangeTime());
                        } else {
                            analysis.setDataSync(analysis.getInformation().getCreationTime());
                        }
                        // Deleting by path before saving makes a re-sync replace the stored
                        // analysis rather than add a second copy.
                        nadao.deleteByPath(path);
                        nadao.Save(analysis);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (path.contains(".kpi")) {
                    try {
                        TypeReference<NewKpi> type = new TypeReference<NewKpi>() {
                        };
                        NewKpi newKpi = objectMapper.readValue(serviceResult.toString(), type);
                        newKpi.setId_projeto(newProjeto.getId_externo());
                        newKpi.setFavorite(checkFavorite);
                        newKpi.setIcon("");
                        newKpi.setPeriodicity("");
                        if (newKpi.getInformation().getChanges().size() > 0) {
                            newKpi.setDataSync(newKpi.getInformation().getChanges().get(0).getChangeTime());
                        } else {
                            newKpi.setDataSync(newKpi.getInformation().getCreationTime());
                        }
                        nkdao.deleteByPath(path);
                        nkdao.Save(newKpi);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (path.contains(".maps")) {
                    try {
                        TypeReference<NewMaps> type = new TypeReference<NewMaps>() {
                        };
                        NewMaps newMaps = objectMapper.readValue(serviceResult.toString(), type);
                        newMaps.setId_projeto(newProjeto.getId_externo());
                        newMaps.setFavorite(checkFavorite);
                        newMaps.setIcon("");
                        newMaps.setId_externo(0);
                        newMaps.setLastDataUpdate(0L);
                        if (newMaps.getInformation().getChanges().size() > 0) {
                            newMaps.setDataSync(newMaps.getInformation().getChanges().get(0).getChangeTime());
                        } else {
                            newMaps.setDataSync(newMaps.getInformation().getCreationTime());
                        }
                        // When the creation time is missing, the last entry in the change list
                        // supplies it; if that list is also empty the index is -1, the get throws,
                        // and the catch below skips this map.
                        if (newMaps.getInformation().getCreationTime() == null) {
                            newMaps.setCreationTime(newMaps.getInformation().getChanges().get(newMaps.getInformation().getChanges().size() - 1).getChangeTime());
                        } else {
                            newMaps.setCreationTime(newMaps.getInformation().getCreationTime());
                        }
                        // The delete runs whether or not the map is available on mobile, so a map
                        // no longer flagged for mobile is removed locally and not saved again.
                        nmdao.deleteByPath(path);
                        if (newMaps.isAvailableOnMobile()) {
                            nmdao.Save(newMaps);
                            try {
                                Setting eTag = new Setting();
                                eTag.setValue("");
                                ResponseAPI responseAPI = Utils.getResponseAPI(Utils.apiMapsFilterItems(path), eTag);
                                // Stored query params and filters are replaced only on HTTP 200;
                                // any other code leaves the earlier ones in place.
                                if (responseAPI.getCode() == HttpURLConnection.HTTP_OK) {
                                    JSONObject filter = new JSONObject(responseAPI.getResponse());
                                    nqpdao.deleteByPath(path);
                                    nmfdao.deleteByPath(path);
                                    for (QueryParam queryParam : newMaps.getQueryParams()) {
                                        queryParam.setPath(path);
                                        nqpdao.Save(queryParam);
                                        // The filter response holds one array per query param
                                        // name. A missing name makes getJSONArray throw after both
                                        // deletes have run, so the params and filters after that
                                        // point are not saved.
                                        JSONArray filterJsonArray = filter.getJSONArray(queryParam.getName());
                                        for (int d = 0; d < filterJsonArray.length(); d++) {
                                            NewMapsFilters newMapsFilters = new NewMapsFilters();
                                            newMapsFilters.setName(queryParam.getName());
                                            // Each element is a one-pair object, read as it is. For
                                            // example {"12":"North"} gives key "12" and value "North".
                                            String s = filterJsonArray.getJSONObject(d).keys().next();
                                            newMapsFilters.setKey(s);
                                            newMapsFilters.setValue(filterJsonArray.getJSONObject(d).getString(s));
                                            newMapsFilters.setPath(path);
                                            nmfdao.Save(newMapsFilters);
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else if (path.contains(".newmap")) {
                    // This branch has no try of its own, so a parse error falls to the outer
                    // catch; the map is skipped and progress still advances. Unlike the other map
                    // branch, it fetches no filters.
                    TypeReference<NewMaps> type = new TypeReference<NewMaps>() {
                    };
                    NewMaps newMaps = objectMapper.readValue(serviceResult.toString(), type);
                    newMaps.setId_projeto(newProjeto.getId_externo());
                    newMaps.setFavorite(checkFavorite);
                    newMaps.setIcon("");
                    newMaps.setId_externo(0);
                    newMaps.setLastDataUpdate(0L);
                    newMaps.setZoomStart("1");
                    if (newMaps.getInformation().getChanges().size() > 0) {
                        newMaps.setDataSync(newMaps.getInformation().getChanges().get(0).getChangeTime());
                    } else {
                        newMaps.setDataSync(newMaps.getInformation().getCreationTime());
                    }
                    if (newMaps.getInformation().getCreationTime() == null) {
                        newMaps.setCreationTime(newMaps.getInformation().getChanges().get(newMaps.getInformation().getChanges().size() - 1).getChangeTime());
                    } else {
                        newMaps.setCreationTime(newMaps.getInformation().getCreationTime());
                    }
                    nmdao.deleteByPath(path);
                    if (newMaps.isAvailableOnMobile()) {
                        nmdao.Save(newMaps);
                    }
                } else if (path.contains(".dashboard")) {
                    try {
                        TypeReference<NewDashBoardT> typeDashBoard = new TypeReference<NewDashBoardT>() {
                        };
                        NewDashBoardT dashBoard = objectMapper.readValue(serviceResult.toString(), typeDashBoard);
                        dashBoard.setIdProjeto(newProjeto.getId_externo());
                        dashBoard.setFavorite(checkFavorite);
                        dashBoard.setIcon("");
                        // The filter flag is set when the dashboard has at least one filter.
                        if (dashBoard.getFiltersList().size() > 0) {
                            dashBoard.setFilter(true);
                        } else {
                            dashBoard.setFilter(false);
                        }
                        nddao.deleteByPath(path);
                        nddao.Save(dashBoard);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    System.out.println("SOMETHING IS REALY WRONG");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                percorre++;
                publishProgress(percorre);
            }
        }
        // Records the sync as an activity on the server once the loop has finished; a failure
        // there is only logged and does not change the result.
        postSyncronization(context,newProjeto);
        return "";
    }

    /**
     * Replaces the project's stored cockpits, sets the project's flags for having no cockpit or
     * for cockpit-only access by the current user, and appends every non-null panel path to
     * objectPathList. Any failure in the first two requests is logged and ends the method early.
     */
    private void getListCockpits(){
        try {
            JSONArray serviceResult = Utils.requestWebServiceJSONArray(
                    Utils.apiAuthEncond(), Utils.apiProjectsCockpits(newProjeto.getId_externo()));
            TypeReference<List<Cockpit>> typeCkpt = new TypeReference<List<Cockpit>>() {};
            List<Cockpit> cockpitList = objectMapper.readValue(serviceResult.toString(), typeCkpt);
            // The table is cleared before any cockpit is saved, so a failure later in the loop
            // leaves only the cockpits saved up to that point.
            cockpitDAO.clearTableByIdProjeto(newProjeto.getId_externo());
            // Only sets the flag; a project that now has cockpits keeps any earlier true value
            // here.
            if(cockpitList.size() == 0){
                newProjeto.setWithoutCockpit(true);
                npdao.Update(newProjeto);
            }
            JSONArray userOnlyCockpit = Utils.requestWebServiceJSONArray(
                    Utils.apiAuthEncond(), Utils.apiProjectUserOnlyCockpit(newProjeto));
            TypeReference<List<CockpitUser>> typeCkptUsr = new TypeReference<List<CockpitUser>>() {};
            List<CockpitUser> pUserOnlyCockpit = objectMapper.readValue(userOnlyCockpit.toString(), typeCkptUsr);
            for(Cockpit cockpit: cockpitList){
                try {
                    for(CockpitUser cockpitUser: pUserOnlyCockpit){
                        // A cockpit id that is not numeric throws here, and the catch below skips
                        // the remaining users for this cockpit; the item fetch still runs.
                        if(Integer.parseInt(cockpitUser.getCockpitID()) == cockpit.getId_externo()){
                            if(cockpitUser.getUserID() != null) {
                                // The user ids arrive as one string; brackets and spaces are
                                // removed and the rest is split on commas. For example "[3, 7,
                                // 12]" gives "3", "7" and "12", so a profile with id 7 marks the
                                // project as cockpit-only.
                                List<String> usersId = new ArrayList<String>(Arrays.asList(
                                        cockpitUser.getUserID().replace("[", "").
                                                replace("]", "").replace(" ", "").split(",")
                                ));
                                if (usersId.contains(String.valueOf(newProfile.getId_externo()))) {
                                    newProjeto.setOnlyCockpit(true);
                                    npdao.Update(newProjeto);
                                }
                            }
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                try {
                    JSONObject jsonObject = Utils.requestWebServiceJSONObject(
                            Utils.apiAuthEncond(), Utils.apiCockpitsItems(cockpit));
                    TypeReference<Cockpit> type = new TypeReference<Cockpit>() {};
                    // The loop variable is replaced by the fully fetched cockpit. If this fetch
                    // fails, the panel loop below uses the panels of the list entry instead.
                    cockpit = objectMapper.readValue(jsonObject.toString(), type);
                    cockpit.setId_projeto(newProjeto.getId_externo());
                    cockpit.setPermissionUser(true);
                    cockpitDAO.Save(cockpit);
                }catch(Exception e){
                    e.printStackTrace();
                }
                try {
                    for (CockpitPanel cockpitPanel : cockpit.getCockpitPanels()) {
                        if (cockpitPanel.getPath() != null)
                            objectPathList.add(cockpitPanel.getPath());
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true on failure, including a failed parse or save. When the response is null,
     * childList keeps its previous value, which is null on a new instance, and that value is still
     * stored on the project.
     */
    private boolean requestProjectStructure(){
        try{
            JSONObject serviceResult = Utils.requestWebServiceJSONObject(
                    Utils.apiAuthEncond(), Utils.apiProjectsEstruturas(newProjeto, newProfile));
            TypeReference<List<Child>> type = new TypeReference<List<Child>>() {};
            if(serviceResult != null)
                childList = objectMapper.readValue(serviceResult.getString("children"), type);
            newProjeto.setChildList(childList);
            npdao.Update(newProjeto);
            return false;
        }catch(Exception e){
            Utils.WriteLog(e.toString());
            e.printStackTrace();
            return true;
        }
    }

    /**
     * A failure is only logged, and the sync goes on with whatever favorites the project already
     * held.
     */
    private void requestFavorites(){
        try{
            JSONArray serviceResult = Utils.requestWebServiceJSONArray(
                    Utils.apiAuthEncond(), Utils.apiUsersFavorites(newProfile, newProjeto));
            TypeReference<List<Favorito>> type = new TypeReference<List<Favorito>>() {};
            List<Favorito> favoriteList = objectMapper.readValue(serviceResult.toString(), type);
            newProjeto.setFavoritoList(favoriteList);
            npdao.Update(newProjeto);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... value) {
        super.onProgressUpdate(value);
        // Shows the count against the size of the path list after cockpit paths were added, for
        // example "3 de 10".
        this.pDialog.setContentText(value[0] + " de " + objectPathList.size());
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        // Cleared first, so status() reports false before any dialog is shown.
        status = false;
        if(response == null){
            this.viewFavorite.showDialogProjectNewTry();
        }else if(response.equals("encrypt")){
            Utils.showDialogError(context, context.getResources().getString(R.string.errorSyncProject), "");
        }else{
            // Only this branch marks the project as synced and persists that flag.
            this.newProjeto.setSync(true);
            this.npdao.Update(newProjeto);
            Utils.showDialogOK(context, context.getResources().getString(R.string.syncProject));
        }
    }

    public boolean status() {
        return status;
    }

    private void postSyncronization(Context context, NewProjeto newProjeto){
        // Reads the profile again from the DAO instead of using the field set in the constructor.
        NewProfile newProfile = this.newProfileDAO.getProfile();
        try {
            // The server receives a one-element array holding a sync event, with the date in
            // milliseconds since the epoch.
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("whereKey", "activity.where.project.mobile");
            jsonObject.put("whatKey","activity.user.mobile.sync");
            jsonObject.put("eventType","user.mobile.sync");
            jsonObject.put("userId",newProfile.getId_externo());
            jsonObject.put("projectId",newProjeto.getId_externo());
            jsonObject.put("date",new Date().getTime());
            jsonObject.put("parameters", new JSONArray());
            jsonArray.put(jsonObject);
            Utils.sendPost(Utils.apiAuthEncond(), Utils.apiActivities(), jsonArray.toString(), true);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}

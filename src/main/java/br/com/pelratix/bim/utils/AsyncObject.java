/*
 * Checks whether one stored snapshot's analysis or KPI has changed on the server, then either
 * starts a download or saves the snapshot. doInBackground ensures three eTag settings exist: one
 * for the dashboard, one for the object within that dashboard, and one for the object alone. It
 * picks the tag to send, requests the object and compares the server's modification time with the
 * snapshot's. When updateCheck is set and the server is newer, it returns "update" and
 * onPostExecute hands off to Utils.downloadObject. Any other outcome stores the snapshot through
 * SnapshotDAO.
 */
package br.com.pelratix.bim.utils;

import android.content.Context;
import android.os.AsyncTask;

import br.com.pelratix.bim.API.ObjectMapperFactory;
import br.com.pelratix.bim.API.analysis.NewAnalysis;
import br.com.pelratix.bim.API.dashboard.NewDashBoardT;
import br.com.pelratix.bim.API.kpi.NewKpi;
import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.DAO.SnapshotDAO;
import br.com.pelratix.bim.model.Snapshot;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class AsyncObject extends AsyncTask<Object, String, String> {
    private Context context;
    private Snapshot snapshot;
    private boolean updateCheck, isDashboard;
    private SettingDAO settingDAO;
    private NewDashBoardT newDashBoardT;
    private NewProjeto newProjeto;

    public AsyncObject(Context context, Snapshot snapshot, boolean updateCheck, boolean isDashboard, NewDashBoardT newDashBoardT, NewProjeto newProjeto){
        this.context = context;
        this.snapshot = snapshot;
        settingDAO = SettingDAO.getInstance();
        this.updateCheck = updateCheck;
        this.isDashboard = isDashboard;
        this.newDashBoardT = newDashBoardT;
        this.newProjeto = newProjeto;
    }

    protected void onPreExecute(){
        super.onPreExecute();
    }

    protected String doInBackground(Object... params) {
        // For a snapshot outside a dashboard this stays a blank Setting, and it is read only when
        // isDashboard is true.
        Setting eTagDash = new Setting();
        if(isDashboard){
            eTagDash = settingDAO.getSettingByKey("eTag" + newDashBoardT.getPath());
            if(eTagDash == null){
                eTagDash = new Setting("eTag" + newDashBoardT.getPath(), "");
                settingDAO.Save(eTagDash);
            }
        }

        //eTag do objeto no dashboard de origem; se não existir, cria vazia e salva no banco.
        Setting eTagObjectDash = settingDAO.getSettingByKey("eTag" + snapshot.getPath() + "fromDashboard" + snapshot.getFromDashboard());
        if(eTagObjectDash == null){
            eTagObjectDash = new Setting("eTag" + snapshot.getPath() + "fromDashboard" + snapshot.getFromDashboard(), "");
            settingDAO.Save(eTagObjectDash);
        }

        //eTag do objeto individual.
        Setting eTag = settingDAO.getSettingByKey("eTag" + snapshot.getPath());
        if(eTag == null){
            eTag = new Setting("eTag" + snapshot.getPath(), "");
            settingDAO.Save(eTag);
        }

        //Em dashboard com filtro, a requisição vai sem eTag para sempre baixar os dados.
        Setting eTagRequest;
        // On a filtered dashboard, matching tags mean the object was already synced for the
        // current dashboard version. If both hold "abc", nothing is requested. After
        // AsyncDashItems stores a new dashboard tag "def", they differ and the object is fetched.
        if(isDashboard && newDashBoardT.isFilter()){
            if(eTagObjectDash.getValue().equals(eTagDash.getValue())){
                return "";
            }
            // A blank tag stands in for the stored one so the request is sent without the object's
            // eTag.
            eTagRequest = new Setting("","");
        }else{
            eTagRequest = eTag;
        }
        ObjectMapper objectMapper = ObjectMapperFactory.getInstance();
        try{
            JSONObject serviceResult = Utils.requestWebServiceJSONObjectEtag(Utils.apiAuthEncond(), Utils.apiProjectsRead(snapshot.getPath()), eTagRequest, settingDAO, false);

            // The result's "authenticate" field carries the HTTP status of the request.
            if(serviceResult.getInt("authenticate")==HttpURLConnection.HTTP_OK){
                NewAnalysis analysis;
                NewKpi newKpi;
                if(snapshot.getPath().contains(".analysis")){
                    TypeReference<NewAnalysis> typeReference = new TypeReference<NewAnalysis>() {};
                    analysis =  objectMapper.readValue(serviceResult.toString(), typeReference);
                    // Returning here skips both the timestamp update and the tag sync below, so
                    // the snapshot keeps its older time until the download runs.
                    if(updateCheck && snapshot.getLastDataModification()<serviceResult.getLong("lastDataUpdate"))return "update";
                    snapshot.setLastDataModification(serviceResult.getLong("lastDataUpdate"));
                }else if(snapshot.getPath().contains(".kpi")){
                    TypeReference<NewKpi> typeReference = new TypeReference<NewKpi>() {};
                    newKpi =  objectMapper.readValue(serviceResult.toString(), typeReference);
                    // The update check compares the parsed KPI's date, while the value stored
                    // comes from the raw JSON "lastModificationDate" field.
                    Long datetimeKPI = newKpi.getLastModificationDate();

                    if(updateCheck && snapshot.getLastDataModification()<datetimeKPI)return "update";
                    snapshot.setLastDataModification(serviceResult.getLong("lastModificationDate"));
                }

                // Copying the dashboard tag onto the object's dashboard tag makes the next run
                // return early until the dashboard tag changes.
                if(isDashboard && newDashBoardT.isFilter()){
                    eTagObjectDash.setValue(eTagDash.getValue());
                    settingDAO.Update(eTagObjectDash);
                }
            }
        }catch (Exception ex){
            // Any failure is only printed; the method still returns "", so the snapshot is saved
            // unchanged.
            System.out.println(ex.toString());
        }
        return "";
    }

    protected void onPostExecute(String resultStr) {
        super.onPostExecute(resultStr);
        // Every non-"update" result, including the early return for an already-synced filtered
        // object, persists the snapshot with whatever modification time doInBackground left on it.
        if(resultStr.equals("update"))Utils.downloadObject(context, snapshot, false, true, isDashboard, newDashBoardT, newProjeto);
        else{
            SnapshotDAO snapshotDAO = SnapshotDAO.getInstance();
            try{
                snapshotDAO.Update(snapshot);
            }catch (Exception e){e.printStackTrace();}
        }
    }
}

/*
 * Refreshes one stored dashboard, and the analyses and KPIs it references, from the project API,
 * using eTag settings keyed by path to skip unchanged data. The constructor loads the stored
 * dashboard by path. onPreExecute builds a non-cancelable progress dialog, which is shown only
 * when doInBackground publishes "200" after finding a changed dashboard. Only in that case does
 * the item loop run, re-fetching each ".analysis" or ".kpi" source and replacing its stored row.
 * onPostExecute dismisses the dialog and clears the flag that callers read through status().
 */
package br.com.pelratix.bim.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import br.com.pelratix.bim.API.ObjectMapperFactory;
import br.com.pelratix.bim.API.ResponseAPI;
import br.com.pelratix.bim.API.analysis.NewAnalysis;
import br.com.pelratix.bim.API.analysis.NewAnalysisDAO;
import br.com.pelratix.bim.API.dashboard.DashBoardItem;
import br.com.pelratix.bim.API.dashboard.NewDashBoardDAOT;
import br.com.pelratix.bim.API.dashboard.NewDashBoardT;
import br.com.pelratix.bim.API.kpi.NewKpi;
import br.com.pelratix.bim.API.kpi.NewKpiDAO;
import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.R;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.HttpURLConnection;
import java.util.List;

public class AsyncDashItems extends AsyncTask<Object, String, String> {
    private ProgressDialog pd;
    private Context context;
    private NewProjeto newProjeto;
    /**
     * True from construction until onPostExecute runs; status() exposes it.
     */
    private volatile boolean status;
    private NewDashBoardDAOT newDashBoardDAOT;
    private NewDashBoardT newDashBoardT;

    /**
     * pathDash selects the stored dashboard; its id and favorite flag are carried over onto any
     * fetched copy.
     */
    public AsyncDashItems(Context context, NewProjeto newProjeto, String pathDash){
        this.context = context;
        this.newProjeto = newProjeto;
        newDashBoardDAOT = NewDashBoardDAOT.getInstance();
        newDashBoardT = newDashBoardDAOT.getDashBoardByPath(pathDash);
        this.status = true;
    }

    protected void onPreExecute(){
        super.onPreExecute();
        pd = new ProgressDialog(context);
        pd.setMessage(context.getResources().getString(R.string.pleaseWait));
        pd.setCancelable(false);
        pd.setIndeterminate(true);
    }

    protected void onProgressUpdate(String... values) {
        try{
            // Only the "200" marker shows the dialog; the "Carregando objetos" count messages
            // published later leave it unchanged.
            if(values[0].equals("200")){
                pd.show();
            }
        }catch ( Exception ex){
            ex.printStackTrace();
        }
    }

    protected String doInBackground(Object... params) {
        SettingDAO sdao = SettingDAO.getInstance();
        // Stays 0 unless the dashboard was fetched and stored below, and it gates the whole item
        // loop.
        int dashboardCode = 0;
        String pathDash = newDashBoardT.getPath();
        //Usa a função do sdao para pegar o valor da tag, se o setting solicitado não existe, cria o zerado e salva no banco.
        //A chave da tag é baseada no path.
        Setting eTag = sdao.getSettingByKey("eTag" + pathDash);
        if(eTag == null){
            eTag = new Setting("eTag" + pathDash, "");
            sdao.Save(eTag);
        }
        try{
            ResponseAPI responseAPI = Utils.getResponseAPI(Utils.apiProjectsRead(pathDash), eTag);
            // Both a new tag and HTTP 200 are required. For example, a stored "" and a returned
            // tag "abc" with 200 refreshes the dashboard, while a reply carrying the stored tag
            // skips the dashboard and all its items.
            if(!responseAPI.getEtag().equals(eTag.getValue()) && responseAPI.getCode()==HttpURLConnection.HTTP_OK){
                //ativa a mensagem "Aguarde" e salva a nova tag.
                publishProgress("200");
                ObjectMapper objectMapper = ObjectMapperFactory.getInstance();
                TypeReference<NewDashBoardT> typeReference = new TypeReference<NewDashBoardT>() {};
                NewDashBoardT fetchedDashBoard = objectMapper.readValue(responseAPI.getResponse(), typeReference);
                dashboardCode = HttpURLConnection.HTTP_OK;
                fetchedDashBoard.setIdProjeto(newProjeto.getId_externo());

                // A non-empty filter list marks the dashboard as filtered; AsyncObject reads that
                // flag to request its objects without an eTag.
                if(fetchedDashBoard.getFiltersList().size() > 0){
                    fetchedDashBoard.setFilter(true);
                }else{
                    fetchedDashBoard.setFilter(false);
                }

                // Updating the row in place replaces the stored dashboard (never missing meanwhile).
                // The tag is updated last, so if anything before it throws, the old tag stays and the next run fetches again.
                fetchedDashBoard.setId(newDashBoardT.getId());
                fetchedDashBoard.setFavorite(newDashBoardT.isFavorite());
                newDashBoardDAOT.Update(fetchedDashBoard);
                // The loop below reads items from newDashBoardT, so the fetched items are copied
                // onto it here.
                newDashBoardT.setDashBoardItemsList(fetchedDashBoard.getDashBoardItemsList());
                eTag.setValue(responseAPI.getEtag());
                sdao.Update(eTag);
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }

        // Items come from the dashboard read in the constructor, with the fetched items once it changed.
        List<DashBoardItem> dashBoardItemList = newDashBoardT.getDashBoardItemsList();
        NewAnalysisDAO newAnalysisDAO = NewAnalysisDAO.getInstance();
        NewKpiDAO newKpiDAO = NewKpiDAO.getInstance();
        Setting eTagObject;
        List<String> favoritePathList = newProjeto.getFavoritePathList();
        ObjectMapper objectMapper = ObjectMapperFactory.getInstance();
        int cont = 0;
        Boolean checkFavorite;
        // Items are refreshed only when the dashboard itself changed in this run.
        if(dashboardCode == HttpURLConnection.HTTP_OK){
            for(DashBoardItem dashBoardItem: dashBoardItemList){
                cont++;
                // Progress reads like "Carregando objetos 2 de 5" for the second of five items.
                publishProgress("Carregando objetos "+cont+" de "+dashBoardItemList.size());
                // Each item has its own try, so an exception skips only that item and the loop
                // continues.
                try{
                    String sourcePath = dashBoardItem.getSourcePath();
                    checkFavorite = false;
                    if(favoritePathList.contains(sourcePath)) {
                        checkFavorite = true;
                    }
                // The key joins the source path and the dashboard path. For source "x.kpi" and
                // dashboard "/d" it is "eTagx.kpifromDashboard/d", the same key AsyncObject builds
                // for a snapshot whose fromDashboard is "/d".
                eTagObject = sdao.getSettingByKey("eTag" + sourcePath + "fromDashboard" + newDashBoardT.getPath());
                if(eTagObject == null){
                    eTagObject = new Setting("eTag" + sourcePath + "fromDashboard" + newDashBoardT.getPath(), "");
                    sdao.Save(eTagObject);
                }

                // The tag setting above is created even for items skipped here, which are neither
                // ".analysis" nor ".kpi" sources.
                if(!sourcePath.contains(".analysis") && !sourcePath.contains(".kpi"))continue;
                ResponseAPI responseAPI = Utils.getResponseAPI(Utils.apiProjectsRead(sourcePath), eTagObject);
                if(responseAPI.getCode()==HttpURLConnection.HTTP_OK){
                    NewAnalysis analysis;
                    if(sourcePath.contains(".analysis")){
                        TypeReference<NewAnalysis> typeReference = new TypeReference<NewAnalysis>() {};
                        analysis = objectMapper.readValue(responseAPI.getResponse(), typeReference);
                        analysis.setIdProjeto(newProjeto.getId_externo());
                        analysis.setFavorite(checkFavorite);
                        analysis.setIcon("");
                        analysis.setCommentList("");
                        // The sync time is the first entry in the change list, or the creation
                        // time when there are no changes.
                        if(analysis.getInformation().getChanges().size()>0){
                            analysis.setDataSync(analysis.getInformation().getChanges().get(0).getChangeTime());
                        }else{
                            analysis.setDataSync(analysis.getInformation().getCreationTime());
                        }
                        // Deleting by path before saving leaves one stored analysis for this path.
                        newAnalysisDAO.deleteByPath(sourcePath);
                        newAnalysisDAO.Save(analysis);
                    }else if(sourcePath.contains(".kpi")){
                        TypeReference<NewKpi> typeReference = new TypeReference<NewKpi>() {};
                        NewKpi newKpi = objectMapper.readValue(responseAPI.getResponse(), typeReference);
                        newKpi.setId_projeto(newProjeto.getId_externo());
                        newKpi.setFavorite(checkFavorite);
                        newKpi.setIcon("");
                        newKpi.setPeriodicity("");
                        if(newKpi.getInformation().getChanges().size()>0){
                            newKpi.setDataSync(newKpi.getInformation().getChanges().get(0).getChangeTime());
                        }else{
                            newKpi.setDataSync(newKpi.getInformation().getCreationTime());
                        }
                        newKpiDAO.deleteByPath(sourcePath);
                        newKpiDAO.Save(newKpi);
                    }
                    // The item's tag is stored only after its row is saved, so a failure before
                    // this point refetches the item on the next run.
                    eTagObject.setValue(responseAPI.getEtag());
                    sdao.Update(eTagObject);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }

        // Results are written through the DAOs; the returned string carries nothing.
        return "";
    }

    public boolean status(){
        return status;
    }

    protected void onPostExecute(String resultStr) {
        super.onPostExecute(resultStr);
        try{
            // Exceptions from dismissing the dialog are caught and printed, and status is still
            // cleared below.
            pd.dismiss();
        }catch ( Exception ex){
            ex.printStackTrace();
        }
        this.status = false;
    }
}

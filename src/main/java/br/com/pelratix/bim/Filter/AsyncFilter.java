/*
 * A background task that fetches, one by one, every distinct filter used by the project's
 * dashboards, together with its member list. Each request is paired with an ETag kept in a
 * Setting, and the setting is replaced only after an HTTP 200 response. Progress shows as
 * "n/total" in a notification that belongs to the project. When the loop ends, onPostExecute
 * starts FilterIntentService. Requests run in doInBackground; the notification and the service
 * start happen in the UI-thread callbacks.
 */
package br.com.pelratix.bim.Filter;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import br.com.pelratix.bim.API.ObjectMapperFactory;
import br.com.pelratix.bim.API.ResponseAPI;
import br.com.pelratix.bim.API.dashboard.NewDashBoardDAOT;
import br.com.pelratix.bim.API.dashboard.NewDashBoardT;
import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.model.DashFilter;
import br.com.pelratix.bim.model.DashFilterMember;
import br.com.pelratix.bim.utils.Utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AsyncFilter extends AsyncTask<Object, String, String> {

    private Context context;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotifyManager;
    private int notificationId = 400;
    private NewProjeto newProjeto;

    public AsyncFilter(Context context, NotificationCompat.Builder mBuilder, NewProjeto newProjeto){
        this.context = context;
        this.mBuilder = mBuilder;
        this.mNotifyManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.newProjeto = newProjeto;
        // The base 400 is offset by the project's external id, so project 7 uses notification 407
        // and each project updates its own notification.
        this.notificationId += newProjeto.getId_externo();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... objects) {

        NewDashBoardDAOT newDashBoardDAOT = NewDashBoardDAOT.getInstance();
        List<NewDashBoardT> list = newDashBoardDAOT.getDashboardsByIdProjeto(newProjeto.getId_externo(), false);
        List<Integer> idFiltersList = new ArrayList<>();
        List<NewDashBoardT> dashboardList = new ArrayList<>();
        for(NewDashBoardT newDashBoardT : list){
            for(Integer idFilter : newDashBoardT.getFiltersList()){
                // Each filter id is kept once, paired with the first dashboard that lists it.
                // Dashboards A{1,2} and B{2,3} give ids [1,2,3] and dashboards [A,A,B], in the
                // same positions.
                if(!idFiltersList.contains(idFilter)) {
                    idFiltersList.add(idFilter);
                    dashboardList.add(newDashBoardT);
                }
            }
        }

        SettingDAO settingDAO = SettingDAO.getInstance();
        TypeReference<DashFilter> typeReference = new TypeReference<DashFilter>() {};
        TypeReference<List<DashFilterMember>> typeReferenceListMember = new TypeReference<List<DashFilterMember>>(){};
        ObjectMapper objectMapper = ObjectMapperFactory.getInstance();

        int cont = 0;
        for(Integer idFilter : idFiltersList) {
            cont++;
            // Progress is sent before each request, so with 5 filters the text runs from "1/5" to
            // "5/5".
            this.publishProgress(cont+"/"+idFiltersList.size());

            try {
                // obter dashfilter
                Setting etagSetting = settingDAO.getSettingByKey("eTagFilterId" + idFilter);
                // A setting with an empty value is created the first time a filter id is seen, so
                // the request below always has a setting to read and update.
                if (etagSetting == null) {
                    etagSetting = new Setting("eTagFilterId" + idFilter, "");
                    settingDAO.Save(etagSetting);
                }
                ResponseAPI responseAPI = Utils.getResponseAPI(Utils.apiFilters(idFilter), etagSetting);
                // The body is parsed and the ETag stored only on HTTP 200; any other code leaves
                // this filter's settings unchanged.
                if (responseAPI.getCode() == HttpURLConnection.HTTP_OK) {
                    DashFilter dashFilter = objectMapper.readValue(responseAPI.getResponse(), typeReference);

                    // obter dashfiltermember
                    Setting etagSettingMember = settingDAO.getSettingByKey("eTagFilterIdMember" + idFilter);
                    if (etagSettingMember == null) {
                        etagSettingMember = new Setting("eTagFilterIdMember" + idFilter, "");
                        settingDAO.Save(etagSettingMember);
                    }
                    ResponseAPI responseAPIMember = Utils.getResponseAPI(Utils.apiFiltersIdMembers(idFilter), etagSettingMember);
                    if (responseAPIMember.getCode() == HttpURLConnection.HTTP_OK) {
                        JSONObject jsonObject = new JSONObject(responseAPIMember.getResponse());
                        ArrayList<String> currentMembersValue = new ArrayList<>();
                        // The values in currentUserFilters are collected first. Then each entry in
                        // members whose value is among them is flagged as chosen by the current
                        // user, and every member is tagged with the filter id.
                        for (DashFilterMember dashFilterMember : ((List<DashFilterMember>) objectMapper.readValue(
                                jsonObject.getJSONArray("currentUserFilters").toString(), typeReferenceListMember))) {
                            currentMembersValue.add(dashFilterMember.getValue());
                        }
                        for (DashFilterMember dashFilterMember : ((List<DashFilterMember>) objectMapper.readValue(
                                jsonObject.getJSONArray("members").toString(), typeReferenceListMember))) {
                            if (currentMembersValue.contains(dashFilterMember.getValue())) {
                                dashFilterMember.setCurrentUserFilters(true);
                            }
                            dashFilterMember.setId_externo_filter(idFilter);
                        }

                        // The member ETag is saved only after both arrays parse. A JSON or parsing
                        // error jumps to the catch, so it is not saved.
                        etagSettingMember.setValue(responseAPIMember.getEtag());
                        settingDAO.Update(etagSettingMember);
                    }

                    // The filter ETag is updated after the member block, so an exception while
                    // handling members leaves the filter ETag as it was.
                    etagSetting.setValue(responseAPI.getEtag());
                    settingDAO.Update(etagSetting);
                }

            } catch (Exception e) {
                // A failure for one filter is printed, and the loop goes on with the next id.
                e.printStackTrace();
            }
        }

        // obter settings eTagDynamicPeriodicities
        Setting setting = settingDAO.getSettingByKey("eTagDynamicPeriodicities");
        // Only makes sure a setting with this key exists, with an empty value when created; no
        // request is made for it here.
        if (setting == null) {
            setting = new Setting("eTagDynamicPeriodicities", "");
            settingDAO.Save(setting);
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // The same builder and notification id are reused, so each update replaces the text of the
        // previous one.
        mBuilder.setContentText("Sincronizando filtros: "+values[0]);
        mNotifyManager.notify(notificationId, mBuilder.build());
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        Intent mServiceIntent = new Intent(context, FilterIntentService.class);
        // -1 is sent as the project id in the "idProjeto" extra once every filter has been
        // processed.
        mServiceIntent.putExtra("idProjeto", -1);
        context.startService(mServiceIntent);
    }
}

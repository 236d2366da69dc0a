/*
 * Builds a single dynamic DashFilter whose members are the dynamic periodicities returned by the
 * API. The result is always a DashFilter marked dynamic. Its member list is empty if the request
 * fails or returns anything but HTTP 200. Members that are loaded are tagged with filter id 0, and
 * the ETag from a successful response is written into the Setting object used for the request.
 */
package br.com.pelratix.bim.Filter;

import android.os.AsyncTask;

import br.com.pelratix.bim.API.ObjectMapperFactory;
import br.com.pelratix.bim.API.ResponseAPI;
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

public class FilterRequestDynamicPeriodicities extends AsyncTask<String, String, DashFilter> {

    public DashFilter executeDashFilter() {
        SettingDAO settingDAO = SettingDAO.getInstance();
        ObjectMapper mapper = ObjectMapperFactory.getInstance();
        TypeReference<List<DashFilterMember>> typeRefMember = new TypeReference<List<DashFilterMember>>() {
        };
        // Members start as an empty list so that callers never get null members, even when the
        // request throws.
        DashFilter dashFilter = new DashFilter();
        dashFilter.setDynamic(true);
        dashFilter.setDashFilterMembers(new ArrayList<DashFilterMember>());

        // A stored ETag setting is reused when one exists. Otherwise a fresh one with an empty
        // value is used.
        Setting settingETag = settingDAO.getSettingByKey("eTagDynamicPeriodicities");
        if (settingETag == null) {
            settingETag = new Setting("eTagDynamicPeriodicities", "");
        }

        try {
            ResponseAPI response = Utils.getResponseAPI(Utils.apiFiltersDynamicPeriodicities(), settingETag);
            if (response.getCode() == HttpURLConnection.HTTP_OK) {
                List<DashFilterMember> members = mapper.readValue(response.getResponse(), typeRefMember);
                for (DashFilterMember member : members) {
                    // These members do not belong to a numbered filter, so 0 is used as their
                    // filter id.
                    member.setId_externo_filter(0);
                }
                dashFilter.setDashFilterMembers(members);
                // The ETag is updated on the Setting object only after a successful response.
                // Persisting it is not done here.
                settingETag.setValue(response.getEtag());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dashFilter;
    }


    @Override
    protected DashFilter doInBackground(String... params) {
        // The whole download runs on the AsyncTask worker thread, and the filter is the task's
        // result.
        return executeDashFilter();
    }
}

/*
 * Downloads the definitions of a list of dashboard filters by id, and optionally each filter's
 * members, inside an AsyncTask. For every id, executeThread requests the filter. When loadMembers
 * is true it also requests the members, preferring the user's current selections over the full
 * member list. At the end it dismisses the optional progress dialog and passes whatever it
 * collected to an OnComplete callback. listDashFilter starts the task and returns at once, while
 * listDashFilterWaitingThread blocks until the task finishes.
 */
package br.com.pelratix.bim.Filter;

import android.os.AsyncTask;

import br.com.pelratix.bim.API.ObjectMapperFactory;
import br.com.pelratix.bim.API.ResponseAPI;
import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.model.DashFilter;
import br.com.pelratix.bim.model.DashFilterMember;
import br.com.pelratix.bim.utils.Utils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class FilterRequest {

    /**
     * The constructor always replaces this initial empty list with the caller's list.
     */
    private List<Integer> filterList = new ArrayList<>();
    private SweetAlertDialog sweetAlertDialog = null;
    /**
     * Chooses between one request per filter (false) and a second request for its members (true).
     */
    private final Boolean loadMembers;

    public FilterRequest(List<Integer> filterList, Boolean loadMembers, SweetAlertDialog sweetAlertDialog) {
        this.filterList = filterList;
        this.loadMembers = loadMembers;
        this.sweetAlertDialog = sweetAlertDialog;
    }

    /**
     * The synchronized keyword only guards creating and starting the task. The result arrives
     * later through onResult.
     */
    public synchronized void listDashFilter(OnComplete<List<DashFilter>> onResult) {
        DashFilterThread dashFilterThread = new DashFilterThread(filterList, onResult);
        dashFilterThread.execute();
    }

    public synchronized void listDashFilterWaitingThread(OnComplete<List<DashFilter>> onResult) {
        try {
            DashFilterThread dashFilterThread = new DashFilterThread(filterList, onResult);
            // get() blocks the calling thread until doInBackground returns. By then the callback
            // has already run on the worker thread.
            dashFilterThread.execute().get();
            // executeThread has already dismissed the dialog, so this is a second dismiss call
            // after get returns.
            dismissDialog();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    private void dismissDialog() {
        if (sweetAlertDialog != null) {
            sweetAlertDialog.dismiss();
        }
    }

    /**
     * The task calls this once with the collected list, partial or empty if errors occurred.
     */
    public interface OnComplete<T> {
        void accept(T result);
    }

    public class DashFilterThread extends AsyncTask<String, Integer, List<DashFilter>> {

        private List<Integer> ids;

        /**
         * accept is called from executeThread, which runs inside doInBackground, so the callback
         * runs on the background thread and not the UI thread.
         */
        private OnComplete<List<DashFilter>> callback = null;
        public DashFilterThread(List<Integer> ids, OnComplete<List<DashFilter>> callback) {
            this.ids = ids;
            this.callback = callback;
        }

        /**
         * Results are added in the same order as the ids. An id whose filter request does not
         * return HTTP 200 is simply left out.
         */
        public List<DashFilter> executeThread() {
            List<DashFilter> dashFilters = new ArrayList<>();
            ObjectMapper mapper = ObjectMapperFactory.getInstance();
            TypeReference<DashFilter> dashFilterReference = new TypeReference<DashFilter>() {
            };
            TypeReference<List<DashFilterMember>> typeRefMember = new TypeReference<List<DashFilterMember>>() {
            };

            try {
                for (Integer id : this.ids) {
                    // A Setting keyed by the id, for example "eTagFilterId7", is built with an
                    // empty value on each call and passed along with the request. It is not read
                    // back from storage here.
                    Setting eTagFilterId = new Setting("eTagFilterId" + id, "");
                    ResponseAPI responseAPI = Utils.getResponseAPI(Utils.apiFilters(id), eTagFilterId);

                    if (responseAPI.getCode() == HttpURLConnection.HTTP_OK) {
                        DashFilter dashFilter = mapper.readValue(responseAPI.getResponse(), dashFilterReference);

                        if (!FilterRequest.this.loadMembers) {
                            dashFilters.add(dashFilter);
                        } else {
                            Setting eTagFilterIdMember = new Setting("eTagFilterIdMember" + id, "");
                            ResponseAPI responseAPIMember = Utils.getResponseAPI(
                                    Utils.apiFiltersIdMembers(id),
                                    eTagFilterIdMember
                            );

                            if (responseAPIMember.getCode() == HttpURLConnection.HTTP_OK) {
                                // The members response is a JSON object holding two arrays,
                                // "currentUserFilters" and "members". Both are parsed into
                                // DashFilterMember lists.
                                JSONObject jsonObject = new JSONObject(responseAPIMember.getResponse());

                                ArrayList<String> currentUserFiltersList = new ArrayList<>();
                                List<DashFilterMember> currentUserFilters =
                                        mapper.readValue(jsonObject.getJSONArray("currentUserFilters").toString(), typeRefMember);

                                for (DashFilterMember currentFilter : currentUserFilters) {
                                    currentUserFiltersList.add(currentFilter.getValue());
                                }

                                // Se possuir registro em currentUserFilters, usa o mesmo como membros
                                if (currentUserFilters.size() > 0) {
                                    dashFilter.setDashFilterMembers(currentUserFilters);
                                    dashFilters.add(dashFilter);
                                } else {
                                    List<DashFilterMember> dashFilterMembers =
                                            mapper.readValue(jsonObject.getJSONArray("members").toString(), typeRefMember);

                                    for (DashFilterMember dashFilterMember : dashFilterMembers) {
                                        // Only members taken from the "members" array get the
                                        // filter id stamped on them. Entries from
                                        // currentUserFilters keep whatever id the JSON gave them.
                                        dashFilterMember.setId_externo_filter(id);
                                    }

                                    dashFilter.setDashFilterMembers(dashFilterMembers);
                                    dashFilters.add(dashFilter);
                                }
                            } else {
                                // If the member request fails, the filter is still added, but
                                // without members.
                                dashFilters.add(dashFilter);
                            }
                        }
                    }
                }
                // Any exception stops the loop, so the remaining ids are skipped.
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Always runs, even after an exception, so the dialog is dismissed and the callback may
            // receive a partial or empty list.
            dismissDialog();
            callback.accept(dashFilters);
            return dashFilters;
        }

        @Override
        protected List<DashFilter> doInBackground(String... params) {
            return executeThread();
        }
    }
}

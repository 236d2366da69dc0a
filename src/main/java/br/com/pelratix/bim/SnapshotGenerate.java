/*
 * Gathers a project's favorite and cockpit analyses, KPIs and dashboards, builds one mobile
 * rendering URL per view and orientation, stores each as a Snapshot row, and then hands the
 * project to SnapshotIntentService. The constructor stamps the generation time and raises the
 * project's isGeneratingSnapshot setting to "1". onPreExecute shows a loading dialog.
 * doInBackground walks the objects and downloads any dashboard dependency that is not held
 * locally. onPostExecute copies the generation time onto every collected row and starts the
 * service, or lowers the flag to "0" when nothing was collected. snapshotList is shared by these
 * steps and keeps snapshot URLs unique.
 */
package br.com.pelratix.bim;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.Display;
import android.view.WindowManager;

import br.com.pelratix.bim.API.ObjectMapperFactory;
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
import br.com.pelratix.bim.API.projeto.Favorito;
import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.DAO.SnapshotDAO;
import br.com.pelratix.bim.DAO.SnapshotGeneratedDAO;
import br.com.pelratix.bim.model.Snapshot;
import br.com.pelratix.bim.model.SnapshotGenerated;
import br.com.pelratix.bim.utils.Crypt;
import br.com.pelratix.bim.utils.Utils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * The params are unused, the progress values are status text for the dialog, and doInBackground
 * always returns null.
 */
public class SnapshotGenerate extends AsyncTask<Object, String, String> {

    private Context context;
    /**
     * Holds the snapshots saved during this run, in order. save() scans it for duplicate URLs and
     * onPostExecute stamps each entry.
     */
    private List<Snapshot> snapshotList;
    private SweetAlertDialog sweetAlertDialog;
    private NewProjeto newProjeto;
    /**
     * Per-project record whose generation time is set in the constructor and later copied onto
     * every saved snapshot.
     */
    private SnapshotGenerated snapshotGenerated;
    /**
     * Per-project busy flag. It holds "1" from construction on, and only onPostExecute sets it
     * back to "0", when no snapshot was produced.
     */
    private Setting isGeneratingSnapshot;
    private SettingDAO settingDAO;
    /**
     * Server base URL, filled in doInBackground. downloadObject concatenates it, so it must not be
     * called before that assignment.
     */
    private String http;

    public SnapshotGenerate(Context activity, NewProjeto newProjeto) {
        this.context = activity;
        snapshotList = new ArrayList<>();
        this.newProjeto = newProjeto;

        SnapshotGeneratedDAO snapshotGeneratedDAO = SnapshotGeneratedDAO.getInstance();

        snapshotGenerated = snapshotGeneratedDAO.getSnapshotGeneratedByIdProjeto(newProjeto.getId_externo());

        // Both the create path and the update path record the current time, so the stored stamp
        // marks this run rather than the first one.
        if (snapshotGenerated == null) {
            snapshotGenerated = new SnapshotGenerated(new Date().getTime(), newProjeto.getId_externo());

            snapshotGeneratedDAO.Save(snapshotGenerated);
        } else {
            snapshotGenerated.setDateLastSnapshotGeneration(new Date().getTime());

            snapshotGeneratedDAO.Update(snapshotGenerated);
        }

        settingDAO = SettingDAO.getInstance();

        // The key is the prefix plus the external project id, for example "isGeneratingSnapshot7"
        // for id 7, so each project has its own flag.
        isGeneratingSnapshot = settingDAO.getSettingByKey("isGeneratingSnapshot" + newProjeto.getId_externo());

        if (isGeneratingSnapshot == null) {
            isGeneratingSnapshot = new Setting("isGeneratingSnapshot" + newProjeto.getId_externo(), "1");
            settingDAO.Save(isGeneratingSnapshot);
        } else {
            isGeneratingSnapshot.setValue("1");
            settingDAO.Update(isGeneratingSnapshot);
        }

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The dialog is created here on the UI thread, and onProgressUpdate and onPostExecute
        // assume it exists.
        sweetAlertDialog = Utils.showDialogLoading(context,
                context.getResources().getString(R.string.pleaseWait), "");

    }

    @Override
    protected String doInBackground(Object... params) {

        NewAnalysisDAO newAnalysisDAO = NewAnalysisDAO.getInstance();
        NewKpiDAO newKpiDAO = NewKpiDAO.getInstance();
        NewDashBoardDAOT newDashBoardDAOT = NewDashBoardDAOT.getInstance();
        SnapshotDAO snapshotDAO = SnapshotDAO.getInstance();

        List<NewAnalysis> analysisList = new ArrayList<>();
        List<NewKpi> kpiList = new ArrayList<>();
        List<NewDashBoardT> dashBoardList = new ArrayList<>();

        List<Favorito> favoritoList = newProjeto.getFavoritoList();

        // Favorites are classified by path substring, tested in the order analysis, kpi,
        // dashboard, so the first match wins. Favorites with none of these substrings, and paths
        // not found locally, are skipped.
        for (Favorito favorito : favoritoList) {
            if (favorito.getPath().contains(".analysis")) {
                NewAnalysis newAnalysis = newAnalysisDAO.getAnalysisByPath(favorito.getPath());

                if (newAnalysis != null) {
                    analysisList.add(newAnalysis);
                }
            } else if (favorito.getPath().contains(".kpi")) {
                NewKpi newKpi = newKpiDAO.getKpiByPath(favorito.getPath());
                if (newKpi != null) {
                    kpiList.add(newKpi);
                }
            } else if (favorito.getPath().contains(".dashboard")) {
                NewDashBoardT newDashBoardT = newDashBoardDAOT.getDashBoardByPath(favorito.getPath());
                if (newDashBoardT != null) {
                    dashBoardList.add(newDashBoardT);
                }
            }
        }

        CockpitDAO cockpitDAO = CockpitDAO.getInstance();

        List<Cockpit> cockpitList = cockpitDAO.getCockpitsByIdProjeto(newProjeto.getId_externo());

        // Cockpit panels add only objects not already collected. The contains check relies on the
        // model classes' equals.
        for (Cockpit cockpit : cockpitList) {
            for (CockpitPanel cockpitPanel : cockpit.getCockpitPanels()) {
                // Panels without a path carry no content to snapshot and are skipped.
                if (cockpitPanel.getPath() != null) {
                    if (cockpitPanel.getPath().contains(".analysis")) {
                        NewAnalysis analysis = newAnalysisDAO.getAnalysisByPath(cockpitPanel.getPath());
                        if (analysis != null && !analysisList.contains(analysis)) {
                            analysisList.add(analysis);
                        }
                    } else if (cockpitPanel.getPath().contains(".kpi")) {
                        NewKpi kpi = newKpiDAO.getKpiByPath(cockpitPanel.getPath());

                        if (kpi != null && !kpiList.contains(kpi)) {
                            kpiList.add(kpi);
                        }
                    } else if (cockpitPanel.getPath().contains(".dashboard")) {
                        NewDashBoardT dashBoard = newDashBoardDAOT.getDashBoardByPath(cockpitPanel.getPath());
                        if (dashBoard != null && !dashBoardList.contains(dashBoard)) {
                            dashBoardList.add(dashBoard);
                        }
                    }
                }
            }
        }

        ObjectMapper objectMapper = ObjectMapperFactory.getInstance();
        TypeReference<List<DashBoardItem>> typeReferenceItems = new TypeReference<List<DashBoardItem>>() {
        };

        // The display size in pixels sets the width and height query parameters of every rendered
        // page.
        Display display = ((WindowManager) this.context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        SettingDAO settingDAO = SettingDAO.getInstance();
        http = settingDAO.getSettingByKey("serverUrl").getValue();

        float initialScale = Utils.getInitialScale(this.context);

        // Heights are fractions of the screen height, truncated to int. For a 1080x1920 screen the
        // full-size strings are "&width=1080&height=1344" for both orientations.
        String urlLandscape = "&width=" + size.x + "&height=" + (int) (size.y * 0.7);
        String urlPortait = "&width=" + size.x + "&height=" + (int) (size.y * 0.7);

        // Analysis card heights for 1920 pixels: landscape 0.6 gives 1152 and portrait 0.4 gives
        // 768.
        String urlLandscapeCard = "&width=" + size.x + "&height=" + (int) (size.y * 0.6);
        String urlPortaitCard = "&width=" + size.x + "&height=" + (int) (size.y * 0.4);

        // KPI card heights for 1920 pixels: 0.75 gives 1440 and 0.68 gives 1305 (1305.6
        // truncated).
        String urlLandscapeCardKpi = "&width=" + size.x + "&height=" + (int) (size.y * 0.75);
        String urlPortaitCardKpi = "&width=" + size.x + "&height=" + (int) (size.y * 0.68);

        TypeReference<NewAnalysis> typeReferenceAnalysis = new TypeReference<NewAnalysis>() {
        };
        TypeReference<NewKpi> typeReferenceKpi = new TypeReference<NewKpi>() {
        };
        TypeReference<NewDashBoardT> typeReferenceDashboard = new TypeReference<NewDashBoardT>() {
        };

        // An index loop is used because dashboards reached through item links are appended to
        // dashBoardList and handled later in this same loop. The contains guard keeps each
        // dashboard from being queued twice.
        for (int i = 0; i < dashBoardList.size(); i++) {
            NewDashBoardT dashBoard = dashBoardList.get(i);

            // A failure, for example a download or parse error, skips the remaining items of this
            // dashboard only. The outer loop then continues with the next dashboard.
            try {
                for (DashBoardItem dashBoardItem : dashBoard.getDashBoardItemsList()) {
                    // Item source paths are matched without the leading dot, unlike favorites and
                    // links, so a path containing "analysis" anywhere counts as an analysis.
                    if (dashBoardItem.getSourcePath().contains("analysis")) {
                        NewAnalysis analysis = newAnalysisDAO.getAnalysisByPath(dashBoardItem.getSourcePath());

                        // Objects missing locally are fetched from the server, tagged with this
                        // project's id and saved, so later lookups by path find them in the local
                        // store.
                        if (analysis == null) {
                            analysis = objectMapper.readValue(downloadObject(dashBoardItem.getSourcePath()), typeReferenceAnalysis);
                            analysis.setId_projeto(newProjeto.getId_externo());
                            newAnalysisDAO.Save(analysis);
                        }

                        setValuesSnapshotAnalysis(snapshotDAO, http, initialScale, urlLandscape, urlPortait, urlLandscapeCard, urlPortaitCard, analysis, dashBoard.getPath());

                    } else if (dashBoardItem.getSourcePath().contains("kpi")) {

                        NewKpi kpi = newKpiDAO.getKpiByPath(dashBoardItem.getSourcePath());

                        if (kpi == null) {
                            kpi = objectMapper.readValue(downloadObject(dashBoardItem.getSourcePath()), typeReferenceKpi);
                            kpi.setId_projeto(newProjeto.getId_externo());
                            newKpiDAO.Save(kpi);
                        }

                        // Each KPI item yields a full-size pair and a card pair, and the card pair
                        // uses the KPI card heights.
                        setValuesSnapshotKpi(snapshotDAO, http, initialScale, urlLandscape, urlPortait, false, kpi, dashBoard.getPath());
                        setValuesSnapshotKpi(snapshotDAO, http, initialScale, urlLandscapeCardKpi, urlPortaitCardKpi, true, kpi, dashBoard.getPath());
                    }


                    // Linked objects are snapshotted with the parent dashboard's path, so they
                    // open in that dashboard's context.
                    for (ItemLink itemLink : dashBoardItem.getItemLinks()) {
                        if (itemLink.getPath().contains(".analysis")) {
                            NewAnalysis analysis = newAnalysisDAO.getAnalysisByPath(itemLink.getPath());

                            if (analysis == null) {
                                analysis = objectMapper.readValue(downloadObject(itemLink.getPath()), typeReferenceAnalysis);
                                analysis.setId_projeto(newProjeto.getId_externo());
                                newAnalysisDAO.Save(analysis);
                            }

                            setValuesSnapshotAnalysis(snapshotDAO, http, initialScale, urlLandscape, urlPortait, urlLandscapeCard, urlPortaitCard, analysis, dashBoard.getPath());

                        } else if (itemLink.getPath().contains(".kpi")) {
                            NewKpi kpi = newKpiDAO.getKpiByPath(itemLink.getPath());

                            if (kpi == null) {
                                kpi = objectMapper.readValue(downloadObject(itemLink.getPath()), typeReferenceKpi);
                                kpi.setId_projeto(newProjeto.getId_externo());
                                newKpiDAO.Save(kpi);
                            }

                            // Linked KPIs get only the full-size pair, without card variants.
                            setValuesSnapshotKpi(snapshotDAO, http, initialScale, urlLandscape, urlPortait, false, kpi, dashBoard.getPath());

                        } else if (itemLink.getPath().contains(".dashboard")) {
                            NewDashBoardT d = newDashBoardDAOT.getDashBoardByPath(itemLink.getPath());

                            if (d == null) {
                                d = objectMapper.readValue(downloadObject(itemLink.getPath()), typeReferenceDashboard);
                                d.setId_projeto(newProjeto.getId_externo());
                                newDashBoardDAOT.Save(d);
                            }

                            // Linked dashboards are queued for this same loop instead of being
                            // processed recursively.
                            if (!dashBoardList.contains(d)) {
                                dashBoardList.add(d);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Favorites and cockpit objects are generated again with an empty dashboard path. Their
        // URLs lack the dashboard parameters, so save() keeps them apart from the dashboard
        // versions.
        for (NewAnalysis analysis : analysisList) {
            setValuesSnapshotAnalysis(snapshotDAO, http, initialScale, urlLandscape, urlPortait, urlLandscapeCard, urlPortaitCard, analysis, "");
        }

        for (NewKpi kpi : kpiList) {
            setValuesSnapshotKpi(snapshotDAO, http, initialScale, urlLandscape, urlPortait, false, kpi, "");
        }

        publishProgress("Gerando Lista");

        return null;
    }

    /**
     * Saves the snapshot and adds it to snapshotList, once a page: a URL already taken (an object
     * reached again through a dashboard's links) is skipped.
     */
    private void save(SnapshotDAO snapshotDAO, Snapshot snapshot) {
        // Equality is by full URL string. Two snapshots with the same path but different
        // orientation or size parameters are both kept.
        for (Snapshot s : snapshotList) {
            if (s.getUrl().equals(snapshot.getUrl())) {
                return;
            }
        }
        snapshotDAO.Save(snapshot);
        snapshotList.add(snapshot);
    }

    /**
     * Saves two snapshots of the KPI page, portrait first and landscape second, differing only in
     * the size suffix. When card is true the caller passes the card suffixes.
     */
    private void setValuesSnapshotKpi(SnapshotDAO snapshotDAO, String http, float initialScale, String urlLandscape, String urlPortait, boolean card, NewKpi kpi, String dashPath) {
        String urlEncond;

        try {
            // The path is UTF-8 form-encoded, so a space becomes "+". If encoding throws, the raw
            // path is used.
            urlEncond = URLEncoder.encode(kpi.getPath(), "UTF-8");
        } catch (Exception e) {
            urlEncond = kpi.getPath();
        }

        String url;
        url = http + "/api/mobile/kpi?content="
                + urlEncond + "&initialscale="
                + initialScale;

        // An empty dashPath marks a standalone snapshot. Otherwise the encoded dashboard path is
        // appended with dashboard=true.
        if (dashPath.length() > 0) {

            String urlEncondDash;

            try {
                urlEncondDash = URLEncoder.encode(dashPath, "UTF-8");
            } catch (Exception e) {
                urlEncondDash = dashPath;
            }

            url += "&dashboard=true&fromDashboard=" + urlEncondDash;
        }

        Snapshot snapshotPortait = new Snapshot();
        snapshotPortait.setTitle(kpi.getName());
        snapshotPortait.setPath(kpi.getPath());
        snapshotPortait.setGrafico(false);
        snapshotPortait.setCard(card);
        snapshotPortait.setLandscape(false);
        // A modification time of 0 marks the data as never downloaded.
        snapshotPortait.setLastDataModification(Long.valueOf("0"));
        snapshotPortait.setFromDashboard(dashPath);
        snapshotPortait.setFilter("");
        snapshotPortait.setUrl(url + urlPortait);
        save(snapshotDAO, snapshotPortait);

        Snapshot snapshot = new Snapshot();
        snapshot.setTitle(kpi.getName());
        snapshot.setPath(kpi.getPath());
        snapshot.setGrafico(false);
        snapshot.setCard(card);
        snapshot.setLandscape(true);
        snapshot.setLastDataModification(Long.valueOf("0"));
        snapshot.setFromDashboard(dashPath);
        snapshot.setFilter("");
        snapshot.setUrl(url + urlLandscape);
        save(snapshotDAO, snapshot);
    }

    /**
     * Inside a dashboard, a chart analysis produces four URLs, a full-size pair and a card pair. A
     * standalone analysis produces only the full-size pair. Each table-enabled analysis adds one
     * table page either way.
     */
    private void setValuesSnapshotAnalysis(SnapshotDAO snapshotDAO, String http, float initialScale, String urlLandscape, String urlPortait, String urlLandscapeCard, String urlPortaitCard, NewAnalysis analysis, String dashPath) {
        String urlEncond;

        try {
            urlEncond = URLEncoder.encode(analysis.getPath(), "UTF-8");
        } catch (Exception e) {
            urlEncond = analysis.getPath();
        }

        if (dashPath.length() > 0) {
            //Dentro de um dashboard o gráfico também é gerado no formato de card
            if (analysis.isShowChart()) {
                mountSnapshotAnalysis(snapshotDAO, http, initialScale, urlLandscape, urlPortait, false, urlLandscapeCard, urlPortaitCard, analysis, dashPath, urlEncond);
                mountSnapshotAnalysis(snapshotDAO, http, initialScale, urlLandscape, urlPortait, true, urlLandscapeCard, urlPortaitCard, analysis, dashPath, urlEncond);
            }

            if (analysis.isShowTable()) {
                mountSnapshotAnalysisHtml(snapshotDAO, http, initialScale, analysis, dashPath, urlEncond);
            }

        } else {
            if (analysis.isShowChart()) {
                mountSnapshotAnalysis(snapshotDAO, http, initialScale, urlLandscape, urlPortait, false, urlLandscapeCard, urlPortaitCard, analysis, dashPath, urlEncond);
            }

            if (analysis.isShowTable()) {
                mountSnapshotAnalysisHtml(snapshotDAO, http, initialScale, analysis, dashPath, urlEncond);
            }
        }
    }

    /**
     * The table page is stored once, as portrait and non-chart, with no width or height
     * parameters.
     */
    private void mountSnapshotAnalysisHtml(SnapshotDAO snapshotDAO, String http, float initialScale, NewAnalysis analysis, String dashPath, String urlEncond) {
        String url = http + "/api/mobile/analysis?content="
                + urlEncond + "&initialscale="
                + initialScale;

        if (dashPath.length() > 0) {

            String urlEncondDash;

            try {
                urlEncondDash = URLEncoder.encode(dashPath, "UTF-8");
            } catch (Exception e) {
                urlEncondDash = dashPath;
            }

            url += "&dashboard=true&fromDashboard=" + urlEncondDash;
        }

        Snapshot snapshot = new Snapshot();
        snapshot.setTitle(analysis.getTitle());
        snapshot.setPath(analysis.getPath());
        snapshot.setGrafico(false);
        snapshot.setCard(false);
        snapshot.setLandscape(false);
        snapshot.setLastDataModification(Long.valueOf("0"));
        snapshot.setFromDashboard(dashPath);
        snapshot.setFilter("");
        snapshot.setUrl(url);
        save(snapshotDAO, snapshot);
    }

    /**
     * The card flag chooses the card size suffixes instead of the full-size ones for both
     * orientations, and both rows are marked as charts.
     */
    private void mountSnapshotAnalysis(SnapshotDAO snapshotDAO, String http, float initialScale, String urlLandscape, String urlPortait, boolean card, String urlLandscapeCard, String urlPortaitCard, NewAnalysis analysis, String dashPath, String urlEncond) {
        String url = http + "/api/mobile/analysis?content="
                + urlEncond + "&chart=true"
                + "&initialscale="
                + initialScale;

        if (dashPath.length() > 0) {

            String urlEncondDash;

            try {
                urlEncondDash = URLEncoder.encode(dashPath, "UTF-8");
            } catch (Exception e) {
                urlEncondDash = dashPath;
            }

            url += "&dashboard=true&fromDashboard=" + urlEncondDash;
        }

        Snapshot snapshotPortait = new Snapshot();
        snapshotPortait.setTitle(analysis.getTitle());
        snapshotPortait.setPath(analysis.getPath());
        snapshotPortait.setGrafico(true);
        snapshotPortait.setCard(card);
        snapshotPortait.setLandscape(false);
        snapshotPortait.setLastDataModification(Long.valueOf("0"));
        snapshotPortait.setFromDashboard(dashPath);
        snapshotPortait.setFilter("");

        if (card) {
            snapshotPortait.setUrl(url + urlPortaitCard);
        } else {
            snapshotPortait.setUrl(url + urlPortait);
        }

        save(snapshotDAO, snapshotPortait);

        Snapshot snapshot = new Snapshot();
        snapshot.setTitle(analysis.getTitle());
        snapshot.setPath(analysis.getPath());
        snapshot.setGrafico(true);
        snapshot.setCard(card);
        snapshot.setLandscape(true);
        snapshot.setLastDataModification(Long.valueOf("0"));
        snapshot.setFromDashboard(dashPath);
        snapshot.setFilter("");

        if (card) {
            snapshot.setUrl(url + urlLandscapeCard);
        } else {
            snapshot.setUrl(url + urlLandscape);
        }

        save(snapshotDAO, snapshot);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);

        // Only the first value is shown. doInBackground publishes a single status string.
        sweetAlertDialog.setContentText(values[0]);

    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        // Dismissal can throw, for example when the dialog's window is already gone, and the error
        // is only printed so the result handling below still runs.
        try {
            sweetAlertDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        SweetAlertDialog.OnSweetClickListener sweetClickListener = new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        };

        // An empty list means no favorite, cockpit or dashboard produced a page, so no service is
        // started.
        if (snapshotList.size() > 0) {
            Utils.showDialogInfoOk(context,
                    "Snapshot",
                    "Processo de snapshot iniciado. Você poderá ver o status na notificação que foi gerada.",
                    sweetClickListener, "OK");

            for (Snapshot snapshot : snapshotList) {
                SnapshotDAO snapshotDAO = SnapshotDAO.getInstance();

                // Every row gets the same generation time, so rows from this run can be selected
                // together.
                snapshot.setdateSnapshotGeneration(snapshotGenerated.getDateLastSnapshotGeneration());
                snapshotDAO.Update(snapshot);
            }

            // SnapshotView lists the rows of this date.
            Setting dateLastSnapshotGeneration = settingDAO.getSettingByKey("dateLastSnapshotGeneration");
            if (dateLastSnapshotGeneration == null) {
                dateLastSnapshotGeneration = new Setting("dateLastSnapshotGeneration", "");
                settingDAO.Save(dateLastSnapshotGeneration);
            }
            // The setting is created empty on first use and then overwritten with this run's time.
            dateLastSnapshotGeneration.setValue(String.valueOf(snapshotGenerated.getDateLastSnapshotGeneration()));
            settingDAO.Update(dateLastSnapshotGeneration);

            // The service receives only the project id. Everything else it needs comes from the
            // stored rows.
            Intent service = new Intent(this.context.getApplicationContext(), SnapshotIntentService.class);
            service.putExtra("idProjeto", newProjeto.getId_externo());
            this.context.startService(service);
        } else {
            // Nothing was generated, so the busy flag is cleared here because no service will
            // clear it.
            isGeneratingSnapshot.setValue("0");
            settingDAO.Update(isGeneratingSnapshot);
        }
    }

    /**
     * Fetches a project object's JSON by path, authenticating with the stored temporary user and
     * decrypted password, and returns it as text for Jackson to parse.
     */
    public String downloadObject(String path) {
        Crypt crypt = new Crypt();

        SettingDAO sdao = SettingDAO.getInstance();

        String user = sdao.getSettingByKey("userTemp").getValue();
        String pass = "";

        try {
            // If decryption fails, the error is logged and an empty password is sent.
            pass = crypt.decrypt(sdao.getSettingByKey("passTemp").getValue());
        } catch (Exception e) {
            Utils.WriteLog(e.toString());
        }

        // The credentials are joined as "user:pass" and Base64-encoded for the request.
        String auth = user + ":" + pass;
        String strAuth = Base64.encodeToString(auth.getBytes(), Base64.DEFAULT);

        String pathUrlEncoded;

        try {
            pathUrlEncoded = URLEncoder.encode(path, "UTF-8");
        } catch (Exception e) {
            pathUrlEncoded = path;
        }

        // The path is form-encoded into the query string. The server URL must already have been
        // set by doInBackground.
        JSONObject serviceResult = Utils.requestWebServiceJSONObject(strAuth, this.http + "/api/projects/read?path=" + pathUrlEncoded);

        return serviceResult.toString();
    }
}

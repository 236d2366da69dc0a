/*
 * Downloads each snapshot page over HTTP Basic authentication in the background. It rewrites the
 * page's stylesheet, script and image references to bare local file names, and stores the page and
 * those files in the cache directory. It then refreshes the matching analysis or KPI record from
 * the server's project API and persists the snapshot. The constructor reads credentials and the
 * server URL from settings, and doInBackground drives getHtml, salvaArquivo, downloadImage and
 * salvaHtml for each snapshot. For runs with more than one snapshot, progress goes to a
 * notification (setmBuilder must be called before execute), and onPostExecute either restarts
 * SnapshotIntentService or deletes the batch.
 */
package br.com.pelratix.bim;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;

import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.DAO.AnalysisDAO;
import br.com.pelratix.bim.DAO.KpiDAO;
import br.com.pelratix.bim.DAO.ProfileDAO;
import br.com.pelratix.bim.DAO.SnapshotDAO;
import br.com.pelratix.bim.DAO.SnapshotGeneratedDAO;
import br.com.pelratix.bim.model.Analysis;
import br.com.pelratix.bim.model.Kpi;
import br.com.pelratix.bim.model.Profile;
import br.com.pelratix.bim.model.Snapshot;
import br.com.pelratix.bim.model.SnapshotGenerated;
import br.com.pelratix.bim.utils.Crypt;
import br.com.pelratix.bim.utils.Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.select.Elements;

/**
 * Runs as an AsyncTask: the Object parameters are not read, progress values are processed-snapshot
 * counts as strings, and the result is the same value handed to the callback.
 */
public class DownloadObjectHTML extends AsyncTask<Object, String, String> {

    private Context context;
    private KpiDAO kpiDAO;
    private AnalysisDAO analysisDAO;
    private SettingDAO settingDAO;
    private SnapshotDAO snapshotDAO;
    private SnapshotGeneratedDAO snapshotGeneratedDAO;
    /**
     * Generation record for this project; a batch run takes its shared generation date from it and
     * deletes it in onPostExecute when the generating flag was cleared.
     */
    private SnapshotGenerated snapshotGenerated;
    private OnComplete<String> callback;
    private List<Snapshot> snapshotList;
    /**
     * Server base URL from the serverUrl setting; every relative asset, image and API path is
     * appended to it.
     */
    private String http;
    /**
     * True from construction until onPostExecute starts, so callers can poll status() to see
     * whether the task is still running.
     */
    private boolean status;
    /**
     * Base64 of "user:password", sent as the Basic Authorization value by getHtml and passed to
     * the Utils request helpers.
     */
    private String strAuth;
    /**
     * When true, each snapshot is also written once while still marked temporary, before the final
     * write that clears that mark.
     */
    private boolean update;
    private NewProjeto newProjeto;
    /**
     * Supplied through setmBuilder; onProgressUpdate uses it without a null check in
     * multi-snapshot runs.
     */
    private NotificationCompat.Builder mBuilder;
    /**
     * Only obtained in the constructor when the list holds more than one snapshot, matching the
     * only case in which onProgressUpdate uses it.
     */
    private NotificationManager mNotifyManager;
    /**
     * Notification id: the base of 200 is offset by the project's external id in the constructor,
     * so project 7 posts under 207 and concurrent projects don't overwrite each other's
     * notification.
     */
    private int id = 2 + 198;

    /**
     * The userTemp, passTemp and serverUrl settings are dereferenced directly, so they must exist
     * before the task is built.
     */
    public DownloadObjectHTML(Context context, List<Snapshot> snapshotList, boolean update, NewProjeto newProjeto, OnComplete<String> callback) {
        this.context = context;
        this.settingDAO = SettingDAO.getInstance();
        this.snapshotDAO = SnapshotDAO.getInstance();
        this.callback = callback;
        String user = settingDAO.getSettingByKey("userTemp").getValue();
        String pass = "";
        Crypt crypt = new Crypt();
        try {
            pass = crypt.decrypt(settingDAO.getSettingByKey("passTemp").getValue());
        } catch (Exception e) {
            // A failed decryption is only logged; the password stays empty and the header becomes
            // "user:".
            Utils.WriteLog(e.toString());
        }
        String auth = user + ":" + pass;
        // NO_WRAP keeps the encoded credentials on one line, as required for an HTTP header value.
        strAuth = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
        this.snapshotList = snapshotList;
        this.http = settingDAO.getSettingByKey("serverUrl").getValue();
        status = true;

        this.snapshotGeneratedDAO = SnapshotGeneratedDAO.getInstance();
        this.snapshotGenerated = snapshotGeneratedDAO.getSnapshotGeneratedByIdProjeto(newProjeto.getId_externo());
        this.update = update;
        this.newProjeto = newProjeto;

        // Adds the project's external id to the base value set in the field initializer.
        id += newProjeto.getId_externo();

        if (snapshotList.size() > 1) {
            mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        analysisDAO = AnalysisDAO.getInstance();
        kpiDAO = KpiDAO.getInstance(context);
    }

    public void setmBuilder(NotificationCompat.Builder mBuilder) {
        this.mBuilder = mBuilder;
    }

    /**
     * Reports whether onPostExecute has not yet run for this task.
     */
    public boolean status() {
        return status;
    }

    @Override
    protected void onPreExecute() {
        // No setup happens before the background work; the default behaviour is kept.
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Object... params) {
        // When offline, the callback gets an empty string and the method returns before any
        // snapshot is touched or marked temporary.
        if (!Utils.isOnline(context)) {
            callback.accept("");
            return "";
        } else {

            File dir = new File(Utils.pathCache);
            // mkdir creates only the last directory level, so the parent of the cache path must
            // already exist.
            if (!dir.exists()) {
                dir.mkdir();
            }

            Document doc = null;
            int i = 0;
            // Share of 100 per snapshot; with 4 snapshots each one is worth 25.0.
            double quant = 100 / (double) snapshotList.size();

            for (Snapshot snapshot : snapshotList) {

                // A single snapshot is always processed. In a batch, the project's
                // isGeneratingSnapshot setting is re-read on every pass, so switching it away from
                // "1" skips all remaining snapshots.
                if (snapshotList.size() == 1 || settingDAO.getSettingByKey("isGeneratingSnapshot" + newProjeto.getId_externo()).getValue().equals("1")) {

                    snapshot.setTemp(true);
                    try {

                        String sUrl = snapshot.getUrl();
                        if (snapshot.getPlainFilter() != null) {
                            sUrl += snapshot.getPlainFilter();
                        }
                        System.out.println(sUrl);
                        doc = Jsoup.parse(getHtml(sUrl));

                        //pegando todos os links.. para download
                        Elements links = doc.select("link[href]");
                        // Each stylesheet is saved under the last path segment with its query
                        // removed, so "/bim/css/app.css?v=3" becomes "app.css".
                        for (Element link : links) {
                            String[] splitLink = link.attr("href").split("/");
                            String nomeCss = splitLink[splitLink.length - 1];

                            if (nomeCss.contains("?")) {
                                nomeCss = nomeCss.split("\\?")[0];
                            }
                            String url = link.attr("href");
                            // The longer prefix is tested first because "/bim" also matches
                            // "/bimachine"; testing the short one first would leave "achine" in
                            // the path.
                            if (url.contains("/bimachine")) {
                                url = url.replace("/bimachine", "");
                            } else if (url.contains("/bim")) {
                                url = url.replace("/bim", "");
                            }
                            salvaArquivo(nomeCss, http + url);
                            // Finds the element whose href ends with the original value and points
                            // it at the local copy, so the saved page loads the file from the
                            // cache directory.
                            doc.select("link[href$=" + link.attr("href") + "]").first().attr("href", nomeCss);
                        }

                        // inclui o css do font-awesome no head
                        Element html = doc.select("head").first();
                        // The font-awesome stylesheet is inserted just before the last child of
                        // head, by bare file name like the rewritten links.
                        Node css1 = html.children().last();
                        css1.before("<link rel=\"stylesheet\" href=\"font-awesome.min.css\">");

                        //pegando todos os script
                        Elements scripts = doc.select("script[src]");
                        // Scripts follow the same rules as stylesheets: query stripped for the
                        // local name, path prefix removed before download, src rewritten to the
                        // local name.
                        for (Element script : scripts) {
                            String[] name = script.attr("src").split("/");
                            String nome = name[name.length - 1];

                            if (nome.contains("?")) {
                                nome = nome.split("\\?")[0];
                            }

                            String url = script.attr("src");
                            if (url.contains("/bimachine")) {
                                url = url.replace("/bimachine", "");
                            } else if (url.contains("/bim")) {
                                url = url.replace("/bim", "");
                            }
                            salvaArquivo(nome, http + url);
                            doc.select("script[src$=" + script.attr("src") + "]").first().attr("src", nome);

                        }

                        // For a chart snapshot only the first img is handled. With file title
                        // "sales", its src and alt become "sales" and usemap becomes "#sales", and
                        // the chart image is saved under that name. A page without an img throws,
                        // which is caught so the page is still saved.
                        if (snapshot.isGrafico()) {
                            Elements ele = doc.select("img");
                            Element image = ele.first();
                            try {
                                String urlImagem = image.attr("src");
                                doc.select("img").first().attr("src", snapshot.getFileTitle()); //pegando img do body
                                doc.select("img").first().attr("alt", snapshot.getFileTitle());
                                doc.select("img").first().attr("usemap", "#" + snapshot.getFileTitle());

                                String nomeArquivoGrafico = snapshot.getFileTitle();

                                // String.replace removes every occurrence of "/bim" from the image
                                // path before it is joined to the server URL.
                                String urlGrafico = http + urlImagem.replace("/bim", "");

                                downloadImage(urlGrafico, nomeArquivoGrafico);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Elements images = doc.select("img[src]");
                            for (Element element : images) {

                                String urlImagem = element.attr("src");
                                String[] nameImg = urlImagem.split("/");
                                // A relative src such as "img/a.png" gets a leading slash, so the
                                // request becomes server URL + "/img/a.png".
                                String ini = urlImagem.startsWith("/") ? "" : "/";

                                // For the two listed hosts, an absolute image URL is reduced to a
                                // path by removing the configured server URL from it.
                                if (urlImagem.contains("192.168.1") || urlImagem.contains("dashboards.example")) {
                                    urlImagem = urlImagem.replace(http, "");
                                }

                                // The prefix is dropped only when the server URL already ends with
                                // it, so "/bim/img/x.png" against ".../bim" becomes "/img/x.png"
                                // and the final URL doesn't repeat the segment.
                                if (urlImagem.startsWith("/bim")) {
                                    if (http.endsWith("/bim")) {
                                        urlImagem = urlImagem.replace("/bim", "");
                                    }
                                }

                                String nome;
                                // The avatar URL has no usable file name, so the image is stored
                                // under the local profile's external id plus ".png".
                                if (urlImagem.contains("avatar?user-id=")) {
                                    ProfileDAO pdao = ProfileDAO.getInstance(context);
                                    Profile profile = pdao.getProfile();
                                    nome = profile.getId_externo() + ".png";
                                } else {
                                    nome = nameImg[nameImg.length - 1];
                                }

                                File file = new File(Utils.pathCache + nome);
                                // An image already in the cache is not downloaded again, so a
                                // cached image is reused even if the server copy changed.
                                if (!file.exists()) {
                                    downloadImage(http + ini + urlImagem, nome);
                                }

                                // Rewrites the element whose src ends with the original value to
                                // the local file name.
                                doc.select("img[src$=" + element.attr("src") + "]").first().attr("src", nome);
                            }

                        }
                        // Writes the page as the file title plus ".html" after every reference has
                        // been rewritten.
                        salvaHtml(snapshot.getFileTitle(), doc);

                        File f = new File(Utils.pathCache);
                        AssetManager assetManager = context.getAssets();
                        try {
                            // Every top-level asset of the app is copied into the cache directory
                            // for each snapshot, overwriting earlier copies; a failure on one file
                            // is logged and the loop continues with the next.
                            String[] files = assetManager.list("");
                            for (String filename : files) {
                                InputStream in = null;
                                OutputStream out = null;
                                try {
                                    in = assetManager.open(filename);
                                    File outFile = new File(f, filename);
                                    out = new FileOutputStream(outFile);
                                    copyFile(in, out);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    if (in != null) {
                                        in.close();
                                    }

                                    if (out != null) {
                                        out.flush();
                                        out.close();
                                    }
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // A single snapshot gets the current time, while every snapshot in a batch
                        // gets the same date from the project's generation record.
                        if (snapshotList.size() == 1) {
                            snapshot.setdateSnapshotGeneration(new Date().getTime());
                        } else {
                            snapshot.setdateSnapshotGeneration(snapshotGenerated.getDateLastSnapshotGeneration());
                        }


                        // The ETag is stored per snapshot path and created empty when missing. A
                        // locked database gets one retry with a fresh DAO instance; a second
                        // failure falls to the outer catch.
                        Setting eTagSetting = settingDAO.getSettingByKey("eTag" + snapshot.getPath());
                        if (eTagSetting == null) {
                            eTagSetting = new Setting("eTag" + snapshot.getPath(), "");
                            try {
                                settingDAO.Save(eTagSetting);
                            } catch (SQLiteDatabaseLockedException e) {
                                settingDAO = SettingDAO.getInstance();
                                settingDAO.Save(eTagSetting);
                            }
                        }

                        String path;
                        try {
                            // The path is URL-encoded for the query string; if encoding throws,
                            // the raw path is used.
                            path = URLEncoder.encode(snapshot.getPath(), "UTF-8");
                        } catch (Exception e) {
                            path = snapshot.getPath();
                        }

                        JSONObject response = Utils.requestWebServiceJSONObjectEtag(strAuth, http + "/api/projects/read?path=" + path, eTagSetting, settingDAO, false);

                        // The JSON's authenticate field carries the HTTP status; only 200 brings
                        // fresh metadata, and any other value falls back to the stored record
                        // below.
                        if (response.getInt("authenticate") == HttpURLConnection.HTTP_OK) {

                            JSONObject info = response.getJSONObject("information");

                            Long changeTime;
                            try {
                                // Change time comes from the first entry of changes; if that array
                                // is absent or empty, creationTime is used instead.
                                JSONArray changesArray = info.getJSONArray("changes");
                                JSONObject changes = changesArray.getJSONObject(0);
                                changeTime = changes.getLong("changeTime");
                            } catch (Exception e) {
                                changeTime = info.getLong("creationTime");
                            }

                            // KPIs take their data date from lastModificationDate and analyses
                            // from lastDataUpdate.
                            if (snapshot.getPath().contains(".kpi")) {
                                snapshot.setLastDataModification(response.getLong("lastModificationDate"));
                            } else if (snapshot.getPath().contains(".analysis")) {
                                snapshot.setLastDataModification(response.getLong("lastDataUpdate"));
                            }

                            if (snapshot.getPath().contains(".analysis")) {
                                Analysis analysisA = analysisDAO.getAnalysisByPath(snapshot.getPath());
                                Analysis a = new Analysis(
                                        response.getString("analysisTitle"),
                                        "",
                                        info.getString("description"),
                                        info.getString("creationTime"),
                                        response.getString("periodicity"),
                                        response.getString("cubeName"),
                                        response.getBoolean("showTable"),
                                        response.getBoolean("showChart"),
                                        "",
                                        snapshot.getPath(),
                                        newProjeto.getId_externo(),
                                        changeTime + "",
                                        response.getBoolean("dynamic"),
                                        response.getString("lastDataUpdate"),
                                        response.getBoolean("availableOnMobile"),
                                        false
                                );

                                // An existing analysis is replaced by delete and save rather than
                                // updated, after copying its favorite flag so the user's choice
                                // survives the refresh.
                                if (analysisA == null) {
                                    analysisDAO.Save(a);
                                } else {
                                    a.setFavorite(analysisA.isFavorite());
                                    analysisDAO.deleteByPathProjeto(analysisA.getPath());
                                    analysisDAO.Save(a);
                                }

                            } else if (snapshot.getPath().contains(".kpi")) {
                                JSONObject kpiObj = response.getJSONObject("kpi");
                                Kpi k = kpiDAO.getKpiByPath(snapshot.getPath());
                                Kpi kpi = new Kpi(
                                        kpiObj.getString("name"),
                                        "",
                                        info.getString("description"),
                                        info.getString("creationTime"),
                                        response.getString("datasourceName"),
                                        snapshot.getPath(),
                                        newProjeto.getId_externo(),
                                        changeTime + "",
                                        response.getString("lastModificationDate"),
                                        "",
                                        kpiObj.getBoolean("dynamic"),
                                        response.getBoolean("availableOnMobile"),
                                        false);

                                // Same replacement rule for KPIs: the favorite flag is carried
                                // over before the old row is deleted and the new one saved.
                                if (k == null) {
                                    kpiDAO.Save(kpi);
                                } else {
                                    kpi.setFavorite(k.isFavorite());
                                    kpiDAO.deleteByPathProjeto(kpi.getPath());
                                    kpiDAO.Save(kpi);
                                }
                            }

                        } else {
                            // Without fresh metadata, the data date is read from the locally
                            // stored record. If no local record exists, the lookup yields null and
                            // the exception is caught below, skipping the rest of this snapshot.
                            if (snapshot.getPath().contains(".analysis")) {
                                Analysis a = analysisDAO.getAnalysisByPath(snapshot.getPath());
                                snapshot.setLastDataModification(Long.parseLong(a.getLastDataUpdate()));
                            } else if (snapshot.getPath().contains(".kpi")) {
                                Kpi k = kpiDAO.getKpiByPath(snapshot.getPath());
                                snapshot.setLastDataModification(Long.parseLong(k.getLastDataUpdate()));
                            }
                        }

                        if (update) {
                            snapshotDAO.Update(snapshot);
                        }

                        // Counts only processed snapshots; the count is published so the
                        // notification can show it against the list size.
                        i++;

                        double d = i* quant;
                        publishProgress(i + "");

                        // Clears the in-progress mark and saves the snapshot, whatever the update
                        // flag is.
                        snapshot.setTemp(false);

                        snapshotDAO.Update(snapshot);

                    } catch (Exception e) {
                        // Any failure while handling one snapshot is logged with its path, and the
                        // loop moves on to the next one.
                        System.out.println("verificar-> " + snapshot.getPath());
                        e.printStackTrace();
                    }

                    try {
                        if (snapshotList.size() > 1) {
                            // Batch runs pause three seconds after every processed snapshot,
                            // including the last; SystemClock.sleep ignores interrupts.
                            SystemClock.sleep(3000);
                        }
                    } catch (Exception e) { }
                }
            }
            // The callback runs on the background thread, before onPostExecute has saved the
            // snapshots or reset the generation flag.
            callback.accept(null);
            return null;
        }
    }


    /**
     * Performs a GET with Basic authentication and a 20-second connect and read timeout, returning
     * the body with every line ended by "\r\n".
     */
    public String getHtml(String url) {
        StringBuilder strB = new StringBuilder();
        HttpURLConnection urlConnection = null;
        BufferedReader b = null;
        int TimeOut = 20000;
        try {

            URL requestUrl = null;
            String line;

            requestUrl = new URL(url);
            urlConnection = (HttpURLConnection) requestUrl.openConnection();

            urlConnection.setConnectTimeout(TimeOut);
            urlConnection.setReadTimeout(TimeOut);
            urlConnection.setRequestProperty("Authorization", "Basic " + strAuth);

            /*AUTENTICAÇÂO DE ERRO*/
            urlConnection.getResponseMessage();

            int statusCode = urlConnection.getResponseCode();

            // Error statuses are only logged; reading still goes ahead, and for a missing resource
            // the input stream throws FileNotFoundException, handled below.
            if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                Utils.WriteLog("Error authentication: " + url);
            } else if (statusCode != HttpURLConnection.HTTP_OK) {
                Utils.WriteLog("Error on connect to: " + url + "\nCode: " + statusCode);
            }

            b = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
            while ((line = b.readLine()) != null)
                strB.append(line).append("\r\n");

            return strB.toString();

        } catch (FileNotFoundException e) {
            // objeto indisponível: usa a página local correspondente
            AssetManager assetManager = context.getAssets();
            InputStream in = null;
            OutputStream out = null;

            try {
                String nomeArquivo;
                // The placeholder page is chosen by whether the URL contains ".kpi", copied into
                // the cache directory and returned with its lines joined without separators.
                if(url.contains(".kpi")){
                    nomeArquivo = "kpiindisponivel.html";
                } else {
                    nomeArquivo = "analiseindisponivel.html";
                }
                in = assetManager.open(nomeArquivo);
                File outFile = new File(Utils.pathCache, nomeArquivo);
                out = new FileOutputStream(outFile);
                copyFile(in, out);

                BufferedReader reader = new BufferedReader(
                        new FileReader (outFile.getAbsoluteFile()));
                String         aux = "";
                StringBuilder  stringBuilder = new StringBuilder();

                while ((aux = reader.readLine()) != null) {
                    stringBuilder.append(aux);
                }

                return stringBuilder.toString();

            } catch(IOException e1) {
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }

                    if (out != null) {
                        out.flush();
                        out.close();
                    }
                } catch (Exception e2) {
                }

            }
            // Reached only when the placeholder asset couldn't be read or copied.
            return null;

        } catch (SocketTimeoutException t) { // tratamento de timeout
            System.out.println(t.toString());
            // Timeouts and other failures return null, which the caller passes to the HTML parser.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (b != null) {
                try {
                    b.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs on every exit path, including the fallback returns, to close the reader and
            // release the connection.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

    }


    /**
     * Recreates the cache file named after the snapshot plus ".html", so an earlier copy is
     * replaced rather than appended to.
     */
    public void salvaHtml(String nomeArquivo, Document doc) {

        File fileHtml;
        FileWriter fw = null;
        BufferedWriter bw = null;

        try {
            fileHtml = new File(Utils.pathCache + nomeArquivo + ".html");
            if (!fileHtml.exists()) {
                fileHtml.createNewFile();
            } else {
                fileHtml.delete();
                fileHtml.createNewFile();
            }
            fw = new FileWriter(fileHtml.getAbsoluteFile());
            bw = new BufferedWriter(fw);
            // Swaps the animation expressions for fixed values, turning animation off in the saved
            // page, and removes the target-densitydpi and initial-scale parts of the viewport
            // meta.
            String htmlSave = doc.toString().replace("application.utils.disableAnimations() ? 1 : 32", "1")
                    .replace("application.utils.disableAnimations() ? false : 1000", "false")
                    .replace(", target-densitydpi=device-dpi", "")
                    .replace("initial-scale=1.0, ", "");
            bw.write(htmlSave);
            System.out.println("salvaHtml: " + fileHtml.getAbsoluteFile());

        } catch (Exception e) {
            e.printStackTrace();
            // Write failures are only logged, so the caller continues even if the page was not
            // saved.
            System.out.println("erroHtml: " + nomeArquivo);

        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
                if (fw != null) {
                    fw.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * ********************************** MÉTODO SALVA ARQUIVO **************************************
     */
    public void salvaArquivo(String nomeArquivo, String url) {

        // Fetches a stylesheet or script with its own ETag, keyed by the full URL, and writes it
        // under the given name in the cache directory.
        BufferedWriter bw = null;

        try {
            File link = new File(Utils.pathCache + nomeArquivo);

            Setting eTagSetting = settingDAO.getSettingByKey("eTag" + url);
            if(eTagSetting == null){
                eTagSetting = new Setting("eTag" + url, "");
                settingDAO.Save(eTagSetting);
            }

            // File.length is 0 for a missing or empty file; clearing the stored ETag then makes
            // the next request fetch the full content instead of relying on the cached copy.
            if (link.length() == 0) {
                eTagSetting.setValue("");
                settingDAO.Update(eTagSetting);
            }

            String str = Utils.requestFileeTag(strAuth, url, eTagSetting, settingDAO, true);

            // An empty result leaves any existing local file untouched, so only new content
            // overwrites it.
            if (!str.equals("")) {
                FileWriter fw = new FileWriter(link.getAbsoluteFile());
                bw = new BufferedWriter(fw);
                bw.write(str);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * ********************************** MÉTODO COPY FILE **************************************
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1 KB chunks until read returns -1; the caller opens and closes both streams.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * ********************************** MÉTODO DOWNLOAD IMAGE **************************************
     */
    public void downloadImage(String urlImage, String nomeArquivo) {
        // Downloads an image with the stored credentials and re-encodes it as PNG, saving it under
        // the given name whatever that name's extension is.
        FileOutputStream fos = null;
        try {
            Bitmap b = Utils.getBitmapFromURL(strAuth, urlImage);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            b.compress(Bitmap.CompressFormat.PNG, 100, bytes);

            File f = new File(Utils.pathCache + nomeArquivo);
            // If the bitmap is null, compress throws, the exception is caught, and no file is
            // written.
            f.createNewFile();
            //Write the bytes in the file
            fos = new FileOutputStream(f);
            fos.write(bytes.toByteArray());


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Only batch runs post progress; with a count of "3" and ten snapshots the text reads
        // "3/10" under this task's notification id.
        super.onProgressUpdate(values);
        if (snapshotList.size() > 1) {
            mBuilder.setContentText("Gerando Snapshot: " + values[0] + "/" + snapshotList.size());
            mNotifyManager.notify(id, mBuilder.build());
        }
    }

    @Override
    protected void onPostExecute(String s) {
        // Runs on the main thread after the background loop and the callback.
        super.onPostExecute(s);

        // From here status() reports that the task has finished.
        status = false;

        // Every snapshot in the list is saved again, including ones skipped or left marked
        // temporary by a failure.
        for (Snapshot snapshot : snapshotList) {
            try {
                snapshotDAO.Update(snapshot);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(snapshotList.size() > 1){
            // If the flag is still "1", the batch finished normally: it is reset to "0" and
            // SnapshotIntentService is started with idProjeto -1. Otherwise the run was stopped,
            // and the generation record and all snapshots in the list are deleted.
            if(settingDAO.getSettingByKey("isGeneratingSnapshot"+newProjeto.getId_externo()).getValue().equals("1")) {
                Setting config = settingDAO.getSettingByKey("isGeneratingSnapshot" + newProjeto.getId_externo());
                config.setValue("0");
                settingDAO.Update(config);
                Intent it = new Intent(context, SnapshotIntentService.class);
                it.putExtra("idProjeto", -1);
                context.startService(it);
            } else {
                snapshotGeneratedDAO.Delete(snapshotGenerated);
                for (Snapshot shot : snapshotList) {
                    snapshotDAO.Delete(shot);
                }
            }
        }

    }

    /**
     * Receives one value when doInBackground ends: an empty string when offline, null after the
     * loop.
     */
    public interface OnComplete<T> {
        public void accept(T t);
    }

}

/*
 * Downloads the marker points of one map and replaces its locally stored points, reporting
 * progress through a notification. The constructor posts an indeterminate notification.
 * onPreExecute marks the task as running and registers the notification id with Login, and
 * onPostExecute unregisters it and records whether an error occurred. doInBackground builds
 * Basic-auth credentials from stored settings and builds a filter query from the saved query
 * params and filters. It downloads the markers to a cache file, replaces the map's points with
 * those parsed from it, and stores the project eTag. Callers can poll status() and error() for the
 * outcome.
 */
package br.com.pelratix.bim;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;

import br.com.pelratix.bim.API.ResponseAPI;
import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.DAO.MapsFiltersDAO;
import br.com.pelratix.bim.DAO.MapsPointsDAO;
import br.com.pelratix.bim.DAO.MapsQueryParamsDAO;
import br.com.pelratix.bim.model.Maps;
import br.com.pelratix.bim.model.MapsFilters;
import br.com.pelratix.bim.model.MapsPoints;
import br.com.pelratix.bim.model.MapsQueryParams;
import br.com.pelratix.bim.utils.Crypt;
import br.com.pelratix.bim.utils.Utils;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;

import okhttp3.Response;

public class SyncMaps extends AsyncTask<Object, String, String> {

    private Context context;
    private SettingDAO settingDAO;
    private MapsPointsDAO mapsPointsDAO;
    private MapsQueryParamsDAO mapsQueryParamsDAO;
    private MapsFiltersDAO mapsFiltersDAO;

    private Maps maps;
    private boolean status;
    private boolean error;

    private int id;
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;

    public SyncMaps(Context context, Maps maps) {
        this.context = context;
        this.maps = maps;

        // The notification id is offset from the map id after the cast to int, so map 5 uses id
        // 1004.
        id = (int) maps.getId() + 999;

        settingDAO = SettingDAO.getInstance();
        mapsPointsDAO = MapsPointsDAO.getInstance(context);
        mapsQueryParamsDAO = MapsQueryParamsDAO.getInstance(context);
        mapsFiltersDAO = MapsFiltersDAO.getInstance(context);

        mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle("Mapa " + maps.getTitle()).setContentText("Carregando Pontos").setSmallIcon(R.drawable.logoicon);

        // A maximum of 100 is given, but the indeterminate flag shows a spinning bar until a
        // progress value arrives.
        mBuilder.setProgress(100, 0, true);

        // The notification is posted at construction, before execute() is called.
        mNotifyManager.notify(id, mBuilder.build());
    }

    public boolean status() {
        return status;
    }

    public boolean error() {
        return error;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // This runs on the UI thread before doInBackground starts, so status() is true for the
        // whole background run.
        status = true;
        Login.addId(id);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // values[0] must be an integer string, read as a percent of 100.
        mBuilder.setProgress(100, Integer.parseInt(values[0]), false);
        mNotifyManager.notify(id, mBuilder.build());
    }

    @Override
    protected String doInBackground(Object... params) {
        settingDAO.getSettingByKey("serverUrl").getValue();
        String user = settingDAO.getSettingByKey("userTemp").getValue();
        String pass = "";

        try {
            Crypt crypt = new Crypt();
            // If decryption fails, the error is logged and the password stays empty, giving
            // credentials of the form "user:".
            pass = crypt.decrypt(settingDAO.getSettingByKey("passTemp").getValue());
        } catch (Exception ex) {
            Utils.WriteLog(ex.toString());
        }

        String auth = user + ":" + pass;
        // strAuth is used only for the icon downloads below; the markers request is built by
        // Utils.getRequest.
        final String strAuth = Base64.encodeToString(auth.getBytes(), Base64.DEFAULT);

        // The eTag is stored per map path, so a path "/a.newmap" uses the key "eTag/a.newmap".
        Setting eTag = settingDAO.getSettingByKey("eTag" + maps.getPath());

        if (eTag == null) {
            // An empty row is saved now so that the Update at the end has a stored setting to
            // change.
            eTag = new Setting("eTag" + maps.getPath(), "");
            settingDAO.Save(eTag);
        }

        String s = "";

        try {
            // With params "region" (filter key 3) and "year" (no filter), keys becomes
            // "&filter=region=3"; with no params at all it is "&filter".
            StringBuilder keys = new StringBuilder();

            List<MapsQueryParams> listQueryParams = mapsQueryParamsDAO.getQueryParamsByPath(maps.getPath());
            for (MapsQueryParams mapsQueryParams : listQueryParams) {
                List<MapsFilters> listMapsFilters = mapsFiltersDAO.getFiltersByPathAndName(maps.getPath(), mapsQueryParams.getName());
                if (listMapsFilters.size() > 0) {
                    // Only the first filter found for each parameter is used, and its name and key
                    // are appended as stored.
                    keys.append("&filter=" + listMapsFilters.get(0).getName() + "=" + listMapsFilters.get(0).getKey());
                }
            }
            if (listQueryParams.size() == 0) {
                keys.append("&filter");
            }

            // The markers request gets a new empty-valued Setting, so the stored map eTag plays no
            // part in it.
            Setting eTagMarkers = new Setting();
            eTagMarkers.setValue("");

            Response response = Utils.getOkHttpClient().newCall(Utils.getRequest(
                    Utils.apiMapsMarkers(maps.getPath()) + keys,
                    eTagMarkers)).execute();

            // Any other status code skips the download and the parse, so the stored points stay as
            // they were.
            if (response.code() == HttpURLConnection.HTTP_OK) {
                // This second request only supplies the eTag saved at the end; it is made before
                // the markers body is read.
                ResponseAPI responseAPI = Utils.getResponseAPI(Utils.apiProjectsRead(maps.getPath()), eTag);
                try {
                    int nRead;
                    // The body is copied in chunks of up to 20000 bytes.
                    byte[] databyte = new byte[20000];

                    String outputFileName = Utils.pathCache + "cacheMapPoints.txt";

                    File pointsFile = new File(outputFileName);

                    // Delete-and-recreate leaves an empty file each run, so no bytes from an
                    // earlier download remain.
                    if (!pointsFile.exists()) {
                        pointsFile.createNewFile();
                    } else {
                        pointsFile.delete();
                        pointsFile.createNewFile();
                    }

                    FileOutputStream fileOutputStream = new FileOutputStream(outputFileName);
                    InputStream fileInputStream = response.body().byteStream();

                    while ((nRead = fileInputStream.read(databyte, 0, databyte.length)) != -1) {
                        fileOutputStream.write(databyte, 0, nRead);
                    }

                    fileInputStream.close();

                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // A failed download keeps the old points and ends the task as an error.
                    throw ex;
                } finally {
                    // release connection
                    response.close();
                }

                // Old points are deleted once the download is whole, so a later parse failure
                // leaves the path with only the points parsed so far.
                mapsPointsDAO.deleteByPathProjeto(maps.getPath());

                try {
                    JsonFactory jfactory = new JsonFactory();
                    // The file is read back from disk, not from the response, which is already
                    // closed.
                    JsonParser jParser = jfactory.createParser(new File(Utils.pathCache + "cacheMapPoints.txt"));
                    // Expects a top-level array of flat objects. START_ARRAY is consumed first, so
                    // an empty array saves no point; nested objects or arrays inside a point are not
                    // skipped. A null token is the end of the input (an empty or cut file), which
                    // ends both loops.
                    jParser.nextToken();
                    while (jParser.nextToken() != JsonToken.END_ARRAY && jParser.hasCurrentToken()) {
                        MapsPoints mapsPoints = new MapsPoints();
                        mapsPoints.setPath(maps.getPath());
                        while (jParser.nextToken() != JsonToken.END_OBJECT && jParser.hasCurrentToken()) {
                            // On a value token Jackson reports the preceding field name, so for an
                            // unlisted scalar field the next pass reads its value, matches nothing
                            // and moves on.
                            String fieldname = jParser.getCurrentName();
                            if ("coordinate_x".equals(fieldname)) {
                                jParser.nextToken();
                                // parseDouble accepts both number and numeric-string tokens; other
                                // text throws, which the outer parse catch handles by ending the
                                // parse with the points saved so far.
                                mapsPoints.setCoordinate_x(Double.parseDouble(jParser.getText()));
                            }
                            if ("coordinate_y".equals(fieldname)) {
                                jParser.nextToken();
                                mapsPoints.setCoordinate_y(Double.parseDouble(jParser.getText()));
                            }
                            if ("title".equals(fieldname)) {
                                jParser.nextToken();
                                mapsPoints.setTitle(jParser.getText());
                            }
                            if ("icon".equals(fieldname)) {
                                jParser.nextToken();

                                try {
                                    String[] urlSegments = jParser.getText().split("/");

                                    // The last URL segment becomes the local file name, so an icon
                                    // URL ending in "/img/pin.png" is stored as "pin.png".
                                    String strImage = urlSegments[urlSegments.length - 1];
                                    mapsPoints.setIcon(strImage);

                                    File file = new File(Utils.pathFolder + File.separator + "images" + File.separator + strImage);

                                    // An icon is fetched only when no file of that name exists
                                    // yet, and a failed fetch is caught here so the point is still
                                    // saved.
                                    if (!file.exists()) {
                                        String iconUrl = jParser.getText();

                                        Bitmap btm = Utils.getBitmapFromURL(strAuth, iconUrl);

                                        Utils.saveImageDirectory(strImage, btm, context);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            if ("content".equals(fieldname)) {
                                jParser.nextToken();
                                mapsPoints.setEscapedContent(jParser.getText());
                            }
                        }

                        // A point is saved even if some of its fields were absent; those fields
                        // keep their defaults.
                        mapsPointsDAO.Save(mapsPoints);
                    }

                    jParser.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The stored eTag changes only when the project read returned 200, and only after
                // the points were processed.
                if (responseAPI.getCode() == HttpURLConnection.HTTP_OK) {
                    eTag.setValue(responseAPI.getEtag());
                    settingDAO.Update(eTag);
                }
            }

            // Also reached after non-200 marker responses and after parse errors caught by the
            // inner handler.
            s = "ok";
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // An empty string means an exception reached the outer catch, including a rethrown
        // download failure.
        return s;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        status = false;
        Login.removeId(id);
        error = false;

        // result is never null, since doInBackground starts from "" and returns either "" or "ok".
        if (result.equals("")) {
            error = true;
        }

        // setProgress(0, 0, false) removes the bar; the same "carregado" text is shown whether or
        // not error was set.
        mBuilder.setContentText("Mapa " + maps.getTitle() + " carregado").setProgress(0, 0, false);
        mNotifyManager.notify(id, mBuilder.build());
    }
}

/*
 * Shared state lives in the static folder paths and in settings read through SettingDAO. apiServer
 * and apiAuthEncond read serverUrl, userTemp and passTemp on each call, so the URL builders and
 * authenticated requests follow the current login. Most HTTP helpers go through open and request,
 * which return the code, body and ETag. The conditional GETs send the stored eTag setting and
 * overwrite it only on a 200. Snapshots flow in order: getSnapshotList builds or reuses stored
 * rows, getFragmentPagerItems turns them into pages, and downloadObject refreshes a page's cached
 * HTML and reloads it in the snapshot's WebView.
 */
package br.com.pelratix.bim.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.util.Base64;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import br.com.pelratix.bim.AlarmReceive;
import br.com.pelratix.bim.DownloadObjectHTML;
import br.com.pelratix.bim.Login;
import br.com.pelratix.bim.MapsView;
import br.com.pelratix.bim.R;
import br.com.pelratix.bim.SyncMaps;
import br.com.pelratix.bim.ViewComments;
import br.com.pelratix.bim.WebViewSmartTab;
import br.com.pelratix.bim.API.ResponseAPI;
import br.com.pelratix.bim.API.analysis.NewAnalysis;
import br.com.pelratix.bim.API.analysis.NewAnalysisDAO;
import br.com.pelratix.bim.API.cockpit.Cockpit;
import br.com.pelratix.bim.API.dashboard.ItemLink;
import br.com.pelratix.bim.API.dashboard.NewDashBoardDAOT;
import br.com.pelratix.bim.API.dashboard.NewDashBoardT;
import br.com.pelratix.bim.API.kpi.NewKpiDAO;
import br.com.pelratix.bim.API.maps.NewMapsDAO;
import br.com.pelratix.bim.API.profile.NewProfile;
import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.DAO.AnalysisDAO;
import br.com.pelratix.bim.DAO.KpiDAO;
import br.com.pelratix.bim.DAO.MapsDAO;
import br.com.pelratix.bim.DAO.SnapshotDAO;
import br.com.pelratix.bim.model.ItemObject;
import br.com.pelratix.bim.model.Snapshot;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ogaclejapan.smarttablayout.utils.v13.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v13.FragmentPagerItems;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.OnCancelListener;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.OnItemClickListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity base das telas Login, Estruturas, Feedback, Settings e ProjectSelection, e casa dos
 * helpers estáticos: pastas, URLs da API, requisições HTTP, diálogos, navegação e snapshots.
 */
public class Utils extends Activity {

    /** Pasta base do app (arquivos externos do app); os ícones dos mapas ficam em pathFolder/images. */
    public static String pathFolder = Environment.getExternalStorageDirectory() + "/Android/data/br.com.pelratix.bim/files";
    /** Cache das páginas dos snapshots e seus arquivos; termina com separador. */
    public static String pathCache = pathFolder + "/cache/";
    /**
     * Folder for profile images, created with the others when the class loads.
     */
    public static String pathProfileImage = pathFolder + "/profile";
    /**
     * downloadProjectIconAPI saves project icons here, named by the project's id_externo.
     */
    public static String pathProjetoImage = pathFolder + "/projeto";
    /** Endereço padrão do servidor na nuvem (Login grava em "serverUrl" ao escolher a nuvem). */
    public static String apiServerCloud = "http://analytics.example";

    static {
        // Runs once when the class loads. mkdirs also creates pathFolder on the way and returns
        // false for folders that already exist, which is ignored.
        new File(pathCache).mkdirs();
        new File(pathProfileImage).mkdirs();
        new File(pathProjetoImage).mkdirs();
    }

    // ------------------------------------------------------------------ gerais

    public static void WriteLog(String msg) {
        // String.valueOf turns a null message into the text null instead of failing.
        Log.e("BI", String.valueOf(msg));
    }

    public static float convertDpToPixel(float dp, Context ctx) {
        // The result is dp times densityDpi over 160. Example: 8 dp at 480 dpi gives 24 px, the
        // padding IconAdapter uses.
        return dp * ctx.getResources().getDisplayMetrics().densityDpi / 160f;
    }

    /** Raios na ordem: superior esquerdo, superior direito, inferior direito, inferior esquerdo (x,y de cada). */
    public static GradientDrawable getGradientDrawable(String color, float tlx, float tly, float trx, float try_, float brx, float bry, float blx, float bly) {
        GradientDrawable g = new GradientDrawable();
        g.setColor(Color.parseColor(color));
        // GradientDrawable takes the eight values as four corner pairs, in this same order.
        g.setCornerRadii(new float[]{tlx, tly, trx, try_, brx, bry, blx, bly});
        return g;
    }

    /** Escala inicial das páginas: a página é montada em pixels físicos (&width=), então 1px dela = 1px da tela. */
    public static float getInitialScale(Context ctx) {
        // Example: at density 3 this gives 0.333, the value getSnapshot sends as initialscale.
        return 1 / ctx.getResources().getDisplayMetrics().density;
    }

    public static Point getSizeSystem(Context ctx) {
        // Filled with the display size in pixels; getSnapshot uses it for the page width and
        // height.
        Point size = new Point();
        ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }

    /** Avatar redondo de size x size; null para imagem null (decodeFile de arquivo ausente). */
    public static Bitmap getCroppedBitmap(Bitmap src, int size) {
        if (src == null) return null;
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // An opaque disc is drawn first, and SRC_IN then keeps the photo only where the disc is.
        // Example: size 100 gives a disc of radius 50 centered at (50, 50).
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // A null source Rect takes the whole image and stretches it to size x size, so a
        // non-square photo is distorted rather than cropped.
        canvas.drawBitmap(src, null, new Rect(0, 0, size, size), paint);
        return out;
    }

    /** Altura antes da largura, como CustomList.getResizedBitmap. */
    public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        // Bitmap.createScaledBitmap takes width before height, so the two arguments are swapped
        // here; no filtering is applied.
        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, false);
    }

    public String getAndroidId() {
        // This is an instance method that needs a live Activity, so only the screens extending
        // Utils can call it.
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean isOnline(Context ctx) {
        NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return info != null && info.isConnected();
    }

    /** true se o servidor responde a um GET dentro do tempo dado. */
    public static boolean isConnectedToServer(String url, int timeout) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            // Any HTTP status, even 500, means the server answered. getResponseCode returns -1 for
            // a non-HTTP reply, and timeouts or refused connections throw and give false.
            return c.getResponseCode() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    // ------------------------------------------------------------------ servidor e credenciais

    /** Endereço do servidor BI: o setting "serverUrl", ou o da nuvem enquanto ele não existe. */
    public static String apiServer() {
        Setting serverUrl = SettingDAO.getInstance().getSettingByKey("serverUrl");
        // Read on each call, so a change of server made in Login applies to the next URL built.
        return serverUrl == null ? apiServerCloud : serverUrl.getValue();
    }

    /** Basic auth do usuário logado ("userTemp" e "passTemp" decifrado); "" (sem auth) antes do primeiro login. */
    public static String apiAuthEncond() {
        Setting userTemp = SettingDAO.getInstance().getSettingByKey("userTemp");
        // Before the first login there is no userTemp, so requests go out without an Authorization
        // header, because open skips an empty token.
        return userTemp == null ? "" : apiAuthEncond(userTemp.getValue(), passTemp());
    }

    public static String apiAuthEncond(String email, String password) {
        // Base64 of email:password, without line breaks. Example: a:b gives YTpi.
        return Base64.encodeToString((email + ":" + password).getBytes(), Base64.NO_WRAP);
    }

    /** Senha do usuário logado; vazia se não decifra. */
    private static String passTemp() {
        try {
            // A missing passTemp setting throws NullPointerException here and ends in the same
            // empty password as a failed decryption.
            return new Crypt().decrypt(SettingDAO.getInstance().getSettingByKey("passTemp").getValue());
        } catch (Exception e) {
            WriteLog(e.toString());
            return "";
        }
    }

    private static String enc(String s) throws UnsupportedEncodingException {
        // Example: a space becomes + and @ becomes %40.
        return URLEncoder.encode(s, "UTF-8");
    }

    public static String apiAuthentication(String email, String password) throws UnsupportedEncodingException {
        return apiServer() + "/api/authentication/login?email=" + enc(email) + "&password=" + enc(password);
    }

    public static String apiAuthentication() throws UnsupportedEncodingException {
        // Needs a logged-in user; without userTemp, this throws NullPointerException to the
        // caller.
        return apiAuthentication(SettingDAO.getInstance().getSettingByKey("userTemp").getValue(), passTemp());
    }

    public static String apiProjectsRead(String path) throws UnsupportedEncodingException {
        return apiServer() + "/api/projects/read?path=" + enc(path);
    }

    public static String apiProjectsEstruturas(NewProjeto p, NewProfile u) {
        // The filter parameter is repeated, once for each object type to list.
        return apiServer() + "/api/projects/" + p.getId_externo() + "/find-resources-for/" + u.getId_externo()
                + "?filter=analysis&filter=dashboard&filter=maps&filter=kpi&filter=newmap";
    }

    public static String apiMapsFilterItems(String path) throws UnsupportedEncodingException {
        return apiServer() + "/api/maps/filter-items?content=" + enc(path);
    }

    public static String apiMapsMarkers(String path) throws UnsupportedEncodingException {
        return apiServer() + "/api/maps/markers?content=" + enc(path);
    }

    public static String apiUsers(NewProfile u) {
        return apiServer() + "/api/users?userEmail=" + u.getEmail();
    }

    public static String apiActivities() {
        return apiServer() + "/api/activities";
    }

    public static String apiProjectIcon(String projectIcon) {
        // projectIcon is appended to the server address as is, with no separator added.
        return apiServer() + projectIcon;
    }

    public static String apiUsersFavorites(NewProfile u, NewProjeto p) {
        return apiServer() + "/api/users/" + u.getId_externo() + "/favorites?projectId=" + p.getId_externo();
    }

    public static String apiUsersNotifications(NewProfile u) {
        return apiServer() + "/api/users/" + u.getId_externo() + "/notifications";
    }

    public static String apiPasswordRecovery(String email) throws UnsupportedEncodingException {
        return apiServer() + "/api/users/password-recovery?email=" + enc(email);
    }

    public static String apiUsersExists(String email) throws UnsupportedEncodingException {
        return apiServer() + "/api/users/exists?email=" + enc(email);
    }

    public static String apiRequestMobileAccess(NewProjeto p) {
        return apiServer() + "/api/projects/" + p.getId_externo() + "/request-mobile-access";
    }

    public static String apiProjectsCockpits(int idProjeto) {
        return apiServer() + "/api/projects/" + idProjeto + "/cockpits";
    }

    public static String apiProjectUserOnlyCockpit(NewProjeto p) {
        return apiProjectsCockpits(p.getId_externo()) + "/user-only-cockpit";
    }

    public static String apiCockpitsItems(Cockpit c) {
        return apiServer() + "/api/cockpits/" + c.getId_externo();
    }

    public static String apiFilters(int id) {
        return apiServer() + "/api/filters/" + id;
    }

    public static String apiFiltersIdMembers(int id) {
        return apiFilters(id) + "/members";
    }

    public static String apiFiltersDynamicPeriodicities() {
        return apiServer() + "/api/filters/dynamic-periodicities";
    }

    public static String apiOrigins(int idProjeto) {
        return apiServer() + "/api/projects/" + idProjeto + "/origins";
    }

    public static String apiOriginsLogs(int idOrigin) {
        return apiServer() + "/api/origins/" + idOrigin + "/logs";
    }

    public static String apiOriginsSchedulingsExecute(int id) {
        return apiServer() + "/api/origins/schedulings/" + id + "/execute";
    }

    public static String apiOriginsSchedulingsCancelLoad(int id) {
        return apiServer() + "/api/origins/schedulings/" + id + "/cancel-load";
    }

    public static String apiOriginsSchedulingsToggleEnabled(int id, boolean enabled) {
        // enabled appears in the query as true or false.
        return apiServer() + "/api/origins/schedulings/" + id + "/toggle-enabled?enabled=" + enabled;
    }

    // ------------------------------------------------------------------ HTTP

    /** Conexão com Basic auth (strAuth vazio: sem auth) e If-None-Match (eTag vazio ou null: sem). */
    private static HttpURLConnection open(String method, String strAuth, String url, String eTag) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Allows 20 seconds each to connect and to read. Past that the call throws
        // SocketTimeoutException, which reaches callers as an IOException.
        c.setConnectTimeout(20000);
        c.setReadTimeout(20000);
        c.setRequestMethod(method);
        // os tokens montados com Base64.DEFAULT trazem quebras de linha
        if (strAuth.length() > 0) c.setRequestProperty("Authorization", "Basic " + strAuth.replaceAll("\\s", ""));
        // With the stored eTag, the server may answer 304 Not Modified instead of sending the body
        // again.
        if (eTag != null && eTag.length() > 0) c.setRequestProperty("If-None-Match", eTag);
        return c;
    }

    /** Código, corpo e ETag da resposta; body null envia sem corpo. */
    private static ResponseAPI request(String method, String strAuth, String url, String body, String contentType, String eTag) throws IOException {
        HttpURLConnection c = open(method, strAuth, url, eTag);
        // Only when there is a body: setDoOutput makes the connection send one, so GET and DELETE
        // calls pass null.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType + "; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        int code = c.getResponseCode();
        // Codes 400 and up carry their body in the error stream. That stream can be null, which
        // becomes an empty body. A 304 comes through the normal stream, usually empty.
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        // The ETag header is kept whatever the code; the callers decide whether to save it, and
        // they do so only on 200.
        return new ResponseAPI(code, in == null ? "" : read(in), c.getHeaderField("ETag"));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // write closes both streams, and closing a ByteArrayOutputStream has no effect, so the
        // buffer can still be read afterwards.
        write(in, out);
        return out.toString("UTF-8");
    }

    private static void write(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read returns -1, then closes both streams, so callers must
        // not reuse them.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        in.close();
        out.close();
    }

    private static void saveEtag(ResponseAPI r, Setting eTag, SettingDAO sdao) {
        // Overwrites the setting with the new tag and persists it, so the next conditional GET
        // sends that tag.
        eTag.setValue(r.getEtag());
        sdao.Update(eTag);
    }

    /** GET: o corpo em 200; null em outro código; {"autenticacao":"error"} se o servidor não responde. */
    public static JSONObject requestWebServiceJSONObject(String strAuth, String url) {
        try {
            // No eTag is sent, so a 304 cannot come back.
            ResponseAPI r = request("GET", strAuth, url, null, null, null);
            return r.getCode() == 200 ? new JSONObject(r.getResponse()) : null;
        } catch (Exception e) {
            WriteLog("Error on connect to: " + url + "\n" + e);
            // Callers tell three outcomes apart: a parsed object, null for a non-200 answer, or
            // this marker object when the request threw.
            return new JSONObject(Collections.singletonMap("autenticacao", "error"));
        }
    }

    /** GET: o array em 200, senão null. */
    public static JSONArray requestWebServiceJSONArray(String strAuth, String url) {
        try {
            ResponseAPI r = request("GET", strAuth, url, null, null, null);
            return r.getCode() == 200 ? new JSONArray(r.getResponse()) : null;
        } catch (Exception e) {
            WriteLog("Error on connect to: " + url + "\n" + e);
            return null;
        }
    }

    /**
     * GET condicional: o objeto (em 200, quando também guarda o novo eTag) com "authenticate" = código
     * HTTP (0 se o servidor não responde).
     */
    public static JSONObject requestWebServiceJSONObjectEtag(String strAuth, String url, Setting eTag, SettingDAO sdao, boolean flag) {
        try {
            ResponseAPI r = request("GET", strAuth, url, null, null, eTag.getValue());
            JSONObject o = new JSONObject();
            // Example: a 304 leaves o empty, so the result is just {"authenticate":304} and the
            // stored eTag stays as it was.
            if (r.getCode() == 200) {
                o = new JSONObject(r.getResponse());
                saveEtag(r, eTag, sdao);
            }
            // The code goes in as a number here, unlike the array version, which stores it as
            // text.
            return o.put("authenticate", r.getCode());
        } catch (Exception e) {
            WriteLog("Error on connect to: " + url + "\n" + e);
            return new JSONObject(Collections.singletonMap("authenticate", 0));
        }
    }

    /**
     * GET condicional: o array (em 200, quando também guarda o novo eTag) mais um último elemento
     * {"authenticate":"código"}; null se o servidor não responde.
     */
    public static JSONArray requestWebServiceJSONArrayEtag(String strAuth, String url, Setting eTag, SettingDAO sdao) {
        try {
            ResponseAPI r = request("GET", strAuth, url, null, null, eTag.getValue());
            JSONArray a = new JSONArray();
            if (r.getCode() == 200) {
                a = new JSONArray(r.getResponse());
                saveEtag(r, eTag, sdao);
            }
            // The status object is always the last element, so callers drop it before reading
            // items. Example: a 200 with [a,b] gives [a,b,{"authenticate":"200"}], and a 304 gives
            // only [{"authenticate":"304"}].
            return a.put(new JSONObject(Collections.singletonMap("authenticate", String.valueOf(r.getCode()))));
        } catch (Exception e) {
            WriteLog("Error on connect to: " + url + "\n" + e);
            return null;
        }
    }

    /** GET condicional de um arquivo texto (css/js): o texto em 200 (guarda o eTag), senão "". */
    public static String requestFileeTag(String strAuth, String url, Setting eTag, SettingDAO sdao, boolean flag) {
        try {
            ResponseAPI r = request("GET", strAuth, url, null, null, eTag.getValue());
            // A 304 returns "" just like a failure, and the stored eTag is left unchanged.
            if (r.getCode() != 200) return "";
            saveEtag(r, eTag, sdao);
            return r.getResponse();
        } catch (Exception e) {
            WriteLog("Error on connect to: " + url + "\n" + e);
            return "";
        }
    }

    /** GET com o usuário logado e o eTag dado; não guarda o eTag (quem chama guarda). */
    public static ResponseAPI getResponseAPI(String url, Setting eTag) throws IOException {
        // Needs a non-null eTag setting; its value is sent only when it is not empty.
        return request("GET", apiAuthEncond(), url, null, null, eTag.getValue());
    }

    /** GET sem usuário (ex.: verificação de e-mail no cadastro). */
    public static ResponseAPI getResponseAPI(String url) throws IOException {
        return request("GET", "", url, null, null, null);
    }

    /** Login: falha (código diferente de 200) devolve eTag null. */
    public static ResponseAPI getResponseAPILogin(String url, String email, String password) throws IOException {
        ResponseAPI r = request("GET", apiAuthEncond(email, password), url, null, null, null);
        // A failed login keeps the code and body but drops the ETag, so no tag can be saved from a
        // rejected attempt.
        return r.getCode() == 200 ? r : new ResponseAPI(r.getCode(), r.getResponse(), null);
    }

    public static ResponseAPI postAPI(String url, String body) throws IOException {
        return request("POST", apiAuthEncond(), url, body, "application/x-www-form-urlencoded", null);
    }

    /** DELETE; o body (parâmetros) vai na URL. */
    public static ResponseAPI deleteAPI(String url, String body) throws IOException {
        // body is appended directly, so it must start with its own separator, such as ? or /.
        return request("DELETE", apiAuthEncond(), url + body, null, null, null);
    }

    /** POST de params (formulário, ou array JSON com json=true): "sucesso" em 2xx, null em falha. */
    public static String sendPost(String strAuth, String url, String params, boolean json) {
        try {
            int code = request("POST", strAuth, url, params, json ? "application/json" : "application/x-www-form-urlencoded", null).getCode();
            // Integer division keeps the hundreds digit: 200 and 204 give sucesso, while 304 or
            // 401 give null.
            return code / 100 == 2 ? "sucesso" : null;
        } catch (Exception e) {
            WriteLog("Error on connect to: " + url + "\n" + e);
            return null;
        }
    }

    /** DELETE de url + params: "sucesso" em 2xx, null em falha. */
    public static String deletePost(String strAuth, String url, String params) {
        try {
            return request("DELETE", strAuth, url + params, null, null, null).getCode() / 100 == 2 ? "sucesso" : null;
        } catch (Exception e) {
            WriteLog("Error on connect to: " + url + "\n" + e);
            return null;
        }
    }

    /** GET condicional que grava o corpo em pathCache/cacheName.txt em 200; devolve o código ("0" sem resposta). */
    public static String saveToCash(String strAuth, String url, String cacheName, Setting eTag, SettingDAO sdao) {
        try {
            ResponseAPI r = request("GET", strAuth, url, null, null, eTag.getValue());
            if (r.getCode() == 200) {
                new File(pathCache).mkdirs();
                // Written only on 200. A 304 keeps the file from the earlier download, which
                // getToCash then reads.
                write(new ByteArrayInputStream(r.getResponse().getBytes("UTF-8")), new FileOutputStream(pathCache + cacheName + ".txt"));
                saveEtag(r, eTag, sdao);
            }
            // Returned as text, for example "200", "304" or "401".
            return String.valueOf(r.getCode());
        } catch (Exception e) {
            WriteLog("Error on connect to: " + url + "\n" + e);
            return "0";
        }
    }

    /** O array gravado por saveToCash (vazio se não há). */
    public static JSONArray getToCash(String cacheName) {
        try {
            // A missing or unparsable file is caught and gives an empty array.
            return new JSONArray(read(new FileInputStream(pathCache + cacheName + ".txt")));
        } catch (Exception e) {
            WriteLog(e.toString());
            return new JSONArray();
        }
    }

    public static OkHttpClient getOkHttpClient() {
        // Builds a new client on each call, with a two-minute read timeout.
        return new OkHttpClient.Builder().readTimeout(2, TimeUnit.MINUTES).build();
    }

    /** GET com o usuário logado e If-None-Match quando o eTag não é vazio. */
    public static Request getRequest(String url, Setting eTag) {
        Request.Builder b = new Request.Builder().url(url).header("Authorization", "Basic " + apiAuthEncond());
        // eTag.getValue() must not be null; an empty value sends no If-None-Match.
        if (eTag.getValue().length() > 0) b.header("If-None-Match", eTag.getValue());
        return b.build();
    }

    /** Imagem de um GET autenticado; null em falha. */
    public static Bitmap getBitmapFromURL(String strAuth, String url) {
        try {
            // An HTTP error status makes getInputStream throw, which gives null; an image that
            // fails to decode also gives null.
            return BitmapFactory.decodeStream(open("GET", strAuth, url, null).getInputStream());
        } catch (Exception e) {
            WriteLog("Error on connect to: " + url + "\n" + e);
            return null;
        }
    }

    // ------------------------------------------------------------------ arquivos e imagens

    /** Grava bmp como PNG em dir/fileName (sem extensão). */
    public static void saveInDirectoryImage(String dir, String fileName, Bitmap bmp, Context ctx) {
        try {
            new File(dir).mkdirs();
            // The name is used exactly as given, so any extension comes from the caller:
            // printScreenView passes temporary_file.png, and downloadProjectIconAPI the bare
            // project id.
            FileOutputStream out = new FileOutputStream(new File(dir, fileName));
            // A null bitmap, as from a failed getBitmapFromURL, throws here and is only logged.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            WriteLog(e.toString());
        }
    }

    /** Ícone de mapa em pathFolder/images. */
    public static void saveImageDirectory(String fileName, Bitmap bmp, Context ctx) {
        saveInDirectoryImage(pathFolder + File.separator + "images", fileName, bmp, ctx);
    }

    public static void downloadProjectIconAPI(String url, NewProjeto p, Context ctx) {
        saveInDirectoryImage(pathProjetoImage, String.valueOf(p.getId_externo()), getBitmapFromURL(apiAuthEncond(), url), ctx);
    }

    /** Copia o asset para pathCache/destName. */
    public static void copyTofolder(Context ctx, String assetName, String destName) {
        try {
            new File(pathCache).mkdirs();
            // Overwrites any file with that name in pathCache.
            write(ctx.getAssets().open(assetName), new FileOutputStream(pathCache + destName));
        } catch (IOException e) {
            WriteLog(e.toString());
        }
    }

    /** "Limpar cache": apaga o cache das páginas e o cache do app. */
    public static void deleteCache(Context ctx) {
        try {
            // The app cache is deleted first, then the pages. If the first throws IOException, the
            // second is not attempted.
            deleteFile(ctx.getCacheDir());
            deleteFile(new File(pathCache));
        } catch (IOException e) {
            WriteLog(e.toString());
        }
    }

    /** Apaga o arquivo ou a pasta com tudo dentro. */
    public static void deleteFile(File dir) throws IOException {
        // Children go first, since a folder can only be deleted once it is empty.
        if (dir.isDirectory()) for (File f : dir.listFiles()) deleteFile(f);
        // A failed delete counts as an error only if the file still exists.
        if (!dir.delete() && dir.exists()) throw new IOException("Falha ao apagar " + dir);
    }

    /**
     * Captura a WebView em temporary_file.png na raiz do armazenamento externo (lido por Marcador);
     * share abre o compartilhamento da imagem. Roda na thread principal.
     */
    public static void printScreenView(final Context ctx, final WebView wv, final boolean share) {
        // Posted to the main thread, where views can be drawn, so callers may call from any
        // thread. The capture happens later, not before this method returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The bitmap matches the view's current on-screen size; a view not yet laid out
                // has width 0, which Bitmap.createBitmap rejects.
                Bitmap bmp = Bitmap.createBitmap(wv.getWidth(), wv.getHeight(), Bitmap.Config.ARGB_8888);
                wv.draw(new Canvas(bmp));
                saveInDirectoryImage(Environment.getExternalStorageDirectory().getPath(), "temporary_file.png", bmp, ctx);
                if (share) {
                    shareImage(ctx, bmp);
                }
            }
        });
    }

    /** Compartilha a imagem (ACTION_SEND) pela galeria. */
    public static void shareImage(Context ctx, Bitmap bmp) {
        // insertImage adds a copy to the device gallery and returns its content URI as text, which
        // the chooser then shares.
        Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(ctx.getContentResolver(), bmp, "BI", null));
        ctx.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri), "Compartilhar"));
    }

    public static void setImageLogin(Context ctx, ImageView iv) {
        iv.setImageResource(R.drawable.logoicon);
    }

    // ------------------------------------------------------------------ diálogos

    private static SweetAlertDialog dialog(Context ctx, int type, String title, String content, SweetAlertDialog.OnSweetClickListener ok) {
        return new SweetAlertDialog(ctx, type).setTitleText(title).setContentText(content).setConfirmClickListener(ok);
    }

    /** Diálogo de progresso já exibido; quem chama o fecha. */
    public static SweetAlertDialog showDialogLoading(Context ctx, String title, String content) {
        SweetAlertDialog d = dialog(ctx, SweetAlertDialog.PROGRESS_TYPE, title, content, null);
        // Back and outside touches cannot dismiss it; the caller must.
        d.setCancelable(false);
        d.show();
        return d;
    }

    public static void showDialogOK(Context ctx, String title) {
        showDialogOK(ctx, title, "", null);
    }

    public static void showDialogOK(Context ctx, String title, SweetAlertDialog.OnSweetClickListener ok) {
        showDialogOK(ctx, title, "", ok);
    }

    public static void showDialogOK(Context ctx, String title, String content, SweetAlertDialog.OnSweetClickListener ok) {
        dialog(ctx, SweetAlertDialog.SUCCESS_TYPE, title, content, ok).show();
    }

    public static void showDialogError(Context ctx, String title, String content) {
        dialog(ctx, SweetAlertDialog.ERROR_TYPE, title, content, null).show();
    }

    public static void showDialogErrorOk(Context ctx, String title, String content, SweetAlertDialog.OnSweetClickListener ok, String confirmText, boolean cancelable) {
        SweetAlertDialog d = dialog(ctx, SweetAlertDialog.ERROR_TYPE, title, content, ok).setConfirmText(confirmText);
        d.setCancelable(cancelable);
        d.show();
    }

    public static void showDialogInfoOk(Context ctx, String title, String content, SweetAlertDialog.OnSweetClickListener ok, String confirmText) {
        dialog(ctx, SweetAlertDialog.NORMAL_TYPE, title, content, ok).setConfirmText(confirmText).show();
    }

    public static void showDialogSimpleWarnig(Context ctx, String title, String content, String confirmText, SweetAlertDialog.OnSweetClickListener ok) {
        dialog(ctx, SweetAlertDialog.WARNING_TYPE, title, content, ok).setConfirmText(confirmText).show();
    }

    /**
     * Aviso com dois botões, já exibido. extra1/extra2 (null ou "" quando não há) são os itens listados
     * abaixo do texto; os booleanos mostram o campo de texto, (sem uso), a grade de ícones e a paleta.
     */
    public static SweetAlertDialog showDialogWarnig(Context ctx, String title, String content, String cancelText, String confirmText,
                                                    SweetAlertDialog.OnSweetClickListener cancel, SweetAlertDialog.OnSweetClickListener ok,
                                                    String extra1, String extra2, boolean editText, boolean b2, boolean grid, boolean palette) {
        // Appends each non-empty extra on its own line. Example: content "Remover?" with extra1
        // "A" and extra2 "" gives "Remover?\nA".
        for (String extra : new String[]{extra1, extra2}) if (extra != null && extra.length() > 0) content += "\n" + extra;
        SweetAlertDialog d = dialog(ctx, SweetAlertDialog.WARNING_TYPE, title, content, ok).setConfirmText(confirmText)
                .setCancelText(cancelText).showCancelButton(true).setCancelClickListener(cancel)
                .showEditText(editText).showGridView(grid).showSpectrumPalette(palette);
        d.show();
        return d;
    }

    private static DialogPlusBuilder dialogPlus(Context ctx, Holder holder, int gravity, BaseAdapter adapter, OnItemClickListener onItem,
                                                OnDismissListener onDismiss, OnCancelListener onCancel, boolean expanded) {
        return DialogPlus.newDialog(ctx).setContentHolder(holder).setGravity(gravity).setAdapter(adapter).setOnItemClickListener(onItem)
                .setOnDismissListener(onDismiss).setOnCancelListener(onCancel).setExpanded(expanded);
    }

    public static DialogPlus showOnlyContentDialog(Context ctx, Holder holder, int gravity, BaseAdapter adapter, OnItemClickListener onItem,
                                                   OnDismissListener onDismiss, OnCancelListener onCancel, boolean expanded) {
        // create builds the dialog from the shared builder; it is shown at once and returned so
        // the caller can dismiss it.
        DialogPlus d = dialogPlus(ctx, holder, gravity, adapter, onItem, onDismiss, onCancel, expanded).create();
        d.show();
        return d;
    }

    public static DialogPlus showCompleteDialog(Context ctx, Holder holder, int gravity, BaseAdapter adapter, OnClickListener onClick, OnItemClickListener onItem,
                                                OnDismissListener onDismiss, OnCancelListener onCancel, boolean expanded, int header, int footer) {
        DialogPlus d = dialogPlus(ctx, holder, gravity, adapter, onItem, onDismiss, onCancel, expanded)
                .setOnClickListener(onClick).setHeader(header).setFooter(footer).create();
        d.show();
        return d;
    }

    // ------------------------------------------------------------------ navegação

    /** Abre o objeto: ".maps" no MapsView, os demais (analysis, kpi, dashboard, newmap) no WebViewSmartTab. */
    public static void showItem(final Context ctx, String path, NewProjeto p, NewProfile u, boolean fromDashboard, String dashPath, boolean filter, boolean card, String plainFilter) {
        // Only paths containing .maps go to MapsView; .newmap does not contain that text, so it
        // opens in WebViewSmartTab.
        final Intent i = new Intent(ctx, path.contains(".maps") ? MapsView.class : WebViewSmartTab.class);
        i.putExtra("path", path);
        // Sent as text, which is how AuthenticateWidgetActivity reads it with getStringExtra;
        // showViewComments sends it as an int instead.
        i.putExtra("id_projeto", String.valueOf(p.getId_externo()));
        i.putExtra("fromDashboard", fromDashboard);
        i.putExtra("dashPath", dashPath);
        i.putExtra("filter", filter);
        i.putExtra("card", card);
        i.putExtra("plainFilter", plainFilter);
        // Mapa: os pontos vêm do servidor (SyncMaps, com sua notificação) e o MapsView abre ao terminar.
        if (path.contains(".maps")) {
            new SyncMaps(ctx, MapsDAO.getInstance(ctx).getMapsByPath(path)) {
                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // Starts the activity only after SyncMaps finishes, whatever its result.
                    ctx.startActivity(i);
                }
            }.execute();
        } else {
            ctx.startActivity(i);
        }
    }

    public static void showViewComments(Context ctx, String path, NewProjeto p, boolean sync) {
        ctx.startActivity(new Intent(ctx, ViewComments.class).putExtra("path", path).putExtra("id_projeto", p.getId_externo()).putExtra("sync", sync));
    }

    /** Título do objeto salvo localmente; null se não está salvo (ou é um painel de cockpit). */
    private static String getTitleObject(Context ctx, String path) {
        try {
            // The types are checked in this order. A DAO that returns null makes the getter throw
            // NullPointerException, which is caught below as not saved.
            if (path.contains(".analysis")) return NewAnalysisDAO.getInstance().getAnalysisByPath(path).getTitle();
            if (path.contains(".kpi")) return NewKpiDAO.getInstance().getKpiByPath(path).getName();
            if (path.contains(".dashboard")) return NewDashBoardDAOT.getInstance().getDashBoardByPath(path).getTitle();
            if (path.contains(".newmap")) return NewMapsDAO.getInstance().getMapsByPath(path).getCaption();
            if (path.contains(".maps")) return MapsDAO.getInstance(ctx).getMapsByPath(path).getTitle();
        } catch (NullPointerException e) {
            // objeto não salvo localmente
        }
        return null;
    }

    /** Links de um item de dashboard; com onlyLocal, só os objetos salvos localmente (os que abrem). */
    public static ArrayList<ItemObject> parselistObject(Context ctx, List<ItemLink> links, boolean onlyLocal) {
        ArrayList<ItemObject> list = new ArrayList<>();
        for (ItemLink link : links) {
            String title = getTitleObject(ctx, link.getPath());
            // Without onlyLocal, an unsaved link still becomes an item, with a null title.
            if (title == null && onlyLocal) continue;
            ItemObject item = new ItemObject();
            item.setTitle(title);
            item.setPath(link.getPath());
            // The icon field gets the path itself.
            item.setIcon(link.getPath());
            list.add(item);
        }
        return list;
    }

    /** Texto do diálogo "Informações": título, descrição, data dos dados e da geração da página. */
    public static String mountInfoObject(Context ctx, String path, Snapshot s) {
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        // An unsaved object adds the text null as its title line.
        String info = getTitleObject(ctx, path) + "\n";
        if (path.contains(".analysis")) info += AnalysisDAO.getInstance().getAnalysisByPath(path).getDescription() + "\n";
        if (path.contains(".kpi")) info += KpiDAO.getInstance(ctx).getKpiByPath(path).getDescription() + "\n";
        // Both dates are epoch milliseconds read from the snapshot, shown as dd/MM/yyyy HH:mm in
        // the device locale.
        return info + "\nDados atualizados em: " + f.format(new Date(s.getLastDataModification()))
                + "\nPágina gerada em: " + f.format(new Date(s.getdateSnapshotGeneration()));
    }

    // ------------------------------------------------------------------ snapshots

    /**
     * Um snapshot por caminho (uma análise fora de dashboard dá tabela e/ou gráfico), com as mesmas
     * variantes e URLs que SnapshotGenerate grava, reaproveitando a linha salva (e sua página em cache).
     */
    public static List<Snapshot> getSnapshotList(Context ctx, ArrayList<String> paths, boolean filter, boolean card, String plainFilter, float initialScale,
                                                 String dashPath, String fromDashboardPath, boolean fromDashboard, boolean isDashboard, ArrayList<String> sourceTypeDash) {
        List<Snapshot> list = new ArrayList<>();
        // A dashboard uses its own path, an object opened from a dashboard uses that dashboard's
        // path, and anything else uses none.
        String dash = isDashboard ? dashPath : fromDashboard ? fromDashboardPath : "";
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            // Outside a dashboard, an analysis gives up to two snapshots, table then chart, as its
            // flags allow; it gives none if both flags are off.
            if (path.contains(".analysis") && !isDashboard) {
                NewAnalysis analysis = NewAnalysisDAO.getInstance().getAnalysisByPath(path);
                if (analysis.isShowTable()) list.add(getSnapshot(ctx, path, false, filter, card, plainFilter, initialScale, dash));
                if (analysis.isShowChart()) list.add(getSnapshot(ctx, path, true, filter, card, plainFilter, initialScale, dash));
            } else {
                // sourceTypeDash is read at the same index as paths, and only for analysis paths,
                // so it must line up with paths in that case.
                list.add(getSnapshot(ctx, path, path.contains(".analysis") && sourceTypeDash.get(i).equals("image"), filter, card, plainFilter, initialScale, dash));
            }
        }
        return list;
    }

    private static Snapshot getSnapshot(Context ctx, String path, boolean grafico, boolean filter, boolean card, String plainFilter, float initialScale, String dash)  {
        // Tested in order; a path containing none of these texts is treated as a panel.
        String tipo = path.contains(".analysis") ? "analysis" : path.contains(".kpi") ? "kpi" : path.contains(".newmap") ? "newmap" : "panel";
        boolean tabela = tipo.equals("analysis") && !grafico;
        int rotation = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        // Tables never use the landscape variant or the card sizes.
        boolean landscape = !tabela && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270);
        card = card && !tabela;
        // Uri.encode escapes the slashes too, so content /p/a.analysis becomes %2Fp%2Fa.analysis.
        String url = apiServer() + "/api/mobile/" + tipo + "?content=" + Uri.encode(path) + (grafico ? "&chart=true" : "") + "&initialscale=" + initialScale;
        if (dash.length() > 0) url += "&dashboard=true&fromDashboard=" + Uri.encode(dash);
        Point size = getSizeSystem(ctx);
        // alturas como em SnapshotGenerate: gráfico 0.7 (card 0.6/0.4), kpi e demais 0.7 (card 0.75/0.68); tabela sem tamanho
        double height = !card ? 0.7 : grafico ? (landscape ? 0.6 : 0.4) : (landscape ? 0.75 : 0.68);
        // Example: on a 1080 x 1920 portrait screen, a chart in a card adds &width=1080&height=768
        // (1920 x 0.4).
        if (!tabela) url += "&width=" + size.x + "&height=" + (int) (size.y * height);

        SnapshotDAO snapshotDAO = SnapshotDAO.getInstance();
        // The saved row is matched on all the variant fields, so each combination has its own row
        // and its own cached page.
        List<Snapshot> salvos = snapshotDAO.getSnapshotByPath(path, grafico, card, landscape, dash, filter);
        Snapshot s = salvos.size() > 0 ? salvos.get(0)
                : new Snapshot(getTitleObject(ctx, path), tipo, 0L, 0L, 0L, path, filter ? "filter" : "", dash, grafico, card, landscape, url);
        // A new snapshot is saved right away, so later calls with the same variant find and reuse
        // it.
        if (salvos.size() == 0) snapshotDAO.Save(s);
        // URL and plain filter are set on the returned object each time, following the current
        // screen size and scale, without being saved.
        s.setUrl(url);
        s.setPlainFilter(plainFilter);
        return s;
    }

    /** Uma página (SnapshotPageFragment) por snapshot, com o título do snapshot. */
    public static FragmentPagerItems getFragmentPagerItems(Context ctx, List<Snapshot> snapshots, boolean isDashboard, NewProjeto p, NewDashBoardT d) {
        FragmentPagerItems pages = new FragmentPagerItems(ctx);
        for (Snapshot s : snapshots) {
            Bundle args = new Bundle();
            // SnapshotPageFragment reads these keys back in onCreateView.
            args.putParcelable("snapshot", s);
            args.putBoolean("isDashboard", isDashboard);
            args.putInt("id_projeto", p.getId_externo());
            args.putString("dashPath", isDashboard ? d.getPath() : "");
            pages.add(FragmentPagerItem.of(s.getTitle(), SnapshotPageFragment.class, args));
        }
        return pages;
    }

    /** Baixa a página do snapshot para o cache e a recarrega na WebView do snapshot. */
    public static void downloadObject(Context ctx, final Snapshot s, boolean update, boolean b2, boolean isDashboard, NewDashBoardT d, NewProjeto p) {
        // The download runs on the thread pool for a one-element list; update is passed on to
        // DownloadObjectHTML.
        new DownloadObjectHTML(ctx, new ArrayList<>(Collections.singletonList(s)), update, p, new DownloadObjectHTML.OnComplete<String>() {
            @Override
            public void accept(String result) {
                // The reload is posted to the main thread before touching the WebView, whichever
                // thread runs accept.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // um card ainda não exibido não tem WebView: mostra a página quando for exibido
                        if (s.getWebView() != null) s.getWebView().loadUrl("file://" + pathCache + s.getFileTitle() + ".html");
                    }
                });
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // ------------------------------------------------------------------ atalhos e alarmes

    /** Atalho na tela inicial que reabre o objeto (Login repassa os extras a AuthenticateWidgetActivity). */
    public static void addShortcut(Context ctx, String name, Intent sourceIntent, Bitmap icon) {
        // SplashActivity e Login repassam "card" como texto
        Intent i = new Intent(ctx, Login.class).setAction(Intent.ACTION_MAIN).putExtras(sourceIntent)
                .putExtra("card", String.valueOf(sourceIntent.getBooleanExtra("card", false)));
        // The id adds the current time, so pinning the same object twice gives two shortcuts
        // instead of replacing one. The shortcut opens Login with the source extras, with card
        // converted to text.
        ShortcutManagerCompat.requestPinShortcut(ctx, new ShortcutInfoCompat.Builder(ctx, name + System.currentTimeMillis())
                .setShortLabel(name).setIcon(IconCompat.createWithBitmap(icon)).setIntent(i).build(), null);
    }

    /** No logout: desativa os atalhos criados (atalhos fixados não podem ser removidos pelo app). */
    public static void removeShortcut(Context ctx) {
        // ShortcutManager only exists from API 25; older devices skip this step.
        if (Build.VERSION.SDK_INT >= 25) {
            ShortcutManager manager = ctx.getSystemService(ShortcutManager.class);
            List<String> ids = new ArrayList<>();
            for (ShortcutInfo info : manager.getPinnedShortcuts()) ids.add(info.getId());
            // Disables every pinned shortcut of the app, not just the ones for a single object.
            manager.disableShortcuts(ids);
        }
    }

    private static PendingIntent alarmIntent(Context ctx) {
        // Request code 0 and the same target every time mean startAlarm and cancelAlarm refer to
        // one PendingIntent, which FLAG_UPDATE_CURRENT reuses. startAlarm repeats it once a day
        // with RTC_WAKEUP, starting at the given time.
        return PendingIntent.getBroadcast(ctx, 0, new Intent(ctx, AlarmReceive.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Alarme diário a partir de triggerAtMillis (horário da sincronização automática). */
    public static void startAlarm(long triggerAtMillis, Context ctx) {
        ((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, AlarmManager.INTERVAL_DAY, alarmIntent(ctx));
    }

    /**
     * Cancels the alarm that startAlarm set, matched through the same PendingIntent.
     */
    public static void cancelAlarm(Context ctx) {
        ((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent(ctx));
    }
}

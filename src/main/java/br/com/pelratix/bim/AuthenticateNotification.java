/*
 * Registers this device on the BI server for push messages, unregisters it, or retries earlier
 * unregistrations, authenticating each POST with HTTP Basic credentials built from the saved user
 * and decrypted password. autenticar=true checks Play Services, unregisters GCM, may register
 * again in a nested task, then sends an InstanceID token to update-device. autenticar=false with
 * remove=false posts remove-device and queues the URL in RemoveAuthDAO when offline or when the
 * POST returns null. autenticar=false with remove=true resends every queued URL when online and
 * deletes each one that succeeds. The registration id is cached in shared preferences together
 * with the app version it was made for.
 */
package br.com.pelratix.bim;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.DAO.ProfileDAO;
import br.com.pelratix.bim.DAO.RemoveAuthDAO;
import br.com.pelratix.bim.model.Profile;
import br.com.pelratix.bim.model.RemoveAuth;
import br.com.pelratix.bim.utils.Crypt;
import br.com.pelratix.bim.utils.Utils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.util.List;

public class AuthenticateNotification extends AsyncTask<Object, String, String> {

    private ProfileDAO profileDAO;
    private SettingDAO sdao;

    private Profile profile;

    /**
     * Saved login name and encrypted password. They are read at construction and used for the
     * Basic authorization.
     */
    private Setting userTemp, passTemp;

    private Context context;

    /**
     * When true, the registration path runs and remove is not consulted.
     */
    private boolean autenticar;

    private String regid;

    static final String TAG = "GCM Demo";

    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Meaningful only when autenticar is false. true selects retrying the queue, false selects a
     * fresh removal.
     */
    private boolean remove;

    String SENDER_ID = "YOUR_GCM_SENDER_ID";

    private GoogleCloudMessaging gcm;

    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * The profile and credentials are snapshotted here, so a log-out that clears them after
     * construction does not affect this task.
     */
    public AuthenticateNotification(Context context, boolean autenticar, boolean remove) {

        super();

        this.context = context;

        this.sdao = SettingDAO.getInstance();

        this.profileDAO = ProfileDAO.getInstance(context);

        // read now: Login's log-out clears the profile and the sign-in right after starting the removal
        this.profile = profileDAO.getProfile();
        this.userTemp = sdao.getSettingByKey("userTemp");
        this.passTemp = sdao.getSettingByKey("passTemp");

        this.autenticar = autenticar;

        this.remove = remove;

    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

    }

    @Override
    protected String doInBackground(Object... param) {

        // Stays null only if something outside authenticate throws, for example getAppVersion.
        // onPostExecute ignores the value either way.
        String resp = null;

        try {

            if (autenticar) {

                // When the Play Services error is recoverable, checkPlayServices shows its dialog on
                // the UI thread of context when context is an Activity.
                if (checkPlayServices()) {

                    gcm = GoogleCloudMessaging.getInstance(context);
                    gcm.unregister();

                    // Reads the cached id. Registration runs only when it is missing or was stored
                    // for another app version. authenticate later overwrites regid with the
                    // InstanceID token, and that token is what the server receives.
                    regid = getRegistrationId(context);

                    if (regid.isEmpty()) {

                        registerInBackground();

                    }

                } else {

                    Log.i(TAG, "No valid Google Play Services APK found.");
                }

            }

            resp = authenticate();

        } catch (Exception e) {

            e.printStackTrace();

        }

        return resp;

    }

    private String authenticate() {

        String resp = "";

        try {

            // A missing "serverUrl" setting throws here. The catch below then returns "".
            String url = sdao.getSettingByKey("serverUrl").getValue();

            InstanceID instanceID = InstanceID.getInstance(context);
            // Fetched for every mode, although only the update-device request sends it.
            regid = instanceID.getToken(SENDER_ID,
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            Crypt crypt = new Crypt();

            String user = userTemp.getValue();
            String pass = "";

            // A decryption failure is only logged. pass stays empty, so the request still goes out
            // with credentials of the form "user:".
            try {

                pass = crypt.decrypt(passTemp.getValue());

            } catch (Exception e) {

                Utils.WriteLog(e.toString());

            }

            final String userPass = user + ":" + pass;
            // DEFAULT appends a newline. For example user "u" and password "p" give "u:p", which
            // encodes as "dTpw" followed by a newline.
            final String authorization = Base64.encodeToString(userPass.getBytes(), Base64.DEFAULT);

            if (autenticar) {

                // For a profile whose external id is 42 the path is
                // /api/user-devices/42/update-device?, with type and deviceId sent as the POST
                // body.
                url += "/api/user-devices/" + profile.getId_externo() + "/update-device?";
                final String param = "type=ANDROID&deviceId="+regid;
                resp = Utils.sendPost(authorization, url, param, false);

                System.out.println("Autenticado no BI "+resp);

            } else {

                if (!remove) {

                    if (Utils.isOnline(context)) {

                        url += "/api/user-devices/" + profile.getId_externo() + "/remove-device?";
                        final String param = "type=ANDROID";

                        resp = Utils.sendPost(authorization, url, param, false);

                        // A null reply is treated as failure. The full remove-device URL is queued
                        // so a later remove=true run can resend it.
                        if (resp == null) {

                            RemoveAuth removeAuth = new RemoveAuth();
                            removeAuth.setIdExternoUser(profile.getId_externo());
                            removeAuth.setUrlServer(url);

                            RemoveAuthDAO removeAuthDAO = RemoveAuthDAO.getInstance(context);
                            removeAuthDAO.Save(removeAuth);

                        }

                    } else {

                        // When offline no request is tried. The same URL the online branch would
                        // post is queued directly.
                        RemoveAuth removeAuth = new RemoveAuth();
                        removeAuth.setIdExternoUser(profile.getId_externo());
                        removeAuth.setUrlServer(url + "/api/user-devices/" + profile.getId_externo() + "/remove-device?");

                        RemoveAuthDAO removeAuthDAO = RemoveAuthDAO.getInstance(context);
                        removeAuthDAO.Save(removeAuth);

                    }

                } else {

                    if (Utils.isOnline(context)) {

                        RemoveAuthDAO removeAuthDAO = RemoveAuthDAO.getInstance(context);
                        List<RemoveAuth> removeAuthList = removeAuthDAO.getRemoveAuth();

                        // Each queued URL is posted once. Entries whose reply is not null are
                        // deleted by URL, and resp ends as the last entry's result, or "" for an
                        // empty queue.
                        for (RemoveAuth removeAuth : removeAuthList) {

                            url = removeAuth.getUrlServer();
                            final String param = "type=ANDROID";

                            resp = Utils.sendPost(authorization, url, param, false);

                            if (resp != null) {

                                removeAuthDAO.removeByUrlServer(removeAuth.getUrlServer());

                            }

                        }

                    }

                }

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return resp;

    }

    @Override
    protected void onPostExecute(String resp) {

        super.onPostExecute(resp);

    }

    /**
     * Returns "" when no id is stored, or when it was stored under a different version code. The
     * Integer.MIN_VALUE default forces a mismatch when no version was ever saved.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // A stored registration ID is discarded when the app version has changed.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Shares the preferences file named after Login's simple class name.
     */
    private SharedPreferences getGcmPreferences(Context context) {
        // The registration ID is persisted in shared preferences.
        return context.getSharedPreferences(Login.class.getSimpleName(),
                Context.MODE_PRIVATE);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Returns false for every code other than SUCCESS. A recoverable error only shows a dialog,
     * and no retry is made here.
     */
    private boolean checkPlayServices() {
        final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // this runs in doInBackground: the dialog goes to the UI thread, and a service has none to show
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity) context, PLAY_SERVICES_RESOLUTION_REQUEST).show();
                        }
                    });
                }
            } else {
                Log.i(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Runs registration on a separate task so this one goes on to authenticate without waiting. On
     * IOException nothing is stored, and the result message is discarded by the empty
     * onPostExecute.
     */
    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg;
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;

                    sendRegistrationIdToBackend();

                    // Persist the regID - no need to register again.
                    storeRegistrationId(context, regid);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }

    private void sendRegistrationIdToBackend() {
    }

    /**
     * Saves the id with the current version code so that getRegistrationId drops it after an app
     * update. apply() writes asynchronously.
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.apply();
    }

}

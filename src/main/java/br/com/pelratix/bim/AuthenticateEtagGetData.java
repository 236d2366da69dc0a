/*
 * Runs a background authentication task in one of two modes, chosen by the constructor through op.
 * Mode 0 shows a loading dialog. It checks the authentication endpoint with the stored "eTagLogin"
 * ETag, then fetches the user profile with its own ETag, replaces the local Profile and records
 * the default project. On "ok" it starts the given intent and launches two
 * AuthenticateNotification tasks; on "error" it shows a dialog that returns to Login. Mode 1
 * downloads one project's favorites, re-marks favorite flags in four DAOs and stores the new ETag.
 * status() is true from onPreExecute until onPostExecute.
 */
package br.com.pelratix.bim;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import br.com.pelratix.bim.API.ObjectMapperFactory;
import br.com.pelratix.bim.API.ResponseAPI;
import br.com.pelratix.bim.API.authenticate.Authenticate;
import br.com.pelratix.bim.API.profile.NewProfile;
import br.com.pelratix.bim.API.profile.NewProfileDAO;
import br.com.pelratix.bim.API.projeto.Favorito;
import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.API.projeto.NewProjetoDAO;
import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.DAO.AnalysisDAO;
import br.com.pelratix.bim.DAO.DashBoardDAO;
import br.com.pelratix.bim.DAO.KpiDAO;
import br.com.pelratix.bim.DAO.MapsDAO;
import br.com.pelratix.bim.DAO.ProfileDAO;
import br.com.pelratix.bim.model.Profile;
import br.com.pelratix.bim.utils.Utils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

public class AuthenticateEtagGetData extends AsyncTask<Object, String, String> {

    /**
     * Static, so each new instance overwrites it for every instance, including tasks still
     * running.
     */
    private static SettingDAO sdao;

    /**
     * Static as well: the context of the most recently constructed task is the one every running
     * task uses for dialogs and startActivity.
     */
    private static Context context;

    private SweetAlertDialog sweetAlertDialog;

    private NewProjetoDAO newProjetoDAO;

    private boolean status;

    /**
     * Used only in mode 1. Its value is sent with the favorites request and is replaced by the
     * response's ETag after a 200.
     */
    private Setting eTagLocal;

    private  NewProjeto newProjeto;

    private NewProfile newProfile;

    /**
     * 0 is the login flow (first constructor), 1 is the favorites refresh (second constructor).
     */
    private int op;

    private Intent intent;

    /**
     * Login mode. intent is the screen started once authentication ends with "ok".
     */
    public AuthenticateEtagGetData(Context context, Setting eTag, Intent intent) {

        super();
        this.context = context;
        this.sdao = SettingDAO.getInstance();

        this.eTagLocal = eTag;
        this.op = 0;
        this.intent = intent;

        NewProfileDAO newProfileDAO = NewProfileDAO.getInstance();
        this.newProjetoDAO = NewProjetoDAO.getInstance();
        this.newProfile = newProfileDAO.getProfile();

    }

    /**
     * Favorites mode. The project is looked up here, on the constructing thread, and must exist
     * for the request URL to be built.
     */
    public AuthenticateEtagGetData(Context context, int idProject, Setting eTag) {

        super();
        this.context = context;
        this.sdao = SettingDAO.getInstance();

        this.eTagLocal = eTag;
        this.op = 1;

        NewProfileDAO newProfileDAO = NewProfileDAO.getInstance();
        this.newProfile = newProfileDAO.getProfile();
        this.newProjetoDAO = NewProjetoDAO.getInstance();

        newProjeto = this.newProjetoDAO.getProjetoById(idProject);

    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        // Only mode 0 creates the dialog. In mode 1 sweetAlertDialog stays null, which the try
        // around dismiss in onPostExecute absorbs.
        if (op == 0) {

            sweetAlertDialog = Utils.showDialogLoading(context, "Autenticando Usuário", "");

        }

        this.status = true;

    }

    @Override
    protected String doInBackground(Object... params) {

        // Stays "ok" unless the login response is neither 200 nor 304 or an exception occurs. When
        // the device is offline or the server cannot be reached, the whole check is skipped and
        // the result is still "ok".
        String resp = "ok";
        try {

            // A missing "userTemp" setting throws here, and the catch turns that into "error".
            String email = sdao.getSettingByKey("userTemp").getValue();

            if(op == 0) {

                Setting eTag = sdao.getSettingByKey("eTagLogin");
                // A first login creates an empty ETag, so the first request carries no cached
                // version.
                if (eTag == null) {

                    eTag = new Setting();
                    eTag.setKey("eTagLogin");
                    eTag.setValue("");
                    sdao.Save(eTag);

                }

                if(Utils.isOnline(context) && Utils.isConnectedToServer(Utils.apiServer(), 4000)) {

                    ResponseAPI responseAPI = Utils.getResponseAPI(Utils.apiAuthentication(), eTag);

                    // 304 means the server's authentication data has not changed since the stored
                    // ETag, so the flow still goes on to refresh the profile.
                    if (responseAPI.getCode() == HttpURLConnection.HTTP_OK || responseAPI.getCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {

                        if(responseAPI.getCode() == HttpURLConnection.HTTP_OK) {

                            TypeReference typeReference = new TypeReference<Authenticate>() {
                            };

                            ObjectMapper objectMapper = ObjectMapperFactory.getInstance();
                            Authenticate authenticate = objectMapper.readValue(responseAPI.getResponse(), typeReference);

                            // The ETag is replaced only on 200. After a 304 the stored one is
                            // still current.
                            eTag.setValue(responseAPI.getEtag());
                            sdao.Update(eTag);

                        }

                        SettingDAO sdao = SettingDAO.getInstance();

                        Setting etagProfile = sdao.getSettingByKey("etagProfile-"+email);

                        // A new user's profile ETag starts at "0", so the profile request is not
                        // matched against any earlier version.
                        if (etagProfile == null) {

                            etagProfile = new Setting();
                            etagProfile.setKey("etagProfile-"+email);
                            etagProfile.setValue("0");
                            sdao.Save(etagProfile);

                        }

                        JSONObject jsonObject = Utils.requestWebServiceJSONObjectEtag(Utils.apiAuthEncond(), Utils.apiUsers(newProfile), etagProfile, sdao, false);

                        // The local profile and default project change only when the JSON reports
                        // authenticate == 200. Any other value leaves them untouched and the
                        // result stays "ok".
                        if (jsonObject.has("authenticate")) {

                            int response = jsonObject.getInt("authenticate");

                            if (response == HttpURLConnection.HTTP_OK) {

                                ProfileDAO profileDAO = ProfileDAO.getInstance(context);
                                Profile oldProfile = profileDAO.getProfileByEmail(email);

                                // The old profile is deleted before the new one is saved. When no
                                // profile exists for the email, the isPuppetMaster call below
                                // throws and the task returns "error".
                                profileDAO.Delete(oldProfile);

                                Profile updatedProfile = new Profile(jsonObject.getInt("id"),
                                        jsonObject.getString("username"),
                                        jsonObject.getString("email"),
                                        "",
                                        jsonObject.getString("displayName"),
                                        jsonObject.getString("preferredLanguage"),
                                        0);

                                // The puppet-master flag is not in the server JSON, so it is
                                // carried over from the deleted local record.
                                updatedProfile.setPuppetMaster(oldProfile.isPuppetMaster());

                                profileDAO.Save(updatedProfile);

                                JSONObject preferences = jsonObject.getJSONObject("preferences");

                                Setting defaultProject = sdao.getSettingByKey("defaultProject");

                                String idProjeto;

                                // Uses preferences.defaultProjectId when it is present and not the
                                // string "null". Otherwise it uses the external id of the first
                                // local project; with no local projects get(0) throws and the
                                // result is "error".
                                if (!preferences.has("defaultProjectId")) {

                                    NewProjeto newProjetoTemp = newProjetoDAO.getProjetos().get(0);
                                    idProjeto = String.valueOf(newProjetoTemp.getId_externo());

                                } else {

                                    if (!preferences.getString("defaultProjectId").equals("null")) {

                                        idProjeto = String.valueOf(preferences.getInt("defaultProjectId"));

                                    } else {

                                        NewProjeto newProjetoTemp = newProjetoDAO.getProjetos().get(0);
                                        idProjeto = String.valueOf(newProjetoTemp.getId_externo());

                                    }


                                }

                                // Creates the "defaultProject" setting on first use and updates it
                                // afterwards, so the key is never stored twice.
                                if (defaultProject == null) {

                                    defaultProject = new Setting();
                                    defaultProject.setKey("defaultProject");
                                    defaultProject.setValue(idProjeto);
                                    sdao.Save(defaultProject);

                                } else {

                                    defaultProject.setValue(idProjeto);
                                    sdao.Update(defaultProject);

                                }

                            }

                        }

                    }
                    else {

                        resp = "error";

                    }

                }

            } else if(op == 1) {

                ResponseAPI responseAPI = Utils.getResponseAPI(Utils.apiUsersFavorites(newProfile, newProjeto), eTagLocal);

                // Only a 200 changes anything. A 304 or another code leaves flags, project and
                // ETag as they were and returns "ok".
                if (responseAPI.getCode() == HttpURLConnection.HTTP_OK) {

                    TypeReference typeReference = new TypeReference<List<Favorito>>() {
                    };

                    ObjectMapper objectMapper = ObjectMapperFactory.getInstance();
                    final List<Favorito> favoritosList = objectMapper.readValue(responseAPI.getResponse(), typeReference);

                    // These calls run before the loop, so the per-path marks below are applied
                    // after them in each of the four DAOs.
                    AnalysisDAO.getInstance().updateFavorites();
                    KpiDAO.getInstance(context).updateFavorites();
                    MapsDAO.getInstance(context).updateFavorites();
                    DashBoardDAO.getInstance(context).updateFavorites();
                    // The flags then follow the server's list, as Discover's load sets them.
                    for (Favorito favorito : favoritosList) {
                        AnalysisDAO.getInstance().updateFavorite(favorito.getPath());
                        KpiDAO.getInstance(context).updateFavorite(favorito.getPath());
                        MapsDAO.getInstance(context).updateFavorite(favorito.getPath());
                        DashBoardDAO.getInstance(context).updateFavorite(favorito.getPath());
                    }

                    // The list is also stored on the project record, so later screens can read
                    // favorites from the project itself.
                    newProjeto.setFavoritoList(favoritosList);

                    newProjetoDAO.Update(newProjeto);

                    // The ETag is saved only after the data is stored. If anything above throws,
                    // the old ETag remains and the next request downloads the full list again.
                    eTagLocal.setValue(responseAPI.getEtag());
                    sdao.Update(eTagLocal);

                }

            }

        } catch(Exception e) {

            // Any failure in either mode, including JSON parsing and DAO errors, ends as "error".
            e.printStackTrace();
            resp = "error";

        }

        return resp;

    }

    @Override
    protected void onProgressUpdate(String... progress) {

        super.onProgressUpdate(progress);

    }

    /**
     * Lets callers poll whether this task is still running.
     */
    public boolean status() {

        return status;

    }

    @Override
    protected void onPostExecute(String resp) {

        super.onPostExecute(resp);

        // Wrapped because mode 1 never creates the dialog, so dismiss fails on null there.
        try {

            sweetAlertDialog.dismiss();

        } catch (Exception e) {

            e.printStackTrace();
        }
        status = false;

        // Mode 1 results are never shown. Only the login flow reacts to the result.
        if (op == 0) {

            if(resp.equals("ok")) {

                // After the next screen starts, the task built with (false, true) retries queued
                // device removals and the one built with (true, false) registers this device for
                // push messages.
                context.startActivity(intent);

                AuthenticateNotification authenticateNotification = new AuthenticateNotification(context, false, true);
                authenticateNotification.execute(AsyncTask.THREAD_POOL_EXECUTOR);

                authenticateNotification = new AuthenticateNotification(context, true, false);
                authenticateNotification.execute(AsyncTask.THREAD_POOL_EXECUTOR);

            } else {

                // Any login failure, including a network exception, shows the credentials error
                // and sends the user to Login with CLEAR_TOP and the CLEAN extra.
                if(resp.equals("error")) {

                    SweetAlertDialog.OnSweetClickListener ok = new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {

                            sDialog.dismiss();
                            Intent i = new Intent(context, Login.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.putExtra("CLEAN", true);
                            context.startActivity(i);

                        }
                    };

                    Utils.showDialogErrorOk(context, "Usuário", context.getResources().getString(R.string.userPassIncorrect), ok, "OK", true);

                } else if (resp.equals("out")) {

                    SweetAlertDialog.OnSweetClickListener ok = new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {

                            sDialog.dismiss();

                        }
                    };

                    Utils.showDialogErrorOk(context, "Usuário", "O acesso desse usuário não é permitido nesse horário ou com esse IP.", ok, "OK", true);

                }

            }

        }

    }
}

/*
 * Runs the login screen and is also where the user's local session is set up and torn down.
 * onCreate fills in any missing keys in the settings store, reloads the saved login and encrypted
 * password, and switches to a logged-in view when a user is remembered. Launches that carry a
 * "path" extra are handed to the widget activity instead. A login is checked by a background task
 * that authenticates, downloads the profile, project rows and images, and then opens either the
 * favorites screen or the project list. An about dialog switches between the cloud server and a
 * custom server, and cleanUser wipes the stored data and then calls onCreate again to rebuild the
 * screen.
 */
package br.com.pelratix.bim;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import br.com.pelratix.bim.API.ObjectMapperFactory;
import br.com.pelratix.bim.API.ResponseAPI;
import br.com.pelratix.bim.API.authenticate.Authenticate;
import br.com.pelratix.bim.API.cockpit.CockpitDAO;
import br.com.pelratix.bim.API.notification.NewNotificationDAO;
import br.com.pelratix.bim.API.origins.OriginsDAO;
import br.com.pelratix.bim.API.origins.OriginsLogsDAO;
import br.com.pelratix.bim.API.profile.NewProfile;
import br.com.pelratix.bim.API.profile.NewProfileDAO;
import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.API.projeto.NewProjetoDAO;
import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.DAO.AnalysisDAO;
import br.com.pelratix.bim.DAO.CommentObjectDAO;
import br.com.pelratix.bim.DAO.DashBoardDAO;
import br.com.pelratix.bim.DAO.GroupDAO;
import br.com.pelratix.bim.DAO.MapsDAO;
import br.com.pelratix.bim.DAO.MapsPointsDAO;
import br.com.pelratix.bim.DAO.ProfileDAO;
import br.com.pelratix.bim.DAO.SincronizacaoDAO;
import br.com.pelratix.bim.DAO.SnapshotDAO;
import br.com.pelratix.bim.DAO.SnapshotGeneratedDAO;
import br.com.pelratix.bim.ViewFavorite.ViewFavorite;
import br.com.pelratix.bim.ViewProject.ViewProject;
import br.com.pelratix.bim.autocomplete.SpinnerAdapterAutocomplete;
import br.com.pelratix.bim.utils.AuthenticateWidgetActivity;
import br.com.pelratix.bim.utils.Crypt;
import br.com.pelratix.bim.utils.Utils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mikepenz.iconics.IconicsDrawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;
import org.jsoup.Jsoup;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Implements the click listener so that mapView can register this activity for both the login
 * button and the info icon; onClick then routes each click by view id.
 */
public class Login extends Utils implements View.OnClickListener{

    private Button btnLogin;
    private AutoCompleteTextView editLoginAutoComplete;
    private EditText edtPass;
    private CheckBox checkPass;
    private ImageView btnVersion;
    /**
     * Progress dialog that ValidaUser.onPreExecute creates, its onProgressUpdate rewrites and its
     * onPostExecute dismisses; nothing else touches it.
     */
    private ProgressDialog pd;
    /**
     * Number of projects that the last successful validation saved. doInBackground writes it on
     * the worker thread, and onPostExecute reads it to pick the next screen: 1 opens favorites,
     * more than 1 opens home, and 0 shows an error and logs out.
     */
    private int nProjetos;
    private SettingDAO sdao;
    private Crypt crypt;
    /**
     * True once viewLogged has run, either after a remembered user or after a login with the
     * remember box checked; login() then skips network validation. limpaUser and a successful
     * CheckConnection reset it to false.
     */
    private boolean logado;
    /**
     * Loaded from the settings store each time viewAbout opens; CheckConnection.onPostExecute
     * compares against it and overwrites it, so viewAbout must run before that task.
     */
    private Setting serverUrl;
    /**
     * Holds "0" when the cloud server is selected and "1" for a custom server, as shown by how
     * viewAbout sets the radio buttons; CheckConnection flips it when the selection changes.
     */
    private Setting cloud;
    /**
     * These four fields point at the views of the latest about dialog; each call to viewAbout
     * inflates a new layout and rebinds them.
     */
    private AutoCompleteTextView editEnderecoAutoComplete;
    private RadioButton checkCloud;
    private RadioButton checkInbox;
    private LinearLayout linearServer;
    /**
     * Set once CheckVersion has started, so that the later onCreate(null) calls made on this same
     * instance by cleanUser or CheckConnection do not start a second version check.
     */
    private boolean flagCheckVersion;
    private NewNotificationDAO ndao;
    /**
     * Static, so every instance shares it. It is created only in onCreate, and each onCreate
     * replaces it with an empty list, which drops any ids recorded before. addId, removeId and
     * containId need onCreate to have run at least once first.
     */
    private static List<Integer> listIdNotifications;


    /**
     * Besides the normal lifecycle call, cleanUser and CheckConnection call this directly with
     * null to rebuild the screen. setContentView inflates a fresh layout and mapView rebinds the
     * fields, so views that viewLogged added earlier are discarded; each pass fills in missing
     * settings again and re-reads the saved ones.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
        setContentView(R.layout.login);
        mapView();


        // finish() only schedules the activity to close, so the rest of onCreate still runs on an
        // EXIT launch.
        if( getIntent().getBooleanExtra("EXIT", false)){
            finish();
        }


        sdao  =   SettingDAO.getInstance();
        Setting update = sdao.getSettingByKey("update");
        // An "update" value of "1" shows the re-login notice once; it is set back to "0" before
        // the dialog appears, so the notice does not repeat.
        if(update!=null && update.getValue().equals("1")){
            update.setValue("0");
            sdao.Update(update);
            showDialogOK(this, "Atualizado", "O BIMachineAPP foi atualizado, será necessário refazer o login", new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                }
            });
        }

        TextView tvEsqueci  =   (TextView)findViewById(R.id.tvEsqueci);
        tvEsqueci.setVisibility(View.VISIBLE);

        // A launch with a "path" extra is forwarded to AuthenticateWidgetActivity along with the
        // path, the project id, the filter flag and, for dashboard launches, the dashboard path,
        // card and plain filter; this activity then finishes, although the rest of onCreate still
        // runs.
        if(getIntent().getStringExtra("path")!=null){
            Intent i = getIntent();
            Intent shortcutIntent = new Intent(this, AuthenticateWidgetActivity.class);

            shortcutIntent.putExtra("path", i.getStringExtra("path"));
            shortcutIntent.putExtra("id_projeto", i.getStringExtra("id_projeto"));

            if(i.getBooleanExtra("fromDashboard", false)){
                shortcutIntent.putExtra("fromDashboard",true);
                shortcutIntent.putExtra("dashPath", i.getStringExtra("dashPath"));
                shortcutIntent.putExtra("card", i.getStringExtra("card"));
                shortcutIntent.putExtra("plainFilter", i.getStringExtra("plainFilter"));

            }

            shortcutIntent.putExtra("filter", i.getBooleanExtra("filter", false));


            startActivity(shortcutIntent);
            finish();
        }

        // The CLEAN extra is removed before cleanUser runs because cleanUser calls onCreate again,
        // which reads getIntent() again; if the extra stayed, every pass would trigger another
        // wipe and rebuild.
        if(getIntent().hasExtra("CLEAN") && getIntent().getBooleanExtra("CLEAN", false)){
            getIntent().removeExtra("CLEAN");
            cleanUser();
        }else {

            // The store version check starts only when the device is online and this instance has
            // not already started one.
            if(isOnline(this) && flagCheckVersion==false) {
                CheckVersion check = new CheckVersion();
                check.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                flagCheckVersion=true;
            }

            crypt   =   new Crypt();

            // The theme default comes from a string resource and is saved only the first time.
            Setting tema    =   sdao.getSettingByKey("tema");
            if(tema==null){
                tema    =   new Setting("tema", getResources().getString(R.string.tema));
                sdao.Save(tema);
            }
            ImageView imgLogin = (ImageView)findViewById(R.id.imgLogin);
            setImageLogin(this, imgLogin);

            // temaSelected chooses one of four button backgrounds (1 to 4); any other number
            // leaves the layout's own background. On first run the value "1" is saved and the
            // button keeps its layout default.
            Setting temaSelected = sdao.getSettingByKey("temaSelected");
            if(temaSelected==null){
                temaSelected   =   new Setting("temaSelected", "1");
                sdao.Save(temaSelected);
            }else{
                Button b    =   (Button)findViewById(R.id.btnLogin);
                switch (Integer.parseInt(temaSelected.getValue())){
                    case 1:
                        b.setBackgroundResource(R.drawable.btn_layout);
                        break;
                    case 2:
                        b.setBackgroundResource(R.drawable.btn_layout2);
                        break;
                    case 3:
                        b.setBackgroundResource(R.drawable.btn_layout3);
                        break;
                    case 4:
                        b.setBackgroundResource(R.drawable.btn_layout4);
                        break;
                }
            }



            // The keys below are created with defaults when absent. limpaUser and viewLogged later
            // call getSettingByKey for nome, image and user and use the result without a null
            // check, so these keys must already exist.
            Setting nome    =   sdao.getSettingByKey("nome");
            if(nome==null){
                nome    =   new Setting("nome", "");
                sdao.Save(nome);
            }

            Setting timeSync    =   sdao.getSettingByKey("timeSync");
            if(timeSync==null) {
                timeSync = new Setting("timeSync", "300000");
                sdao.Save(timeSync);
            }

            Setting wireless    =   sdao.getSettingByKey("wireless");
            if(wireless==null){
                wireless    =   new Setting("wireless", "0");
                sdao.Save(wireless);
            }


            Setting notificationhead    =   sdao.getSettingByKey("notificationhead");
            if(notificationhead==null){
                notificationhead    =   new Setting("notificationhead", "0");
                sdao.Save(notificationhead);
            }

            Setting image   =   sdao.getSettingByKey("image");
            if(image==null){
                image    =   new Setting("image", "");
                sdao.Save(image);
            }

            Setting user    =   sdao.getSettingByKey("user");
            if(user==null) {
                user = new Setting("user", "");
                sdao.Save(user);
            }else{
                // Any saved "user" row checks the remember box; a non-empty value also switches to
                // the logged-in layout, which sets logado.
                checkPass.setChecked(true);
                if(!user.getValue().equals("")) {
                    viewLogged();
                }
            }



            // listLogin stores previously used logins as one string separated by semicolons.
            Setting listLogin    =   sdao.getSettingByKey("listLogin");
            if(listLogin==null){
                listLogin   =   new Setting("listLogin", "");
                sdao.Save(listLogin);
            }
            // String.split drops only trailing empty strings, so "" gives [""] and "ana;bia" gives
            // ["ana","bia"]; the array is therefore never empty, and the adapter below is always
            // built, even when its only entry is blank.
            String[] sList  =   listLogin.getValue().split(";");


            // With a threshold of 1, suggestions appear after the first typed character.
            editLoginAutoComplete.setThreshold(1);
            editLoginAutoComplete.setHint("Usuário");

            // Enter on the user field moves focus to the password field. Returning false lets the
            // default editor handling still run.
            editLoginAutoComplete.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        edtPass.requestFocus();
                    return false;
                }
            });

            edtPass.setImeActionLabel("Acessar", KeyEvent.KEYCODE_ENTER);
            // Only the key-down Enter on the password field starts login() and consumes the event;
            // the matching key-up and all other keys pass through.
            edtPass.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean handled   =   false;
                    if(event.getAction()==KeyEvent.ACTION_DOWN){
                        if(keyCode==KeyEvent.KEYCODE_ENTER){
                            login();
                            handled=true;
                        }
                    }
                    return handled;
                }
            });



            if (sList.length > 0) {
                List<String> list = new ArrayList<String>();
                for (String s : sList) {
                    list.add(s);
                }

                SpinnerAdapterAutocomplete adapter  =   new SpinnerAdapterAutocomplete(getContextView(),
                        R.layout.spinner_custom_adapter, R.id.text_view_name, list,getResources().getDrawable(R.drawable.ic_account));
                editLoginAutoComplete.setAdapter(adapter);
            }

            // The recovery request uses the user field as the e-mail address and is refused with
            // an error dialog while that field is empty.
            tvEsqueci.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(editLoginAutoComplete.getText().toString().length()==0){
                        Utils.showDialogError(getContextView(), "Usuário", "Preencha o campo usuário");
                    }else{
                        AsyncPasswordRecovery asyncPasswordRecovery =   new AsyncPasswordRecovery(editLoginAutoComplete.getText().toString());
                        asyncPasswordRecovery.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                }
            });

            // Fills the user field with the saved login, which is empty after a logout.
            editLoginAutoComplete.setText(user.getValue());

            // The password is saved encrypted. If decryption fails, the failure is written to the
            // log and the password field keeps whatever text it already had.
            Setting pass = sdao.getSettingByKey("pass");
            if (pass == null) {
                pass = new Setting("pass","");
                sdao.Save(pass);
            }
            try {
                edtPass.setText(crypt.decrypt(pass.getValue()));
            } catch (Exception e1) {
                WriteLog(e1.toString());
            }


            // The first run points serverUrl at Utils.apiServer() and sets cloud to "0", meaning
            // the cloud option is selected when the about dialog opens.
            if (sdao.getSettingByKey("serverUrl") == null) {
                Setting s   =   new Setting("serverUrl",Utils.apiServer());
                sdao.Save(s);
            }


            if (sdao.getSettingByKey("cloud") == null) {
                Setting cloud   =   new Setting("cloud","0");
                sdao.Save(cloud);
            }

            // eTagLocalProject starts empty; limpaUser clears it again, and startHome and
            // startFavorites pass it to AuthenticateEtagGetData.
            if (sdao.getSettingByKey("eTagLocalProject") == null) {
                Setting eTagLocal = new Setting("eTagLocalProject", "");
                sdao.Save(eTagLocal);
            }


            TextView tvVersion  =   (TextView)findViewById(R.id.tvVersion);
            // Shows the installed versionName; if the package lookup fails, the label is left
            // empty.
            try {
                tvVersion.setText("Versão: "+this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
            } catch (Exception e1) {
                tvVersion.setText("");
            }

            // When a login is already filled in, focus goes to the button so that one tap logs in.
            if(editLoginAutoComplete.getText().toString().length()>0){
                btnLogin.requestFocus();
            }
        }

        // With no stored profile row, the screen is wiped and rebuilt through cleanUser.
        if(ProfileDAO.getInstance(this).getProfile()==null){
            cleanUser();
        }

        listIdNotifications =   new ArrayList<>();

        // Copies the bundled database into place, then asks for storage permissions.
        getDb();
        checkPermission();

    }

    /**
     * On API 23 and above, asks for both the write and the read storage permission with request
     * code 1 whenever either one is denied.
     */
    public void checkPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(),
                    WRITE_EXTERNAL_STORAGE);
            int permissionCheckRead = ContextCompat.checkSelfPermission(getApplicationContext(),
                    READ_EXTERNAL_STORAGE);
            if (permissionCheck == PackageManager.PERMISSION_DENIED ||
                    permissionCheckRead == PackageManager.PERMISSION_DENIED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ActivityCompat.requestPermissions(Login.this,
                            new String[]{WRITE_EXTERNAL_STORAGE,READ_EXTERNAL_STORAGE}, 1);
                }
            }
        }
    }

    /**
     * For request code 1, the result is judged by the first entry only, which is the write
     * permission in the order requested. A grant shows a confirmation; a denial or a cancelled,
     * empty result asks again through checkPermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showDialogOK(getContextView(), "Permissões OK");

                } else {
                    checkPermission();
                }
            }
        }
    }

    /**
     * Swaps the transition animations as the screen leaves the foreground, mirroring the pair set
     * in onCreate.
     */
    @Override
    protected void onPause() {
        super.onPause();

        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);

    }


    /**
     * Records a notification id in the shared static list; duplicates are allowed.
     */
    public static void  addId(int id){
        listIdNotifications.add(id);
    }

    /**
     * indexOf boxes the id to find its position, and remove(int) then removes by position. Calling
     * remove(id) directly would treat the id as an index. Only the first match is removed, and an
     * id that is absent is ignored.
     */
    public static void removeId(int id){
        int p   =   listIdNotifications.indexOf(id);
        if(p!=-1)
            listIdNotifications.remove(p);
    }

    /**
     * Reports whether the shared list holds the id at least once.
     */
    public static boolean  containId(int id){
        return listIdNotifications.contains(id);
    }

    /**
     * Any exception thrown by the login or about handler is written to the log instead of
     * propagating out of the click.
     */
    @Override
    public void onClick(View v) {
        try {
            int id  =   v.getId();
            switch (id) {

                case R.id.btnLogin:
                    login();
                    break;
                case R.id.btnVersion:
                    viewAbout();
                    break;
            }
        } catch (Exception e) {
            WriteLog(e.toString());
        }
    }

    /**
     * When not logged in, the project table is cleared first, so pList is always empty here and
     * the validate branch runs, provided both fields are non-empty. When logged in, the stored
     * projects decide the target: exactly one project that is available on mobile opens favorites,
     * and any other case opens home. Both go through e-tag verification.
     */
    public void login(){
        NewProjetoDAO pdao  =   NewProjetoDAO.getInstance();
        List<NewProjeto> pList  =   pdao.getProjetos();

        if(logado==false){
            pdao.clearTable();
            pList  =   pdao.getProjetos();
        }

        if(logado){
            if (pList.size()== 1 && pList.get(0).isAvailableOnMobile()) {
                startFavorites(true);
            } else {
                startHome(true);
            }
        }else if(pList.size()==0) {
            if(!editLoginAutoComplete.getText().toString().equals("") && !edtPass.getText().toString().equals("")) {
                validateUser(editLoginAutoComplete.getText().toString(), edtPass.getText().toString());
            }
        }
    }

    /**
     * Builds a new about dialog on every call. The radio buttons and the server field start from
     * the saved cloud and serverUrl settings, and the choice only takes effect when Salvar starts
     * CheckConnection.
     */
    public void viewAbout(){
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.layout_sobre, null);


        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        editEnderecoAutoComplete = (AutoCompleteTextView) promptsView.findViewById(R.id.editEnderecoAutoComplete);
        linearServer       =  (LinearLayout) promptsView.findViewById(R.id.linearServer);
        checkCloud             =  (RadioButton) promptsView.findViewById(R.id.checkCloud);
        checkInbox             =  (RadioButton) promptsView.findViewById(R.id.checkInbox);
        Button cleanCache           =  (Button) promptsView.findViewById(R.id.cleanCache);



        serverUrl   =   sdao.getSettingByKey("serverUrl");
        cloud       =   sdao.getSettingByKey("cloud");

        // cloud must already exist here; onCreate creates it when it is missing.
        if(cloud.getValue().equals("0")){
            linearServer.setVisibility(View.GONE);
            checkCloud.setChecked(true);
            checkInbox.setChecked(false);
        }else{
            checkCloud.setChecked(false);
            checkInbox.setChecked(true);
            editEnderecoAutoComplete.setText(serverUrl.getValue());
        }

        // The two radio buttons only show or hide the address row. The selection is read later, by
        // the Salvar handler and by CheckConnection.
        checkCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linearServer.setVisibility(View.GONE);
            }
        });

        checkInbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linearServer.setVisibility(View.VISIBLE);
            }
        });


        // Clears the app cache right away and confirms it, without closing the dialog.
        cleanCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteCache(getContextView());
                showDialogOK(getContextView(), "Cache Limpo");
            }
        });


        alertDialogBuilder.setNegativeButton("Fechar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });


        // Salvar probes the cloud address when the cloud option is checked, and otherwise the
        // typed address. CheckConnection's result decides whether any setting changes.
        alertDialogBuilder.setPositiveButton("Salvar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                CheckConnection checkConnection =   new CheckConnection();
                if(checkCloud.isChecked()){
                    checkConnection.execute(apiServerCloud);
                }else{
                    checkConnection.execute(editEnderecoAutoComplete.getText().toString());
                }
            }
        });


        // listEnd holds server addresses used before, in the same semicolon format as listLogin,
        // and feeds the address suggestions.
        Setting listEnd    =   sdao.getSettingByKey("listEnd");
        if(listEnd==null){
            listEnd   =   new Setting("listEnd","");
            sdao.Save(listEnd);
        }
        String[] sList  =   listEnd.getValue().split(";");


        editEnderecoAutoComplete.setThreshold(1);
        editEnderecoAutoComplete.setHint("Digite o endereço do servidor");

        if (sList.length > 0) {
            List<String> list = new ArrayList<String>();
            for (String s : sList) {
                list.add(s);
            }

            SpinnerAdapterAutocomplete adapter  =   new SpinnerAdapterAutocomplete(getContextView(),
                    R.layout.spinner_custom_adapter, R.id.text_view_name, list,
                    getResources().getDrawable(R.drawable.ic_desktop_mac));
            editEnderecoAutoComplete.setAdapter(adapter);
        }


        AlertDialog alertDialog =   alertDialogBuilder.create();
        // A transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }

    /**
     * Turns the login form into a logged-in card. It hides the checkbox, the input rows and the
     * separator, and adds the display name, the e-mail and a "different account" link that calls
     * cleanUser. It also sets logado, and loads the avatar from the profile image folder using the
     * file name held in the "image" setting.
     */
    public void viewLogged(){
        checkPass.setChecked(true);
        LinearLayout linearEmail   =   (LinearLayout)findViewById(R.id.linearEmail);
        Setting nome    =   sdao.getSettingByKey("nome");
        Setting image   =   sdao.getSettingByKey("image");
        Setting user    =   sdao.getSettingByKey("user");



        logado  =   true;
        // A height of 0 hides the remember checkbox while keeping it checked, so later calls still
        // see it as checked.
        checkPass.getLayoutParams().height  =   0;
        LinearLayout.LayoutParams llp   =   new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // One params object, with a 5dp top margin, is shared by the name and e-mail labels.
        llp.setMargins(0, (int)convertDpToPixel(5,this), 0, 0);

        TextView nomeUser   =   new TextView(this);
        nomeUser.setGravity(Gravity.CENTER_HORIZONTAL);
        nomeUser.setText(nome.getValue());
        nomeUser.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        nomeUser.setTypeface(null, Typeface.BOLD);
        nomeUser.setLayoutParams(llp);
        nomeUser.setTextColor(Color.BLACK);
        linearEmail.addView(nomeUser);
        try {
            ImageView logoLogin  =   (ImageView) findViewById(R.id.logoLogin);


            // ValidaUser saved the avatar under the profile's external id, which is the same value
            // it wrote into the "image" setting. decodeFile returns null for a missing file, so
            // the image view is then cleared rather than an exception being thrown.
            Bitmap btm  = BitmapFactory.decodeFile(new File(pathProfileImage+File.separator+image.getValue()).getAbsolutePath());

            logoLogin.setImageBitmap(btm);

            ViewCompat.setElevation(logoLogin, convertDpToPixel(10, this));
        } catch (Exception e1) {
            e1.printStackTrace();
        }


        LinearLayout linear    =   (LinearLayout)findViewById(R.id.linear);
        ViewCompat.setElevation(linear, convertDpToPixel(10,this) );
        LinearLayout linearEditLogin   =   (LinearLayout)findViewById(R.id.linearEditLogin);
        linearEditLogin.setVisibility(View.GONE);
        linearEditLogin.setEnabled(false);

        LinearLayout linearEdtPass  =   (LinearLayout)findViewById(R.id.linearEdtPass);
        linearEdtPass.setVisibility(View.GONE);
        linearEdtPass.setEnabled(false);

        View separadorEmailUser     =   findViewById(R.id.separadorEmailUser);
        separadorEmailUser.getLayoutParams().height =   0;




        TextView email   =   new TextView(this);
        email.setGravity(Gravity.CENTER_HORIZONTAL);
        email.setText(user.getValue());
        email.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        email.setLayoutParams(llp);
        email.setTextColor(Color.BLACK);
        linearEmail.addView(email);

        LinearLayout linearOutraConta   =   (LinearLayout)findViewById(R.id.linearOutraConta);
        TextView outraConta     =   new TextView(this);
        outraConta.setText(getResources().getString(R.string.differentAccount));
        outraConta.setGravity(Gravity.CENTER_HORIZONTAL);
        outraConta.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        outraConta.setTextColor(getResources().getColor(R.color.blue));
        outraConta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanUser();
            }
        });
        linearOutraConta.addView(outraConta);


        TextView tvEsqueci  =   (TextView)findViewById(R.id.tvEsqueci);
        tvEsqueci.setVisibility(View.GONE);


        Setting intro = sdao.getSettingByKey("intro");
        // The "intro" setting is flipped from "0" to "1" on the first logged-in view and left
        // alone afterwards.
        if(intro.getValue().equals("0")){
            intro.setValue("1");
            sdao.Update(intro);
        }

    }


    /**
     * Wipes all local session data, then reruns onCreate on this same instance so the login form
     * is rebuilt in the logged-out state.
     */
    public void cleanUser(){
        limpaUser();
        onCreate(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds the views and registers this activity as their click listener. It must run after each
     * setContentView, because each one inflates new views.
     */
    private void mapView(){
        btnLogin        =   (Button)findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);
        checkPass       =   (CheckBox)findViewById(R.id.checkPass);
        editLoginAutoComplete     =   (AutoCompleteTextView)findViewById(R.id.editLoginAutoComplete);
        edtPass         =   (EditText)findViewById(R.id.edtPass);
        btnVersion        =   (ImageView)findViewById(R.id.btnVersion);
        btnVersion.setImageDrawable(new IconicsDrawable(this, "faw_info_circle").sizeDp(20).color(Color.BLACK));
        btnVersion.setOnClickListener(this);

    }

    /**
     * Opens ViewProject unless a defaultProject setting exists, in which case it opens
     * ViewFavorite with that id parsed as an int; for example, "42" gives id_projeto 42. When
     * verificar is true and the device is online, AuthenticateEtagGetData receives the local e-tag
     * and the intent; otherwise the intent starts right away.
     */
    public void startHome(boolean verificar){
        Setting defaultProject  =   sdao.getSettingByKey("defaultProject");
        Intent i    =   new Intent(this, ViewProject.class);
        if(defaultProject!=null && defaultProject.getValue()!=null){
            i       =   new Intent(this, ViewFavorite.class);
            i.putExtra("id_projeto", Integer.parseInt(defaultProject.getValue()));
        }

        if(verificar && Utils.isOnline(getContextView())) {
            Setting eTagLocal = sdao.getSettingByKey("eTagLocalProject");
            AuthenticateEtagGetData a = new AuthenticateEtagGetData(this, eTagLocal, i);
            a.execute();
        }else{
            startActivity(i);
        }
    }


    /**
     * Reads the first saved project, so at least one project row must exist. If that project is
     * not available on mobile, control passes to startHome; otherwise ViewFavorite opens with its
     * external id, going through e-tag verification when verificar is true and the device is
     * online.
     */
    public void startFavorites(boolean verificar){
        NewProjetoDAO pdao  =   NewProjetoDAO.getInstance();
        List<NewProjeto> pList  =   pdao.getProjetos();

        if (!pList.get(0).isAvailableOnMobile()) {
            startHome(verificar);
        }else{
            if(verificar && isOnline(getContextView())) {
                Intent i    =   new Intent(this, ViewFavorite.class);
                i.putExtra("id_projeto", pList.get(0).getId_externo());
                Setting eTagLocal = sdao.getSettingByKey("eTagLocalProject");
                AuthenticateEtagGetData a   =   new AuthenticateEtagGetData(this, eTagLocal,i);
                a.execute();
            }else{
                Intent i    =   new Intent(this, ViewFavorite.class);
                i.putExtra("id_projeto", pList.get(0).getId_externo());
                startActivity(i);
            }
        }
    }


    /**
     * Passes the e-mail, the password and this activity to the task; doInBackground reads only the
     * first two.
     */
    private void validateUser(String email, String senha){
        ValidaUser v    =   new ValidaUser();
        v.execute(email, senha, this);

    }


    /**
     * Gives the inner classes and listeners this activity as their Context.
     */
    private Context getContextView() {
        return this;
    }


    /**
     * Stores the entered login and the encrypted password under the temporary keys after every
     * successful validation, whether or not the remember box is checked. It then adds the login to
     * listLogin when it is not already there. For example, a listLogin of "" splits to [""], "ana"
     * is not found, and the value becomes ";ana".
     */
    private void salvaUserTemp(){
        Setting userTemp    =   sdao.getSettingByKey("userTemp");
        if(userTemp==null){
            userTemp    =   new Setting("userTemp",editLoginAutoComplete.getText().toString());
            sdao.Save(userTemp);
        }else{
            userTemp.setValue(editLoginAutoComplete.getText().toString());
            sdao.Update(userTemp);
        }

        Setting passTemp    =   sdao.getSettingByKey("passTemp");
        if(passTemp==null){
            // If encryption fails, the failure is logged and the new Setting is never assigned.
            try {
                passTemp    =   new Setting("passTemp",crypt.encrypt(edtPass.getText().toString()));
            } catch (Exception e) {
                WriteLog(e.toString());
            }
            sdao.Save(passTemp);
        }else{
            try {
                passTemp.setValue(crypt.encrypt(edtPass.getText().toString()));
            } catch (Exception e) {
                WriteLog(e.toString());
            }
            sdao.Update(passTemp);
        }

        Setting listLogin    =   sdao.getSettingByKey("listLogin");
        if(listLogin==null){
            listLogin   =   new Setting("listLogin","");
            sdao.Save(listLogin);
        }
        String[] sList  =   listLogin.getValue().split(";");
        if (sList.length > 0) {
            boolean existe  =   false;
            for (String s : sList) {
                if(s.equals(editLoginAutoComplete.getText().toString()))
                    existe  =   true;
            }

            if(existe==false)
                listLogin.setValue(listLogin.getValue()+";"+editLoginAutoComplete.getText().toString());

        }else{
            listLogin.setValue(editLoginAutoComplete.getText().toString());
        }
        sdao.Update(listLogin);
    }

    /**
     * Writes the login and the encrypted password into the "user" and "pass" keys that onCreate
     * reads back to refill the form. Both rows must exist already, and onCreate creates them.
     */
    private void salvaUser(){
        Setting user    =   sdao.getSettingByKey("user");
        user.setValue(editLoginAutoComplete.getText().toString());
        sdao.Update(user);

        Setting pass    =   sdao.getSettingByKey("pass");
        try {
            pass.setValue(crypt.encrypt(edtPass.getText().toString()));
        } catch (Exception e) {
            WriteLog(e.toString());
        }
        sdao.Update(pass);
    }

    /**
     * Logs the user out locally. It clears the project e-tag and logado, starts the notification
     * task, removes the launcher badge, clears every cached table, cancels the app's notification,
     * and blanks the credentials, name and image settings. It then sets both notification counters
     * to "0" (creating them if needed), deletes the e-tag settings and the cache folder, and
     * removes the home shortcut.
     */
    private void limpaUser(){
        Setting eTagLocal = sdao.getSettingByKey("eTagLocalProject");
        eTagLocal.setValue("");
        sdao.Update(eTagLocal);

        logado  =   false;
        // Runs asynchronously; the wipe below does not wait for it to finish.
        AuthenticateNotification authenticateNotification   =   new AuthenticateNotification(getContextView(),false,false);
        authenticateNotification.execute();

        ShortcutBadger.with(getApplicationContext()).remove();


        NewProjetoDAO pdao  =   NewProjetoDAO.getInstance();
        pdao.clearTable();

        ProfileDAO profileDAO   =   ProfileDAO.getInstance(getContextView());
        profileDAO.clearTable();

        AnalysisDAO adao    =   AnalysisDAO.getInstance();
        adao.clearTable();

        DashBoardDAO ddao   =   DashBoardDAO.getInstance(getContextView());
        ddao.clearTable();

        MapsDAO mapsDAO  =   MapsDAO.getInstance(getContextView());
        mapsDAO.clearTable();

        MapsPointsDAO mapsPointsDAO  =   MapsPointsDAO.getInstance(getContextView());
        mapsPointsDAO.clearTable();


        SincronizacaoDAO sincronizacaoDAO  =   SincronizacaoDAO.getInstance(getContextView());
        sincronizacaoDAO.clearTable();

        NewNotificationDAO ndao  =   NewNotificationDAO.getInstance();
        ndao.clearTable();

        CommentObjectDAO commentObjectDAO  =   CommentObjectDAO.getInstance(getContextView());
        commentObjectDAO.clearTable();

        GroupDAO groupDAO  =   GroupDAO.getInstance(getContextView());
        groupDAO.clearTable();

        SnapshotDAO snapshotDAO  =   SnapshotDAO.getInstance();
        snapshotDAO.clearTable();

        SnapshotGeneratedDAO snapshotGeneratedDAO  =   SnapshotGeneratedDAO.getInstance();
        snapshotGeneratedDAO.clearTable();

        OriginsDAO originsDAO   =   OriginsDAO.getInstance();
        originsDAO.clearTable();

        OriginsLogsDAO originsLogsDAO   =   OriginsLogsDAO.getInstance();
        originsLogsDAO.clearTable();

        CockpitDAO cockpitDAO   =   CockpitDAO.getInstance();
        cockpitDAO.clearTable();



        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels only the notification with GcmIntentService.NOTIFICATION_ID; notifications
        // posted under other ids stay.
        notificationManager.cancel(GcmIntentService.NOTIFICATION_ID);

        Setting user    =   sdao.getSettingByKey("user");
        user.setValue("");
        sdao.Update(user);

        Setting pass    =   sdao.getSettingByKey("pass");
        pass.setValue("");
        sdao.Update(pass);


        // The temporary credential keys exist only after a successful validation, so each one is
        // blanked only when present.
        Setting userTemp    =   sdao.getSettingByKey("userTemp");
        if(userTemp!=null){
            userTemp.setValue("");
            sdao.Update(userTemp);
        }


        Setting passTemp    =   sdao.getSettingByKey("passTemp");
        if(passTemp!=null){
            passTemp.setValue("");
            sdao.Update(passTemp);
        }


        Setting nome    =   sdao.getSettingByKey("nome");
        nome.setValue("");
        sdao.Update(nome);

        Setting image   =   sdao.getSettingByKey("image");
        image.setValue("");
        sdao.Update(image);

        // Both counters are written as "0" whether or not they existed, so readers always find a
        // value after a logout.
        Setting countNotifications  =   sdao.getSettingByKey("countNotifications");
        if(countNotifications==null){
            countNotifications  =   new Setting("countNotifications", "0");
            sdao.Save(countNotifications);
        }else{
            countNotifications.setValue("0");
            sdao.Update(countNotifications);
        }

        Setting countNotificationsFlag  =   sdao.getSettingByKey("countNotificationsFlag");
        if(countNotificationsFlag==null){
            countNotificationsFlag  =   new Setting("countNotificationsFlag", "0");
            sdao.Save(countNotificationsFlag);
        }else{
            countNotificationsFlag.setValue("0");
            sdao.Update(countNotificationsFlag);
        }

        // Runs after eTagLocalProject has been blanked; onCreate creates that key again if it is
        // missing.
        sdao.deleteAllContain("eTag");


        // The cache folder is deleted only if it exists; an IOException from deleteFile is printed
        // and the rest of the logout continues.
        File directory  =   new File(pathCache);
        if(directory.exists()){
            try {
                deleteFile(directory);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        removeShortcut(this);
    }

    /**
     * Posts an empty body to the recovery endpoint built from the e-mail. Only HTTP 200 counts as
     * "ok"; any other status or an exception gives "", which shows the e-mail error.
     */
    public class AsyncPasswordRecovery extends AsyncTask<Object, String, String> {
        private String email;

        public AsyncPasswordRecovery(String email){
            this.email  =   email;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... params) {

            try{
                ResponseAPI responseAPI   =   postAPI(apiPasswordRecovery(email),"");
                if(responseAPI.getCode()==HttpURLConnection.HTTP_OK){
                    return "ok";
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(result.equals("ok")){
                Utils.showDialogOK(getContextView(), "Solicitação", "Enviada com sucesso. Um link para recuperar a senha foi enviado para esse e-mail", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                    }
                });
            }else{
                Utils.showDialogError(getContextView(), "E-mail", "Verifique o e-mail informado");
            }
        }
    }


    /**
     * Runs the whole login on a worker thread. It returns "conexao" when the device is offline or
     * the server cannot be reached, "autenticacao" when no e-tag comes back, "sucesso" once the
     * profile, projects and settings are stored, and null on any exception. onPostExecute treats
     * null the same as "conexao".
     */
    private class ValidaUser extends AsyncTask<Object, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            pd      =   new ProgressDialog(getContextView());
            pd.setOwnerActivity(Login.this);
            pd.setMessage(getContextView().getResources().getString(R.string.pleaseWait));
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.show();
        }

        @Override
        protected String doInBackground(Object... params) {
            String email    =   params[0].toString();
            String password =   params[1].toString();

            try {
                // Checks network and server reachability before sending credentials, so a missing
                // connection is reported apart from a wrong password.
                if(!Utils.isOnline(getContextView()) || !Utils.isConnectedToServer(Utils.apiServer(), 4000))
                    return "conexao";

                ResponseAPI responseAPI   =   Utils.getResponseAPILogin(apiAuthentication(email, password), email, password);
                // A response with no e-tag is taken as rejected credentials.
                if(responseAPI.getEtag()==null)
                    return "autenticacao";

               TypeReference<Authenticate> typeReference
                        = new TypeReference<Authenticate>() {};

                ObjectMapper objectMapper    =   ObjectMapperFactory.getInstance();
                Authenticate authenticate   =   objectMapper.readValue(responseAPI.getResponse(), typeReference);


                // The first link in the authentication response is the profile path, which is
                // requested from apiServer with the same credentials.
                String href   =   authenticate.getLinkList().get(0).getHref();
                JSONObject jsonObjectProfile = Utils.requestWebServiceJSONObject(Utils.apiAuthEncond(email, password), Utils.apiServer()+href);

                TypeReference<NewProfile> profileTypeReference
                        = new TypeReference<NewProfile>() {};

                NewProfile newProfile   =   objectMapper.readValue(jsonObjectProfile.toString(), profileTypeReference);
                // The avatar is stored under the profile's external id; that id is later written
                // to the "image" setting for viewLogged to find.
                Bitmap btm      =   Utils.getBitmapFromURL(Utils.apiAuthEncond(email, password), Utils.apiServer()+newProfile.getAvatarLink());
                Utils.saveInDirectoryImage(Utils.pathProfileImage, String.valueOf(newProfile.getId_externo()), btm, getContextView());
                // The profile table is cleared before saving, so only this profile row remains,
                // stored with project id 0 and the puppetMaster flag set.
                newProfile.setId_projeto(0);
                newProfile.setPuppetMaster(true);



                NewProfileDAO newProfileDAO  =   NewProfileDAO.getInstance();
                newProfileDAO.clearTable();
                newProfileDAO.Save(newProfile);

                List<NewProjeto> pList     =   new ArrayList<>();

                List<NewProjeto> projetoList    =   authenticate.getProjetoList();
                int quant   =  projetoList.size();
                int cont    =   0;
                // For each project, reports progress, downloads its icon (or uses the blank
                // drawable when the download returns null), saves the icon under the project's
                // external id and marks the project unsynced. A project whose step throws is
                // logged and left out, and cont counts only the added ones; with 3 projects the
                // first message reads "Projeto 0 de 3".
                for(NewProjeto newProjeto : projetoList){
                    try {
                        publishProgress("Projeto " + cont + " de " + quant);
                        Bitmap b = Utils.getBitmapFromURL(Utils.apiAuthEncond(email, password), Utils.apiServer() + newProjeto.getProjectIcon());
                        if(b==null)
                            b   =   BitmapFactory.decodeResource(getContextView().getResources(), R.drawable.branco);

                        Utils.saveInDirectoryImage(Utils.pathProjetoImage, String.valueOf(newProjeto.getId_externo()), b, getContextView());
                        newProjeto.setSync(false);
                        pList.add(newProjeto);
                        cont++;
                    }catch (Exception e){
                        WriteLog("Erro projeto "+e+" -> "+newProjeto.getId_externo());
                    }
                }

                // The project table is cleared only after every download has been tried, so the
                // old rows stay in place while images load.
                NewProjetoDAO newProjetoDAO =   NewProjetoDAO.getInstance();
                newProjetoDAO.clearTable();

                for (NewProjeto newProjeto : pList ) {
                    newProjetoDAO.Save(newProjeto);
                }

                // When the profile has no default project, String.valueOf gives "null" and the
                // first saved project's external id is used instead.
                String dProject =   String.valueOf(newProfile.getPreferences().getDefaultProjectId());
                if (dProject.equals("null")) {
                    dProject    =   String.valueOf(pList.get(0).getId_externo());
                }

                Setting defaultProject  =   sdao.getSettingByKey("defaultProject");
                if(defaultProject==null){
                    defaultProject  =   new Setting();
                    defaultProject.setKey("defaultProject");
                    defaultProject.setValue(dProject);

                    sdao.Save(defaultProject);
                }else{
                    defaultProject.setValue(dProject);
                    sdao.Update(defaultProject);
                }


                // Read by onPostExecute on the UI thread, which AsyncTask runs after this method
                // returns.
                nProjetos    =   pList.size();

                Setting imageUser   =   sdao.getSettingByKey("image");
                imageUser.setValue(String.valueOf(newProfile.getId_externo()));
                sdao.Update(imageUser);

                Setting nome  =   sdao.getSettingByKey("nome");
                nome.setValue(newProfile.getDisplayName());
                sdao.Update(nome);

                return "sucesso";

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Shows the "Projeto n de m" text published by doInBackground.
            pd.setMessage(values[0]);
        }

        /**
         * On success, the temporary credentials are always saved; with the remember box checked
         * the login is also stored and the logged-in card is shown. The project count then picks
         * favorites, home or a logout. The notification task is started only when at least one
         * project was saved.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try{
                // The dismiss is wrapped so that a dialog whose window is already gone does not
                // stop the result handling.
                pd.dismiss();
            }catch(Exception e){e.printStackTrace();}

            if(result == null || result.equals("conexao")) {
                showDialogError(getContextView(), "Ops", getResources().getString(R.string.errorConnection));
            }else if(result.equals("autenticacao")){
                showDialogError(getContextView(), "Ops", getResources().getString(R.string.userPassIncorrect));
            }else{
                salvaUserTemp();
                if (checkPass.isChecked()) {
                    logado  =   true;
                    salvaUser();
                    viewLogged();
                }


                if (nProjetos == 1) {
                    Login.this.startFavorites(false);
                }else if(nProjetos >1){
                    Login.this.startHome(false);
                }



                if(nProjetos ==0){
                    showDialogError(getContextView(), "Ops", getResources().getString(R.string.userPassIncorrect));
                    cleanUser();
                }else{
                    AuthenticateNotification authenticateNotification   =   new AuthenticateNotification(getContextView(),true,false);
                    authenticateNotification.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }




    /**
     * Deletes the copied database file in the app's files folder; a missing file or a failure does
     * not throw out of this method.
     */
    public void deleteBiDbSql(){
        try {
            File file   =   new File(getFilesDir()+File.separator+ "bidb.sqlite");
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Copies the file at the path given by the pathDb resource into files/bidb.sqlite in 1024-byte
     * chunks, overwriting it on every onCreate. The destination is created empty first, even when
     * the source does not exist. Nothing happens when the files folder is not writable, and any
     * exception is logged.
     */
    public void getDb(){
        String sourceLocation = getResources().getString(R.string.pathDb);
        try{
            String destLocation = "bidb.sqlite";
            File sd = getFilesDir();
            if (sd.canWrite()) {
                File source = new File(sourceLocation);
                File dest = new File(sd + "/" + destLocation);
                if (dest.exists() == false) {
                    dest.createNewFile();
                }
                if (source.exists()) {
                    InputStream src = new FileInputStream(source);
                    OutputStream dst = new FileOutputStream(dest);
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = src.read(buf)) > 0) {
                        dst.write(buf, 0, len);
                    }
                    src.close();
                    dst.close();
                }
            }
        }catch (Exception ex){
            WriteLog(ex.toString());
        }

        System.out.println("GET DB");


    }




    /**
     * Downloads the store page for this package (from storeUrl when that setting is set), reads
     * the text of the software version element and compares it with the installed versionName. It
     * returns "YES" only when the store version is higher; any failure, including a missing
     * element, a timeout or a non-numeric part, gives "NO".
     */
    private class CheckVersion extends AsyncTask<Object, String, String> {
        private SweetAlertDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... params) {
            final String appPackageName = getPackageName();

            try {
                 String   curVersion =   getContextView().getPackageManager().getPackageInfo(appPackageName, 0).versionName;

                Setting storeUrl = sdao.getSettingByKey("storeUrl");
                String newVersion = Jsoup.connect((storeUrl == null ? "https://play.google.com" : storeUrl.getValue()) + "/store/apps/details?id=" + appPackageName + "&hl=pt_BR")
                        .timeout(1000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get()
                        .select("div[itemprop=softwareVersion]")
                        .first()
                        .ownText();




                // For example, an installed "1.2.3" (10203) against a store "1.2.10" (10210)
                // returns "YES".
                if(value(curVersion) < value(newVersion)) {
                    return "YES";
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            return "NO";
        }

        @Override
        protected void onPostExecute(String result) {
            // Sair leaves through onBackPressed. The update button opens the store app URI and
            // falls back to the web page when no activity can handle it; when the device is
            // offline it shows the connection error and also backs out.
            if(result.equals("YES")) {
                SweetAlertDialog.OnSweetClickListener onSweetClickListenerCancel    =   new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        onBackPressed();
                    }
                };

                SweetAlertDialog.OnSweetClickListener onSweetClickListenerOK    =   new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        if(Utils.isOnline(getContextView())) {
                            final String appPackageName = getPackageName();
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }else{
                            showDialogError(getContextView(),  getContextView().getResources().getString(R.string.errorConnection), "");
                            onBackPressed();
                        }

                    }
                };

                Utils.showDialogWarnig(getContextView(), "Atualização", "Uma nova versão do aplicativo está disponível.", "Sair", getResources().getString(R.string.atualizar),
                        onSweetClickListenerCancel, onSweetClickListenerOK, null, null, false, false, false, false);
            }
        }


        // Turns a dotted version string into a number, two decimal digits per component
        private long value(String string) {
            // Splits at the last dot and recurses on the left part, so "1.2.10" becomes
            // value("1.2")*100+10 = (1*100+2)*100+10 = 10210. Long.valueOf throws on a non-numeric
            // part, and doInBackground catches that and returns "NO".
            string = string.trim();
            if(string.contains(".")) {
                final int index = string.lastIndexOf(".");
                return value(string.substring(0, index)) * 100 + value(string.substring(index + 1));
            } else {
                return Long.valueOf(string);
            }
        }
    }




    /**
     * Probes a candidate server by sending a login request with fixed dummy credentials to its
     * authentication endpoint. It returns "ok" unless the device is offline, the server does not
     * answer in the reachability check, or the reply is exactly the authentication-error JSON. Any
     * exception also gives "".
     */
    private class CheckConnection extends AsyncTask<Object, String, String> {
        private SweetAlertDialog pDialog;
        private String http;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A loading dialog stays up until onPostExecute dismisses it.
            pDialog = Utils.showDialogLoading(getContextView(), getContextView().getResources().getString(R.string.pleaseWait), "");
        }

        @Override
        protected String doInBackground(Object... params) {

            try {
                String auth         =   "e:e";
                this.http    =   params[0].toString();
                // The Base64 text is passed as the authorization value for the probe request.
                String strAuth      =   Base64.encodeToString(auth.getBytes(), Base64.DEFAULT);

                JSONObject serviceRes = Utils.requestWebServiceJSONObject(strAuth, this.http+"/api/authentication/login?email=e&password=e");
                // The request has already been sent before this line, so the online check runs
                // after it; a null reply from the probe does not fail the check on its own.
                if (!isOnline(getContextView()) || !Utils.isConnectedToServer(this.http, 5000) || (serviceRes!=null && serviceRes.toString().equals("{\"autenticacao\":\"error\"}"))) {
                    return "";
                }else{
                    return "ok";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {

            try{
                pDialog.dismiss();
            }catch(Exception e){e.printStackTrace();}

            // Picks the endpoint from the saved mode and the radio selection. From cloud to
            // custom, the typed address is used, cloud becomes "1" and the user is wiped. From
            // custom to cloud, the cloud address is used, cloud becomes "0" and the user is wiped.
            // Staying custom with a new address uses it and wipes the user, while the same address
            // keeps the data. Cloud kept as cloud matches no branch and keeps the cloud address
            // without a wipe.
            if(result.equals("ok")){
                Setting listEnd    =   sdao.getSettingByKey("listEnd");
                if(listEnd==null){
                    listEnd   =   new Setting("listEnd","");
                    sdao.Save(listEnd);
                }


                Utils.showDialogOK(getContextView(), "Conexão OK");

                String endServer    =   Utils.apiServerCloud;

                NewNotificationDAO ndao =   NewNotificationDAO.getInstance();

                if(cloud.getValue().equals("0") && checkInbox.isChecked()){
                    endServer   =   editEnderecoAutoComplete.getText().toString();
                    cloud.setValue("1");
                    limpaUser();
                    ndao.clearTable();
                }else if(cloud.getValue().equals("1") && checkCloud.isChecked()){
                    endServer   =   Utils.apiServerCloud;
                    cloud.setValue("0");
                    limpaUser();
                    ndao.clearTable();
                }else if(cloud.getValue().equals("1") && checkInbox.isChecked() && !editEnderecoAutoComplete.getText().toString().equals(serverUrl.getValue())){
                    endServer   =   editEnderecoAutoComplete.getText().toString();
                    limpaUser();
                    ndao.clearTable();
                } else if(cloud.getValue().equals("1") && checkInbox.isChecked() && editEnderecoAutoComplete.getText().toString().equals(serverUrl.getValue())){
                    endServer   =   editEnderecoAutoComplete.getText().toString();
                }


                // Adds the chosen address to listEnd when it is not already listed, in the same
                // way salvaUserTemp does for logins.
                String[] sList  =   listEnd.getValue().split(";");
                if (sList.length > 0) {
                    boolean existe  =   false;
                    for (String s : sList) {
                        if(s.equals(endServer))
                            existe  =   true;
                    }

                    if(existe==false)
                        listEnd.setValue(listEnd.getValue()+";"+endServer);

                }else{
                    listEnd.setValue(endServer);
                }
                sdao.Update(listEnd);

                // Saves the chosen mode and address, then rebuilds the screen with onCreate so the
                // form reflects the logged-out state.
                logado  =   false;

                serverUrl.setValue(endServer);
                sdao.Update(serverUrl);

                sdao.Update(cloud);

                onCreate(null);


            }else{
                // On failure the settings stay unchanged, and OK on the error dialog opens a new
                // about dialog. When the custom option was chosen, the current dialog views are
                // set back to that choice with the typed address so it stays visible.
                Utils.showDialogErrorOk(getContextView(),
                        "Falha na conexão",
                        "",
                        new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                viewAbout();
                            }
                        }, "OK", true);

                boolean cloudChecked   =   false;
                String end  =   "";
                if(checkCloud.isChecked()){
                    cloudChecked   =   true;
                }else{
                    end =   editEnderecoAutoComplete.getText().toString();
                }

                if(cloudChecked==false){
                    checkCloud.setChecked(false);
                    checkInbox.setChecked(true);
                    editEnderecoAutoComplete.setText(end);
                    linearServer.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Default back handling; CheckVersion's dialog calls this to leave the screen when the user
     * declines the update or is offline.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

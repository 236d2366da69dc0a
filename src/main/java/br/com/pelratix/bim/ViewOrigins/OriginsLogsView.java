/*
 * Screen listing the load logs of one origin. onCreate themes the toolbar and loads the profile,
 * then the project and origin whose ids arrive as int extras, and starts OriginsLogTask. The task
 * shows a loading dialog and fetches the origin's logs with a per-origin eTag; on an authenticated
 * response it replaces that origin's stored logs. Whatever the request outcome, onPostExecute
 * fills the list from the local store and closes the dialog, so previously saved logs appear when
 * nothing new was saved.
 */
package br.com.pelratix.bim.ViewOrigins;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import br.com.pelratix.bim.API.ObjectMapperFactory;
import br.com.pelratix.bim.API.origins.Origins;
import br.com.pelratix.bim.API.origins.OriginsDAO;
import br.com.pelratix.bim.API.origins.OriginsLogs;
import br.com.pelratix.bim.API.origins.OriginsLogsDAO;
import br.com.pelratix.bim.API.profile.NewProfile;
import br.com.pelratix.bim.API.profile.NewProfileDAO;
import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.API.projeto.NewProjetoDAO;
import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.R;
import br.com.pelratix.bim.utils.Utils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;

public class OriginsLogsView extends AppCompatActivity {
    private NewProjeto newProjeto;
    private NewProfile newProfile;
    private Origins origins;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logs_view);

        Setting tema = SettingDAO.getInstance().getSettingByKey("tema");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(tema.getValue())));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        NewProfileDAO newProfileDAO = NewProfileDAO.getInstance();
        this.newProfile = newProfileDAO.getProfile();

        Intent i = getIntent();

        // Missing extras default to 0, and those values are passed unchanged to the DAO lookups.
        int projectId = i.getIntExtra("projectId",0);
        int originId = i.getIntExtra("originId",0);

        NewProjetoDAO newProjetoDAO = NewProjetoDAO.getInstance();
        this.newProjeto = newProjetoDAO.getProjetoById(projectId);

        OriginsDAO originsDAO = OriginsDAO.getInstance();
        this.origins = originsDAO.getOriginsById(originId);

        // titleView lives inside the toolbar layout, so it is found from the toolbar.
        TextView titleView = (TextView) toolbar.findViewById(R.id.titleView);
        titleView.setText(this.origins.getCaption() + " - Logs");

        OriginsLogTask originsLogTask = new OriginsLogTask(this);
        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // queuing behind them on the default serial executor.
        originsLogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * Atualiza os logs da origens
     */
    public class OriginsLogTask extends AsyncTask<Object, String, String> {
        /**
         * Inner, non-static task: it reads the enclosing activity's origins, profile and project
         * and calls its findViewById, so it must start only after onCreate has set those fields.
         */
        private SweetAlertDialog sweetAlertDialog;
        private Context context;
        private final ObjectMapper objectMapper;

        public OriginsLogTask(Context context) {
            this.context = context;
            this.objectMapper = ObjectMapperFactory.getInstance();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Dialog creation is guarded; if it throws, sweetAlertDialog stays null and the
            // dismiss in onPostExecute is guarded as well.
            try {
                sweetAlertDialog = Utils.showDialogLoading(context,"Por favor aguarde.","");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Object... params) {
            try {
                /*
                 * Recupera as configurações de etag
                 */
                SettingDAO settingDAO = SettingDAO.getInstance();
                // The key is per origin, e.g. origin id 7 gives eTagOriginsLog7, so each origin's
                // logs carry their own eTag.
                Setting eTag = settingDAO.getSettingByKey("eTagOriginsLog" + origins.getId_externo());
                if (eTag == null) {
                    eTag = new Setting("eTagOriginsLog" + origins.getId_externo(),"");
                    settingDAO.Save(eTag);
                }
                /*
                 * Requisição do webservice
                 */
                JSONArray ret = Utils.requestWebServiceJSONArrayEtag(
                        Utils.apiAuthEncond(),
                        Utils.apiOriginsLogs(origins.getId_externo()), eTag,
                        settingDAO);
                // The array's last element carries an authenticate status; logs are replaced only
                // when the array is non-empty and that status equals 200.
                if (ret != null && ret.length() > 0 && ret.getJSONObject(ret.length() - 1).getInt("authenticate") == HttpURLConnection.HTTP_OK) {
                    /*
                     * Convete o json na classe OriginsLogs
                     */
                    TypeReference<List<OriginsLogs>> typeRef = new TypeReference<List<OriginsLogs>>() {};
                    // The whole array, status element included, is read as OriginsLogs entries;
                    // the trailing one is dropped below before saving.
                    List<OriginsLogs> originsLogsList = this.objectMapper.readValue(ret.toString(), typeRef);


                    OriginsLogsDAO originsLogsDAO = OriginsLogsDAO.getInstance();
                    // Clearing is scoped to this origin, so stored logs of other origins stay
                    // untouched.
                    originsLogsDAO.clearTableByIdOrigins(origins.getId_externo());

                    originsLogsList.remove(originsLogsList.size()-1);

                    for (OriginsLogs originsLogs : originsLogsList) {
                        // Each entry is tagged with the origin id, which getOriginsLogsByIdOrigins
                        // uses to read them back in onPostExecute.
                        originsLogs.setId_origins(origins.getId_externo());
                        originsLogsDAO.Save(originsLogs);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            OriginsLogsDAO originsLogsDAO = OriginsLogsDAO.getInstance();
            // Reads from the local store, not the response, so this runs the same way after a
            // failed request and shows the logs saved earlier.
            List<OriginsLogs> originsLogsList = originsLogsDAO.getOriginsLogsByIdOrigins(origins.getId_externo());

            ListView listView = (ListView) findViewById(R.id.listView);
            listView.setAdapter(new OriginsLogsAdapter(context,originsLogsList,newProfile,newProjeto));

            try {
                sweetAlertDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

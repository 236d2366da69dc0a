/*
 * Lists the origins of a project in a grid, refreshing them from the API before showing them.
 * onCreate tints the toolbar from the theme setting, loads the project given by the projectId
 * extra and starts OriginsTask. The task shows a loading dialog, fetches the project's origins
 * with an eTag kept in SettingDAO, and on an authenticated reply replaces the stored origins of
 * that project. Whatever the fetch outcome, onPostExecute reads the origins back from OriginsDAO
 * for the grid, so stored data is shown when the request fails or changes nothing.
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
import android.widget.GridView;

import br.com.pelratix.bim.API.ObjectMapperFactory;
import br.com.pelratix.bim.API.origins.Origins;
import br.com.pelratix.bim.API.origins.OriginsDAO;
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

public class OriginsView extends AppCompatActivity {

    /**
     * Set in onCreate before the task starts, and read by the task both in the background and on
     * the UI thread.
     */
    private NewProjeto newProjeto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_ambient);
        SettingDAO settingDAO = SettingDAO.getInstance();
        Setting tema = settingDAO.getSettingByKey("tema");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(tema.getValue())));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Intent intent = getIntent();
        int id_projeto = intent.getIntExtra("projectId", 0);

        NewProjetoDAO newProjetoDAO = NewProjetoDAO.getInstance();
        newProjeto = newProjetoDAO.getProjetoById(id_projeto);

        OriginsTask originsTask = new OriginsTask(this);
        // executeOnExecutor runs the fetch off the UI thread without queuing behind other tasks on
        // the serial default executor.
        originsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }




    public class OriginsTask extends AsyncTask<Object, String, String> {

        private Context context;
        private final ObjectMapper objectMapper;
        private SweetAlertDialog sweetAlertDialog;
        public OriginsTask(Context context) {
            this.context = context;
            this.objectMapper = ObjectMapperFactory.getInstance();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                sweetAlertDialog = Utils.showDialogLoading(context, "Por favor aguarde.", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(Object... params) {

            try {
                
                SettingDAO settingDAO = SettingDAO.getInstance();
                // The eTag is stored per project under a key ending in its external id; for
                // example, id 7 gives "eTagProjetoOrigins7".
                Setting eTag = settingDAO.getSettingByKey("eTagProjetoOrigins"+newProjeto.getId_externo());
                // A missing entry is created empty and saved first, so the request helper always
                // gets a Setting it can read and update through settingDAO.
                if (eTag == null) {
                    eTag = new Setting("eTagProjetoOrigins"+newProjeto.getId_externo(), "");
                    settingDAO.Save(eTag);
                }
                
                JSONArray jsonArray = Utils.requestWebServiceJSONArrayEtag(Utils.apiAuthEncond(), Utils.apiOrigins(newProjeto.getId_externo()), eTag, settingDAO);
                // The reply is used only if it is non-empty and its last element, a control
                // object, reports authenticate 200; otherwise the stored origins stay as they
                // were.
                if (jsonArray != null && jsonArray.length() > 0 &&
                        jsonArray.getJSONObject(jsonArray.length() - 1).getInt("authenticate") == HttpURLConnection.HTTP_OK) {
                    TypeReference<List<Origins>> typeReference = new TypeReference<List<Origins>>() { };
                    // The whole array is parsed, control element included, so the list holds one
                    // entry too many until the removal below.
                    List<Origins> originsList = objectMapper.readValue(jsonArray.toString(), typeReference );

                    OriginsDAO originsDAO = OriginsDAO.getInstance();
                    // Clearing first turns the save into a replacement, so origins the server no
                    // longer returns for this project are dropped.
                    originsDAO.clearTableByIdProjeto(newProjeto.getId_externo());
                    originsList.remove(originsList.size() - 1); //Remove ultimo objeto do array json, elemento sobressalente de controle de autenticação.
                    for (Origins origins : originsList) {
                        // Tagging each origin with the project's external id is what lets
                        // getOriginsByIdProjeto find it in onPostExecute.
                        origins.setId_projeto(newProjeto.getId_externo());
                        originsDAO.Save(origins);
                    }
                }

            } catch (Exception e) {
                // Any failure, parsing included, is only logged; the task still returns "" and the
                // grid is filled from whatever is stored.
                e.printStackTrace();
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            OriginsDAO originsDAO = OriginsDAO.getInstance();
            // Runs on the UI thread after doInBackground has finished, so it sees every row saved
            // there.
            List<Origins> originsList = originsDAO.getOriginsByIdProjeto(newProjeto.getId_externo());
            GridView gridView = (GridView) findViewById(R.id.gridView1);
            gridView.setAdapter(new OriginsAdapter(context, originsList, newProjeto));

            try {
                // Dismissed only after the grid is set, so the loading dialog covers the data
                // swap; a null dialog from a failed onPreExecute is only logged.
                sweetAlertDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}

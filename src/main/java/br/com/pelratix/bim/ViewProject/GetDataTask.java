/*
 * Refreshes the project list in the background: it signs in with the email and password kept in
 * settings, merges each project the server returns into the local project store, fetches each
 * project's icon, and then rereads the whole store. The result string picks the dialog shown in
 * onPostExecute, and the grid is rebuilt from projetoList in every outcome. "sucesso" confirms the
 * refresh, "autenticacao" reports a bad login, and null (from any exception) reports a connection
 * error. The context given must be an Activity, because onPostExecute casts it for the adapter.
 */
package br.com.pelratix.bim.ViewProject;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.GridView;

import br.com.pelratix.bim.API.ObjectMapperFactory;
import br.com.pelratix.bim.API.authenticate.Authenticate;
import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.API.projeto.NewProjetoDAO;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.R;
import br.com.pelratix.bim.utils.Crypt;
import br.com.pelratix.bim.utils.Utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetDataTask extends AsyncTask<Object, String, String> {

    /**
     * Starts empty and is replaced first by the server's list, then by the full stored list;
     * onPostExecute reads it on the UI thread once the task ends.
     */
    private List<NewProjeto> projetoList = new ArrayList<>();
    private Context context;
    private Crypt crypt;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private GridView gridViewProject;

    public GetDataTask(Context context, Crypt crypt, SwipeRefreshLayout mSwipeRefreshLayout, GridView gridViewProject) {
        this.context = context;
        this.crypt = crypt;
        this.mSwipeRefreshLayout = mSwipeRefreshLayout;
        this.gridViewProject = gridViewProject;
    }

    @Override
    protected String doInBackground(Object... params) {

        SettingDAO sdao = SettingDAO.getInstance();
        String email = sdao.getSettingByKey("userTemp").getValue();
        String password = "";

        try {

            // If decryption throws, the failure is only logged and sign-in is still tried with an
            // empty password.
            password = crypt.decrypt(sdao.getSettingByKey("passTemp").getValue());

        } catch (Exception e) {
            Utils.WriteLog(e.toString());
        }

        try {

            JSONObject jsonObjectAuthenticate = Utils.requestWebServiceJSONObject(Utils.apiAuthEncond(email, password), Utils.apiAuthentication(email, password));

            // A null response is treated as rejected credentials, not as a network error.
            if (jsonObjectAuthenticate == null) {
                return "autenticacao";
            }

            TypeReference<Authenticate> typeReference = new TypeReference<Authenticate>() {
            };
            ObjectMapper objectMapper = ObjectMapperFactory.getInstance();
            Authenticate authenticate = objectMapper.readValue(jsonObjectAuthenticate.toString(), typeReference);

            projetoList = authenticate.getProjetoList();

            NewProjetoDAO newProjetoDAO = NewProjetoDAO.getInstance();
            NewProjeto newProjetoDb;

            for (NewProjeto newProjeto : projetoList) {

                // Local and server records are matched by id_externo.
                newProjetoDb = newProjetoDAO.getProjetoById(newProjeto.getId_externo());

                if (newProjetoDb == null) {

                    newProjetoDAO.Save(newProjeto);

                } else {

                    // Fields kept only on the device are copied from the stored record, so the
                    // server copy does not lose them when it replaces that record.
                    newProjeto.setChildList(newProjetoDb.getChildList());
                    newProjeto.setFavoritoList(newProjetoDb.getFavoritoList());
                    newProjeto.setWithoutCockpit(newProjetoDb.isWithoutCockpit());
                    newProjeto.setOnlyCockpit(newProjetoDb.isOnlyCockpit());
                    newProjeto.setSync(newProjetoDb.isSync());

                    // Permission is recomputed only for projects already stored: 1 for an
                    // administrator role, otherwise 0. New projects are saved just as parsed.
                    if (newProjeto.getUserRole().isAdministrator()) {
                        newProjeto.setPermission(1);
                    } else {
                        newProjeto.setPermission(0);
                    }

                    // Deleting and then saving replaces the stored record with the merged one.
                    newProjetoDAO.Delete(newProjetoDb);
                    newProjetoDAO.Save(newProjeto);

                }

                Utils.downloadProjectIconAPI(Utils.apiProjectIcon(newProjeto.getProjectIcon()), newProjeto, context);
            }

            // Reloading from the store means the grid shows every stored project, including any
            // the server no longer returned.
            projetoList = newProjetoDAO.getProjetosDesc();

        } catch (Exception e) {
            Utils.WriteLog(e.toString());
            return null;
        }
        return "sucesso";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The swipe spinner stops before any dialog appears.
        mSwipeRefreshLayout.setRefreshing(false);
        gridViewProject.setAdapter(new ProjectAdapter((Activity) context, projetoList));
        if ("sucesso".equals(result)) {
            Utils.showDialogOK(context,context.getResources().getString(R.string.refresh_project));
        } else {
            Utils.showDialogError(context, "Ops", context.getResources().getString("autenticacao".equals(result) ? R.string.userPassIncorrect : R.string.errorConnection));
        }
    }
}

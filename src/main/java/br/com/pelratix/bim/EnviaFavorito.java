/*
 * Adds or removes a favorite path for a user within a project. It uses a DELETE request when
 * metodo is exactly "DELETE" and a POST otherwise. Unless op is 1, it afterwards starts
 * AuthenticateEtagGetData with the stored local project eTag to refresh project data. status is
 * true from construction until onPostExecute.
 */
package br.com.pelratix.bim;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.utils.Crypt;
import br.com.pelratix.bim.utils.Utils;

import java.net.URLEncoder;

public class EnviaFavorito extends AsyncTask<Object, String, String> {
	private Context context;
	private int userId,id_projeto;
	private String path, metodo;
	private SettingDAO sdao;
	public boolean status;
	private int op;

	public EnviaFavorito(Context context, int userId, String path, String metodo, int id_projeto, int op) {
		this.context = context;
		this.userId = userId;
		this.path = path;
		this.metodo = metodo;
		this.id_projeto = id_projeto; 
		this.sdao = SettingDAO.getInstance();
		this.op = op;
		status = true;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
	}
	

	@Override
	protected String doInBackground(Object... params) {
		// No connectivity check is made. Settings and credentials are read directly, and a decrypt
		// failure leaves an empty password.
		String http = sdao.getSettingByKey("serverUrl").getValue();
		String user = sdao.getSettingByKey("userTemp").getValue();
		Crypt crypt = new Crypt();
		String pass = "";
		try {
			pass = crypt.decrypt(sdao.getSettingByKey("passTemp").getValue());
		} catch (Exception e) {
			Utils.WriteLog(e.toString());
		}
		String auth = user + ":" + pass;
		String strAuth = Base64.encodeToString(auth.getBytes(), Base64.DEFAULT);
		String request = http + "/api/users/"+userId+"/favorites";
		String pathEncoded = path;
		try{
			// If encoding throws, the raw path is sent.
			pathEncoded = URLEncoder.encode(path,
					"UTF-8");
				} catch (Exception e) {

				}
		// The parameter string starts with "?". Path "a b" in project 7 gives
		// "?path=a+b&projectId=7". The same string goes to both the delete and the post helper.
		String urlParameters = "?path=" + pathEncoded + "&projectId=" + id_projeto;
		String send;
		if(this.metodo.equals("DELETE")){
			send = Utils.deletePost(strAuth, request, urlParameters);
		} else {
			send = Utils.sendPost(strAuth, request, urlParameters, false);
		}
		return send;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The refresh runs whatever the request result was.
		if(op != 1){
			Setting eTagLocal = sdao.getSettingByKey("eTagLocalProject");
			AuthenticateEtagGetData authenticateTask = new AuthenticateEtagGetData(context, id_projeto, eTagLocal);
			authenticateTask.executeOnExecutor(THREAD_POOL_EXECUTOR);
		}
		status = false;
	}
	public boolean status() {
		return status;
	}

}

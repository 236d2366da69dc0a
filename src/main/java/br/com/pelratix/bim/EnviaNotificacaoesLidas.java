/*
 * Marks notifications as read on the server, either every notification of a user or a single one
 * by external id. It then mirrors the change in the local database and the launcher badge. It
 * opens its own HttpURLConnection with POST and counts only HTTP 200 as success. A loading dialog
 * is visible only in the mark-all mode. status is volatile and stays true until onPostExecute.
 */
package br.com.pelratix.bim;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import br.com.pelratix.bim.API.notification.NewNotificationDAO;
import br.com.pelratix.bim.API.profile.NewProfile;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.utils.Crypt;
import br.com.pelratix.bim.utils.Utils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import me.leolin.shortcutbadger.ShortcutBadger;

public class EnviaNotificacaoesLidas extends AsyncTask<Object, String, String> {
	private NewProfile newProfile;
	private Context context;
	/**
	 * volatile so that a thread polling status() sees the change made on the main thread.
	 */
	public volatile boolean status;
	private boolean todas; // todas ou uma
	private int id_externo_notificacao;
	private SweetAlertDialog sweetAlertDialog;
	private SettingDAO sdao;
	private NewNotificationDAO ndao;

	public EnviaNotificacaoesLidas(Context context, NewProfile newProfile, boolean todas, int id_externo_notificacao) {
		this.context = context;
		this.sdao = SettingDAO.getInstance();
		this.newProfile = newProfile;
		this.status = true;
		this.todas = todas;
		this.id_externo_notificacao = id_externo_notificacao;
		ndao = NewNotificationDAO.getInstance();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			sweetAlertDialog = Utils.showDialogLoading(context, "Sincronizando notificações", "");
			if(!todas){
				// The dialog is still created for a single notification, so onPostExecute can
				// dismiss it the same way in both modes.
				sweetAlertDialog.hide();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String doInBackground(Object... params) {
		String task = null;
		
		String http = sdao.getSettingByKey("serverUrl").getValue();
		if (!Utils.isOnline(this.context)) {
			task = null;
		} else {
			Crypt crypt = new Crypt();
			String user = sdao.getSettingByKey("userTemp").getValue();
			String pass = "";
			try {
				pass = crypt.decrypt(sdao.getSettingByKey("passTemp").getValue());
			} catch (Exception e) {
				Utils.WriteLog(e.toString());
			}
			String auth = user + ":" + pass;
			// NO_WRAP keeps the encoded credentials on one line, as the Authorization header value
			// requires.
			String strAuth = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
			String request;
			if (todas) {
				request = http + "/api/users/" + newProfile.getId_externo() + "/notifications/mark-all-as-read";
			} else {
				request = http + "/api/notifications/" + id_externo_notificacao + "/mark-as-read";
			}
			
			try {
				URL urlToRequest = new URL(request);
				HttpURLConnection urlConnection = (HttpURLConnection) urlToRequest.openConnection();
				// 15-second connect and read timeouts. Any exception here becomes a null result.
				urlConnection.setConnectTimeout(15000);
				urlConnection.setReadTimeout(15000);
				urlConnection.setRequestProperty ("Authorization", "Basic " + strAuth);
				urlConnection.setRequestMethod("POST");
				int statusCode = urlConnection.getResponseCode();
				urlConnection.getResponseMessage();
				if (statusCode == HttpURLConnection.HTTP_OK) {
					task = "ok";
				} else {
					Utils.WriteLog("Error on connect to: " + request +"\nCode: "+statusCode);
					task = null;
				}
			} catch (Exception ex) {
				task = null;
			}

		}
		return task;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			sweetAlertDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		status = false; 
		if(result == null){
			// A failed mark-all shows no error. Only a failed single mark shows the connection
			// error.
			if(!todas){
				Utils.showDialogError(context,context.getResources().getString(R.string.errorConnection), "");
			}
		}else{
			if (todas) {
				//Marca todas notificações no BD local como lidas
				ndao.marcarTodasLidas(newProfile.getId_externo());
				Utils.showDialogOK(context, "Notificações lidas!");
				//remove count
				ShortcutBadger.with(context).remove();
			} else {
				//Marca uma notificação no BD local como lida
				ndao.marcarLida(id_externo_notificacao);
				 NewNotificationDAO newNotificationDAO  = NewNotificationDAO.getInstance();
				//Atualiza o contador de não lidas no icone do app
				ShortcutBadger.with(context).count(newNotificationDAO.getNotificacaoCountNaoLida());
			}
		}
	}
	

	public boolean status() {
		return status;
	}

}

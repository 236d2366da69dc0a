/*
 * Sends a comment, with its mentioned members, to the server, or deletes a comment by external id.
 * The constructor used picks the mode through the post flag. Credentials come from stored
 * settings, with the password decrypted, and go out as Basic auth. A null result opens a retry
 * dialog, which builds a new task with the same arguments. onPostExecute always casts the context
 * to ViewComments and reloads the comments, so the context must be a ViewComments.
 */
package br.com.pelratix.bim;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.DAO.CommentObjectDAO;
import br.com.pelratix.bim.model.Profile;
import br.com.pelratix.bim.utils.Crypt;
import br.com.pelratix.bim.utils.Utils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.net.URLEncoder;
import java.util.ArrayList;

public class EnviaComentario extends AsyncTask<Object, String, String> {
	private String comment, path, userEmail;
	private boolean post;
	private int id_externo;
	private Context context;
	private ArrayList<Profile> membersList;
	/**
	 * The posting constructor sets this true and onPostExecute sets it false. The delete
	 * constructor leaves it false from the start.
	 */
	private boolean status;

	public EnviaComentario(Context context, String comment, String path, String userEmail, ArrayList<Profile> membersList) {
		this.context = context;
		this.comment = comment;
		this.path = path;
		this.userEmail = userEmail;
		this.membersList = membersList;
		this.status = true;
		this.post = true;
	}

	public EnviaComentario(Context context, int id_externo) {
		this.context = context;
		this.post = false;
		this.id_externo = id_externo;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected String doInBackground(Object... params) {
		String task = null;
		SettingDAO sdao = SettingDAO.getInstance();
		// The server URL is read before the online check. An offline device returns null, which
		// triggers the retry dialog.
		String http = sdao.getSettingByKey("serverUrl").getValue();
		if (!Utils.isOnline(this.context)) {
			task = null;
		} else {
			Crypt crypt = new Crypt();
			String user = sdao.getSettingByKey("userTemp").getValue();
			String pass = "";
			try {
				// If decryption fails, pass stays empty and the credentials become "user:".
				pass = crypt.decrypt(sdao.getSettingByKey("passTemp").getValue());
			} catch (Exception e) {
				Utils.WriteLog(e.toString());
			}
			String auth = user + ":" + pass;
			String strAuth = Base64.encodeToString(auth.getBytes(), Base64.DEFAULT);
			if (post) {
				String members = "";
				ArrayList<String> lMembers = new ArrayList<String>();
				for (Profile p : membersList) {
					lMembers.add(p.getEmail());
				}
				if (lMembers.size() > 0) {
					try {
						// Member emails are joined with List.toString and then URL-encoded:
						// ["a","b"] becomes "[a, b]", sent as %5Ba%2C+b%5D. An empty list leaves
						// members empty.
						members = URLEncoder.encode(lMembers.toString(), "UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				String urlParameters;
				try {
					// userEmail is appended without encoding. The catch branch, reached only if
					// encoding throws, sends raw values and uses the key "members".
					urlParameters = "comment=" + URLEncoder.encode(comment, "UTF-8") + "&path=" + URLEncoder.encode(path, "UTF-8")
							+ "&userEmail=" + userEmail + "&members[]=" + members;
				} catch (Exception e) {
					urlParameters = "comment=" + comment + "&path=" + path + "&userEmail=" + userEmail + "&members=" + members;
				}
				String request = http + "/api/note/comment?";
				task = Utils.sendPost(strAuth, request, urlParameters, false);
			} else {
				String request = http + "/api/note/" + id_externo;
				task = Utils.deletePost(strAuth, request, "");
			}
		}
		return task;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		status = false;
		// Null covers both offline and a failed request. The reload below still runs afterwards.
		if (result == null) {
			showDialogProjectNewTry();
		}
		if (!post) {
			// The local comment row is deleted only after the server delete returns a non-null
			// result.
			if (result != null) {
				CommentObjectDAO cdao = CommentObjectDAO.getInstance(this.context);
				cdao.deleteByIdExterno(id_externo);
			}
		}
		ViewComments vc = (ViewComments) context;
		vc.loadComments();
	}

	public void showDialogProjectNewTry() { // chama dialog de tentar
												// enviar o comentário novamente
		cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener sweetClickListenerCancel = new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				sweetAlertDialog.dismissWithAnimation();
			}
		};
		cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener sweetClickListenerOk = new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				EnviaComentario enviaComentario;
				// A new task is built because an AsyncTask instance can execute only once.
				if (post) {
					enviaComentario = new EnviaComentario(context, comment, path, userEmail, membersList);
				} else {
					enviaComentario = new EnviaComentario(context, id_externo);
				}
				enviaComentario.execute();
				sweetAlertDialog.dismiss();
			}
		};
		Utils.showDialogWarnig(context, "Comentário", context.getResources().getString(R.string.errorConnection), "Voltar",
				"Tentar Novamente", sweetClickListenerCancel, sweetClickListenerOk, null, null, false, false, false, false);
	}

	public boolean status() {
		return status;
	}

}

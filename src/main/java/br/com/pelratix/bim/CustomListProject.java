/*
 * Binds project entries to rows that show a name, the last-access date, a thumbnail and an action
 * button. For a project available on mobile, the button opens the favorites screen. Otherwise it
 * posts an access request in the background and reports the outcome in a dialog. Row width and
 * thumbnail height are recomputed from the screen size on every bind. Thumbnails are decoded from
 * disk on a cache miss and kept in ProjectSelection's memory cache, keyed by file path.
 */
package br.com.pelratix.bim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.pelratix.bim.API.profile.NewProfile;
import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.ViewFavorite.ViewFavorite;
import br.com.pelratix.bim.utils.Utils;
import br.com.pelratix.bim.view.ProjectSelection;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class CustomListProject extends ArrayAdapter<NewProjeto> implements View.OnClickListener {
	private final Activity context;
	private List<NewProjeto> listProjetos;
	/**
	 * Requesting profile. Its id_externo is sent as userId in access requests.
	 */
	private NewProfile profile;

	static class ViewHolder {

		ImageView iProject;
		TextView nProject;
		TextView tData;
		Button btnProject;
		LinearLayout linearItemProject;
	}

	public CustomListProject(Activity context, List<NewProjeto> listProjetos, NewProfile profile) {
		super(context, R.layout.list_item_project, listProjetos);
		this.context = context;
		this.profile = profile;
		this.listProjetos = listProjetos;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();

		ViewHolder holder = null;// optimize listview
		
		if (rowView == null) { // optimize listview
			rowView = inflater.inflate(R.layout.list_item_project, null);
			holder = new ViewHolder();
			// Get Components
			holder.iProject = (ImageView) rowView.findViewById(R.id.imageProject);
			holder.linearItemProject = (LinearLayout) rowView.findViewById(R.id.linearItemProject);
			holder.nProject = (TextView) rowView.findViewById(R.id.nomeProject);
			holder.tData = (TextView) rowView.findViewById(R.id.textData);
			holder.btnProject = (Button) rowView.findViewById(R.id.btnProject);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag(); // optimize listview
		}
		
		// Screen size and rotation are read on every bind because the row dimensions depend on the
		// current orientation.
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		
		final NewProjeto projeto = listProjetos.get(position);
		holder.nProject.setText(projeto.getDisplayName());
		try{
		// lastActivity is treated as epoch milliseconds and formatted as a medium date in the
		// device locale, after the lastAccess prefix. On failure the error is only logged, so a
		// recycled row keeps its previous date text.
		Date resultdate = new Date(projeto.getLastActivity());
		DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM, context.getResources().getConfiguration().locale);
		holder.tData.setText(context.getResources().getString(R.string.lastAccess)  + dateFormatter.format(resultdate));
		}catch(Exception e){
			Utils.WriteLog(e.toString());
		}
		holder.btnProject.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		// getDimension returns the resource value already converted to pixels.
		holder.btnProject.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.btnAcessarProjectH); // altura
		// do
		// botao
		holder.nProject.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		holder.tData.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		if (projeto.isAvailableOnMobile()) {
			holder.btnProject.setText(context.getResources().getString(R.string.access));
			holder.btnProject.setBackgroundResource(R.drawable.btn_layout_solicitar);
			// A fresh listener is set on every bind, replacing the one a recycled row held for its
			// previous project. The final projeto is captured for the click.
			holder.btnProject.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startWorkScreen(projeto);
				}
			});
		} else {
			holder.btnProject.setText(context.getResources().getString(R.string.request));
			holder.btnProject.setBackgroundResource(R.drawable.btn_layout);
			holder.btnProject.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					EnviaEmailSolicitacao envia = new EnviaEmailSolicitacao(projeto, profile);
					envia.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
				}
			});

			// For unavailable projects this overwrites the date text set above.
			holder.tData.setText(context.getResources().getString(R.string.requestAdmin)); 

		}

		// The width is half the screen width in both orientations. The thumbnail height is 6% of
		// the width in landscape and 6% of the height in portrait. For a 1080x1920 portrait
		// screen: width 540, height 1920*6/100 = 115 after integer division.
		if (display.getRotation() == Surface.ROTATION_90 || display.getRotation() == Surface.ROTATION_270) {
			holder.linearItemProject.getLayoutParams().width = ((size.x * 50) / 100);
			holder.iProject.getLayoutParams().height = ((size.x * 6) / 100);
		} else {
			holder.linearItemProject.getLayoutParams().width = ((size.x * 50) / 100);
			holder.iProject.getLayoutParams().height = ((size.y * 6) / 100);
		}

		try {
			File file = new File(Utils.pathProjetoImage + File.separator + projeto.getId_externo());
			// On a miss, the file is decoded, stored in the cache, and read back. Any exception
			// from decoding or caching is printed, and the image view is left unchanged.
			Bitmap b = ProjectSelection.getBitmapFromMemCache(file.getAbsolutePath());
			if (b == null) {
				ProjectSelection.addBitmapToMemoryCache(file.getAbsolutePath(), BitmapFactory.decodeFile(file.getAbsolutePath()));
				b = ProjectSelection.getBitmapFromMemCache(file.getAbsolutePath());
			}
			holder.iProject.setImageBitmap(b);
		} catch (Exception e) {
			e.printStackTrace();

		}

		return rowView;
	}

	/**
	 * Opens ViewFavorite with the project's external id as "id_projeto", then finishes the hosting
	 * activity, so it leaves the back stack.
	 */
	public void startWorkScreen(NewProjeto projeto) {
		Intent i = new Intent(context, ViewFavorite.class);
		i.putExtra("id_projeto", projeto.getId_externo());
		context.startActivity(i);
		context.finish();
	}

	@Override
	public void onClick(View arg0) {

	}
	
	/**
	 * Posts the access request off the main thread. The dialogs in onPostExecute run back on the
	 * main thread with the adapter's activity.
	 */
	private class EnviaEmailSolicitacao extends AsyncTask<Object, String, String> {
		private NewProjeto newProjeto;
		private NewProfile newProfile;

		public EnviaEmailSolicitacao(NewProjeto newProjeto, NewProfile newProfile) {
			this.newProjeto = newProjeto;
			this.newProfile = newProfile;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Object... params) {
			// The body is the single form field userId. The target URL is built by
			// Utils.apiRequestMobileAccess from the project.
			String urlParameters = "userId=" + newProfile.getId_externo();
			return Utils.sendPost(Utils.apiAuthEncond(),Utils.apiRequestMobileAccess(newProjeto), urlParameters, false);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result shows an error. Only the exact reply "sucesso" shows a confirmation,
			// and any other reply shows nothing.
			if (result == null) {
				Utils.showDialogError(context, "Erro ao enviar solicitação!", "");
			} else {
				if (result.equals("sucesso")) {
					Utils.showDialogOK(context, "Solicitação enviada!");
				}

			}

		}
	}
}

/*
 * Shows a stored map's points as Google Maps markers and lets the user switch the map type or
 * narrow the points with server-side filters. onCreate reads the map path and project id from the
 * Intent, loads the map record and its query parameters, and requests the map asynchronously;
 * onMapReady stores the GoogleMap in a static field and start() draws every point of the map. The
 * static fields googleMap, maps, mapsPointsDAO and context are shared by the static drawing
 * methods and the marker callbacks, so onCreate and onMapReady must both run before any of them.
 * Tapping a marker flies the camera to it and then opens the point's HTML content in a WebView
 * dialog. The filter dialog builds "&filter=name=key" pairs, and SyncMapsFiltro fetches the
 * matching markers from the server, or falls back to the stored result, and redraws only those
 * points.
 */
package br.com.pelratix.bim;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.API.projeto.NewProjetoDAO;
import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.DAO.MapsDAO;
import br.com.pelratix.bim.DAO.MapsFiltersDAO;
import br.com.pelratix.bim.DAO.MapsPointsDAO;
import br.com.pelratix.bim.DAO.MapsPointsFiltersDAO;
import br.com.pelratix.bim.DAO.MapsQueryParamsDAO;
import br.com.pelratix.bim.model.Maps;
import br.com.pelratix.bim.model.MapsFilters;
import br.com.pelratix.bim.model.MapsPoints;
import br.com.pelratix.bim.model.MapsPointsFilters;
import br.com.pelratix.bim.model.MapsQueryParams;
import br.com.pelratix.bim.utils.Crypt;
import br.com.pelratix.bim.utils.Utils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapsView extends AppCompatActivity implements OnMapReadyCallback {

	/**
	 * Static so that start(), showMapsPoints(), animateCameraTo() and showAlertMarket() can reach
	 * these without an instance; each onCreate or onMapReady overwrites them with the most recent
	 * activity's values.
	 */
	private static GoogleMap googleMap;
	private static Maps maps;
	private static MapsPointsDAO mapsPointsDAO;
	private static Context context;
	/**
	 * Filled by SyncMapsFiltro.doInBackground and drawn by its onPostExecute; replaced with a new
	 * list on each run that gets past the password check.
	 */
	private List<MapsPoints> mapsPointsFiltro;
	private NewProjeto projeto;

	private String path;

	/**
	 * One entry per filter spinner in showMenuFilter; index d of this list must match spinner d
	 * when the filter string is built.
	 */
	private List<MapsQueryParams> listQueryParams;

	/**
	 * Spinner positions remembered per query parameter so reopening the filter dialog restores the
	 * last choice; starts as all zeros and is rebuilt on each Filtrar.
	 */
	private List<Integer> listSelectedSpinner;

	private MapsQueryParamsDAO mapsQueryParamsDAO;
	private MapsFiltersDAO mapsFiltersDAO;
	private SettingDAO sdao;

	/**
	 * Used only to decrypt the stored temporary password before authenticating the filter request.
	 */
	private Crypt crypt;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maps);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		context = this;

		// Obtendo map
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);

		sdao = SettingDAO.getInstance();

		crypt = new Crypt();

		// Obtendo parametros
		Intent intent = getIntent();
		// The path is the key for the map record, its query parameters, its filters and its
		// points.
		path = intent.getStringExtra("path");
		String id_projeto = intent.getStringExtra("id_projeto");
		NewProjetoDAO projetoDAO = NewProjetoDAO.getInstance();
		// Integer.parseInt throws NumberFormatException when the extra is absent (null) or not
		// numeric.
		projeto = projetoDAO.getProjetoById(Integer.parseInt(id_projeto));

		MapsDAO mdao = MapsDAO.getInstance(this);
		mapsPointsDAO = MapsPointsDAO.getInstance(this);

		maps = mdao.getMapsByPath(path);

		mapsQueryParamsDAO = MapsQueryParamsDAO.getInstance(getContextView());
		mapsFiltersDAO = MapsFiltersDAO.getInstance(getContextView());
		listQueryParams = mapsQueryParamsDAO.getQueryParamsByPath(path);
		listSelectedSpinner = new ArrayList<Integer>();
		// One zero per parameter, so showMenuFilter's listSelectedSpinner.get(c) has an entry for
		// every spinner it creates.
		for (MapsQueryParams param : listQueryParams) {
			listSelectedSpinner.add(0);
		}

		setTitle(maps.getTitle());

		// Reports this access as type "maps" with the map's title and path; the thread pool
		// executor keeps it from waiting behind other AsyncTasks on the default serial executor.
		SendPostAccess sendPostAccess = new SendPostAccess(getContextView(),
				projeto, "maps", maps.getTitle(), path);
		sendPostAccess.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Quando o mapa está pronto para uso
	 */
	@Override
	public void onMapReady(GoogleMap map) {
		// googleMap must be set before start(), because showMapsPoints dereferences it directly.
		googleMap = map;
		start();
	}

	public static void start() {

		// Loads all points of the current map, unfiltered; the filtered set comes later from
		// SyncMapsFiltro.
		List<MapsPoints> listMapPoints = mapsPointsDAO
				.getPointsByPath(maps.getPath());

		showMapsPoints(listMapPoints);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.maps, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		boolean ret = false;
		// The Up arrow behaves like the back button.
		switch (item.getItemId()) {
		case android.R.id.home:
			super.onBackPressed();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	public void changeMap() {
		// get layout_filter view
		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.layout_filter, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set layout_filter to alertdialog builder
		alertDialogBuilder.setView(promptsView);
		alertDialogBuilder
				.setCancelable(false)
				.setNegativeButton("Voltar", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		// Created before the positive button so the listener can capture it as a final variable;
		// it is filled and added to the layout afterwards.
		final Spinner spinner = new Spinner(this);


		alertDialogBuilder.setPositiveButton("Alterar", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The position follows the order of itens below: choosing "SATELITE" gives 2 and
				// MAP_TYPE_SATELLITE; any other position leaves the type unchanged.
				int op = spinner.getSelectedItemPosition();
				switch (op) {
					case 0:
						googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						break;
					case 1:
						googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
						break;
					case 2:
						googleMap.setMapType( GoogleMap.MAP_TYPE_SATELLITE);
						break;
					case 3:
						googleMap.setMapType( GoogleMap.MAP_TYPE_HYBRID);
						break;
				}
			}});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// The label and spinner are added to this container after create() but before show(), and
		// they appear in the dialog.
		LinearLayout layoutFilter = (LinearLayout) promptsView
				.findViewById(R.id.layoutFilter);

		TextView textView = new TextView(this);
		textView.setText("Tipo de Mapa");
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.infoTitulo));

		List<String> itens = new ArrayList<String>();
		itens.add("NORMAL");
		itens.add("TERRENO");
		itens.add("SATELITE");
		itens.add("HIBRIDO");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, itens);
		adapter.setDropDownViewResource(android.R.layout.simple_selectable_list_item);

		spinner.setAdapter(adapter);
		spinner.setSelection(0);

		layoutFilter.addView(textView);
		layoutFilter.addView(spinner);

		// show it
		alertDialog.show();
	}

	/**
	 * Removes every marker, starts a zoom-to-17 animation, re-enables the UI controls, adds one
	 * marker per point, jumps to the map's start position and installs the click listener.
	 */
	public static void showMapsPoints(List<MapsPoints> listMapPoints) {
		googleMap.clear();

		googleMap.animateCamera(CameraUpdateFactory.zoomTo(17), 2000, null);

		googleMap.getUiSettings().setMyLocationButtonEnabled(true);
		googleMap.getUiSettings().setCompassEnabled(true);
		googleMap.getUiSettings().setZoomControlsEnabled(true);
		googleMap.getUiSettings().setAllGesturesEnabled(true);

		for (MapsPoints mapsPoints : listMapPoints) {
			try {

				// Icon files come from an images folder under Utils.pathFolder; for example an
				// icon "a.png" resolves to pathFolder/images/a.png. Any exception for one point is
				// swallowed, so the remaining points are still drawn.
				File image = new File(Utils.pathFolder+File.separator+"images"+File.separator+mapsPoints.getIcon());

				googleMap.addMarker(new MarkerOptions()
						.position(
								new LatLng(mapsPoints.getCoordinate_x(),
										mapsPoints.getCoordinate_y()))
						.title(mapsPoints.getTitle())
						.icon(BitmapDescriptorFactory
								.fromPath(image.getAbsolutePath())));

			} catch (Exception e) {
			}
		}

		try {
			// The start position is a "lat,lng" string: "-23.5,-46.6" gives LatLng(-23.5, -46.6)
			// at zoom getZoomStart(). A missing or malformed value is caught and logged, and the
			// camera is not moved.
			String[] coordinates = maps.getPositionStart().split(",");
			LatLng startLocation = new LatLng(
					Double.parseDouble(coordinates[0]),
					Double.parseDouble(coordinates[1]));
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
					startLocation, maps.getZoomStart()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		googleMap
				.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {
						// Markers are identified only by title within the map's path. Returning
						// true consumes the click, so the map's default info window and centering
						// do not run.
						MapsPoints mapsPoints = mapsPointsDAO.getMapsPoints(
								marker.getTitle(), maps.getPath());
						animateCameraTo(mapsPoints);
						return true;
					}
				});

	}

	/**
	 * Compares the camera target with the point after truncating both to two decimals with
	 * floor(x*100)/100. For example 12.3456 and 12.3401 both become 12.34, so the dialog opens at
	 * once. For negatives, floor rounds down: -12.345 becomes -12.35.
	 */
	public static void animateCameraTo(final MapsPoints mapsPoints) {

		double lat = mapsPoints.getCoordinate_x();
		double lng = mapsPoints.getCoordinate_y();
		CameraPosition camPosition = googleMap.getCameraPosition();

		if ((Math.floor(camPosition.target.latitude * 100.0) / 100.0 == Math
				.floor(lat * 100.0) / 100.0)
				&& (Math.floor(camPosition.target.longitude * 100.0) / 100.0 == Math
						.floor(lng * 100.0) / 100.0)) {
			showAlertMarket(mapsPoints);
		} else {

			// Scrolling is disabled during the flight and re-enabled on finish, and only a
			// finished flight opens the dialog. If the flight is cancelled, all gestures are
			// re-enabled and no dialog is shown.
			googleMap.getUiSettings().setScrollGesturesEnabled(false);
			googleMap.animateCamera(CameraUpdateFactory.zoomTo(16), 5000, null);
			googleMap.animateCamera(
					CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng),
							16), new GoogleMap.CancelableCallback() {
						@Override
						public void onFinish() {
							googleMap.getUiSettings().setScrollGesturesEnabled(
									true);
							showAlertMarket(mapsPoints);
						}

						@Override
						public void onCancel() {
							googleMap.getUiSettings().setAllGesturesEnabled(
									true);
						}
					});

		}
	}

	/**
	 * Builds the dialog with the static context, which is the last MapsView created, and shows the
	 * point's stored HTML content looked up by title and path.
	 */
	public static void showAlertMarket(final MapsPoints mapsPoints) {
		// get webviewmaps view
		LayoutInflater li = LayoutInflater.from(context);
		View promptsView = li.inflate(R.layout.webviewmaps, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);

		// set webviewmaps to alertdialog builder
		alertDialogBuilder.setView(promptsView);
		alertDialogBuilder.setCancelable(false).setNegativeButton("Fechar",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();

		WebView webView = (WebView) promptsView.findViewById(R.id.webView1);

		webView.getSettings().setJavaScriptEnabled(true);// Habilita o
															// javascript

		String escapedContent = mapsPointsDAO.getEscapedContent(
				mapsPoints.getTitle(), maps.getPath());

		// A null encoding passes no encoding argument to loadData; the content is already escaped
		// by the DAO.
		webView.loadData(escapedContent, "text/html", null);

		// show it
		alertDialog.show();
	}

	/**
	 * Builds one caption and spinner per query parameter, in listQueryParams order. Each spinner
	 * lists that parameter's filter values and restores its previous position.
	 */
	public void showMenuFilter() {
		// get layout_filter view
		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.layout_filter, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set layout_filter to alertdialog builder
		alertDialogBuilder.setView(promptsView);
		alertDialogBuilder
				.setCancelable(false)
				.setNegativeButton("Voltar",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		final List<Spinner> spinnerList = new ArrayList<Spinner>();

		alertDialogBuilder.setPositiveButton("Filtrar",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						StringBuilder keys = new StringBuilder();

						// Rebuilt before the loop so that position d lines up with spinnerList and
						// listQueryParams.
						listSelectedSpinner = new ArrayList<Integer>();

						for (int d=0;d<spinnerList.size();d++) {
							Spinner spinner = spinnerList.get(d);
							// The filter is looked up by its displayed value, not by its name. For
							// example, parameter "type" with a selected value whose key is "3"
							// appends "&filter=type=3".
							MapsFilters mapsFilters = mapsFiltersDAO
									.getFiltersByPathAndValue(path, spinner
											.getSelectedItem().toString());
							keys.append("&filter="
									+ listQueryParams.get(d).getName() + "="
									+ mapsFilters.getKey());

							listSelectedSpinner.add(spinner.getSelectedItemPosition());
						}

						// Requisitando ao servidor
						SyncMapsFiltro syncMapsFiltro = new SyncMapsFiltro(keys);
						syncMapsFiltro.execute();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		LinearLayout layoutFilter = (LinearLayout) promptsView
				.findViewById(R.id.layoutFilter);

		int c = 0;

		for (MapsQueryParams mapsQueryParams : listQueryParams) {

			List<MapsFilters> listMapsFilters = mapsFiltersDAO
					.getFiltersByPathAndName(path, mapsQueryParams.getName());

			TextView textView = new TextView(this);
			textView.setText(mapsQueryParams.getCaption() + ":");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
					R.dimen.infoTitulo));

			final Spinner spinner = new Spinner(this);

			List<String> itens = new ArrayList<String>();
			for (MapsFilters filters : listMapsFilters) {
				itens.add(filters.getValue());
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, itens);
			adapter.setDropDownViewResource(android.R.layout.simple_selectable_list_item);

			spinner.setAdapter(adapter);

			// get(c) relies on listSelectedSpinner holding one entry per query parameter, in the
			// same order.
			spinner.setSelection(listSelectedSpinner.get(c));

			spinnerList.add(spinner);

			layoutFilter.addView(textView);
			layoutFilter.addView(spinner);

			c++;
		}

		// show it
		alertDialog.show();
	}

	/**
	 * Returns the activity itself, for the inner classes and the DAOs that need a Context or
	 * Activity.
	 */
	private Context getContextView() {
		return this;
	}

	/**
	 * Returns "encrypt" when no usable password is available, so no request is made, and "ok"
	 * otherwise. Only "ok" triggers a redraw with mapsPointsFiltro.
	 */
	public class SyncMapsFiltro extends AsyncTask<Object, String, String> {

		private StringBuilder keys;
		private ProgressDialog pd;

		public SyncMapsFiltro(StringBuilder keys) {
			super();
			this.keys = keys;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// The dialog stays indeterminate until the first publishProgress call. A failure
				// here is only logged, so pd may remain null.
				pd = new ProgressDialog(getContextView());
				pd.setOwnerActivity((Activity) getContextView());
				pd.setMessage("Carregando pontos");
				pd.setCancelable(false);
				pd.setIndeterminate(true);
				pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pd.setProgress(0);
				pd.setMax(100);
				pd.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		protected void onProgressUpdate(String... values) {
			pd.setIndeterminate(false);
			// values[0] is a percentage string, and the int cast truncates it: "33.33" becomes 33.
			pd.setProgress((int) Double.parseDouble(values[0]));
		}

		@Override
		protected String doInBackground(Object... params) {

			String ret = "";

			String http = sdao.getSettingByKey("serverUrl").getValue();

			String user = sdao.getSettingByKey("userTemp").getValue();
			String pass = "";
			try {
				pass = crypt.decrypt(sdao.getSettingByKey("passTemp").getValue());
			} catch (Exception e) {
				Utils.WriteLog(e.toString());
			}
			// The credentials come from the serverUrl, userTemp and passTemp settings and are sent
			// as Base64 of "user:pass".
			String auth = user + ":" + pass;
			String strAuth = Base64.encodeToString(auth.getBytes(),
					Base64.DEFAULT);

			// The password is empty when decryption failed or the stored value is empty; the task
			// then stops without touching the network or the cache.
			if (pass.equals("")) {
				ret = "encrypt";
			} else {

				mapsPointsFiltro = new ArrayList<MapsPoints>();

				MapsPointsFiltersDAO mapsPointsFiltersDAO = MapsPointsFiltersDAO
						.getInstance(getContextView());

				// The URL has the form serverUrl/api/maps/markers?content=<encoded
				// path>&filter=a=1&filter=b=2. It also serves as the key for saved point links and
				// for the eTag setting.
				String serviceUrl = http + "/api/maps/markers?content=" + Uri.encode(path)
						+ keys;

				List<MapsPointsFilters> mapsPointsFiltersList = mapsPointsFiltersDAO
						.getMapsPointsByUrlKeys(serviceUrl);

				// Each filtered URL keeps its own eTag setting, created empty the first time the
				// URL is used.
				Setting eTag = sdao.getSettingByKey("eTag" + serviceUrl);
				if (eTag == null) {
					eTag = new Setting("eTag" + serviceUrl, "");
					sdao.Save(eTag);
				}

				// When no point links are stored for this URL, the eTag is cleared, so saveToCash
				// receives an empty eTag for a result that has nothing saved locally.
				if (mapsPointsFiltersList.size() == 0) {
					// Sem pontos salvos: limpando filtros e eTag
					mapsPointsFiltersDAO.deleteByUrlKeys(serviceUrl);
					eTag.setValue("");
					sdao.Update(eTag);
				}

				String statusCode = Utils.saveToCash(strAuth, serviceUrl,
						"cacheMapPoints", eTag, sdao);

				// "200" means a fresh response was written to "cacheMapPoints", and the URL's
				// stored links are replaced by the new list. Any other status falls back to the
				// links already stored for the URL.
				if (statusCode.equals("200")) {

					// Dados pegos do cash
					JSONArray points = Utils.getToCash("cacheMapPoints");

					// Salvando dados

					mapsPointsFiltersDAO.deleteByUrlKeys(serviceUrl);

					// Progress step per point: 4 points give 25, so progress reports 0, 25, 50 and
					// 75. With 0 points the step is Infinity, but the loop does not run.
					double quant = 100 / (double) points.length();

					for (int c = 0; c < points.length(); c++) {
						double progress = c * quant;
						publishProgress("" + progress);
						try {
							JSONObject obj = points.getJSONObject(c);

							// Each server point is matched to a local point by title and path. A
							// failure on one entry is logged, and the loop continues with the next
							// entry.
							MapsPoints mapsPoints = mapsPointsDAO
									.getMapsPoints(obj.getString("title"), path);

							mapsPointsFiltro.add(mapsPoints);

							MapsPointsFilters mapsPointsFilters = new MapsPointsFilters();
							mapsPointsFilters.setIdMapsPoint((int) mapsPoints
									.getId());
							mapsPointsFilters.setUrlKeys(serviceUrl);
							mapsPointsFiltersDAO.Save(mapsPointsFilters);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					// The cached result is rebuilt from the stored links, looking up each point by
					// its id.
					for (MapsPointsFilters mapsPointsFilters : mapsPointsFiltersDAO
							.getMapsPointsByUrlKeys(serviceUrl)) {
						MapsPoints mapsPoints = mapsPointsDAO
								.getMapsPointsById(mapsPointsFilters
										.getIdMapsPoint());
						mapsPointsFiltro.add(mapsPoints);
					}
				}

				ret = "ok";
			}

			return ret;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// pd may be null if onPreExecute failed, so each use of it is guarded.
			try {
				pd.setIndeterminate(true);
				pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			} catch (Exception e) {

			}

			if (result.equals("ok")) {
				showMapsPoints(mapsPointsFiltro);
			}

			try {
				pd.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}

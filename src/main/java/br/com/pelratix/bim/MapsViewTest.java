/*
 * Shows the map points stored for one path on a Google Map and lets the user filter them against a
 * server. onCreate loads the map record, its query parameters and the project from the local DAOs
 * and requests the map asynchronously; onMapReady stores the map in a static field and draws every
 * stored point. Tapping a marker moves the camera to it and then opens its HTML content in a
 * dialog. The filter dialog builds filter keys from the chosen spinner values and runs
 * SyncMapsFiltro, whose result redraws the map with only the matching points.
 */
package br.com.pelratix.bim;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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

public class MapsViewTest extends AppCompatActivity implements OnMapReadyCallback {

	/**
	 * Static so the static drawing and dialog methods and the marker listener can reach the DAO
	 * without an activity instance; it is set in onCreate.
	 */
	private static MapsPointsDAO mapsPointsDAO;
	/**
	 * Set only in onMapReady, so start, showMapsPoints and animateCameraTo must not run before the
	 * map callback has fired.
	 */
	private static GoogleMap googleMap;
	/**
	 * Map record loaded by path in onCreate; its path, start position and zoom drive drawing and
	 * point lookups.
	 */
	private static Maps maps;
	private MapsFiltersDAO mapsFiltersDAO;
	/**
	 * Static reference to the activity, used by showAlertMarket to inflate and build its dialog.
	 */
	private static Context context;
	/**
	 * Filled by SyncMapsFiltro.doInBackground and read in onPostExecute to redraw the map.
	 */
	private List<MapsPoints> mapsPointsFiltro;
	private List<MapsQueryParams> listQueryParams;
	/**
	 * Selected position per filter spinner, index-aligned with listQueryParams, so reopening the
	 * filter dialog restores the previous choices.
	 */
	private List<Integer> listSelectedSpinner;
	private NewProjeto projeto;
	private SettingDAO sdao;
	private Crypt crypt;
	private MapsQueryParamsDAO mapsQueryParamsDAO;
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maps_view_test);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		// The stored setting value is parsed as a color string, so it must be in a format
		// Color.parseColor accepts.
		Setting tema = SettingDAO.getInstance().getSettingByKey("tema");
		toolbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(tema.getValue())));

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapp);
		// The map arrives later through onMapReady, which is where the points are first drawn.
		mapFragment.getMapAsync(this);
		context = this;
		sdao = SettingDAO.getInstance();
		crypt = new Crypt();

		Intent i = getIntent();
		path = i.getStringExtra("path");
		String id_projeto = i.getStringExtra("id_projeto");
		NewProjetoDAO projetoDAO = NewProjetoDAO.getInstance();
		// The intent extra must be a numeric string; Integer.parseInt throws otherwise.
		projeto = projetoDAO.getProjetoById(Integer.parseInt(id_projeto));

		MapsDAO mdao = MapsDAO.getInstance(this);
		mapsPointsDAO = MapsPointsDAO.getInstance(this);
		maps = mdao.getMapsByPath(path);
		mapsQueryParamsDAO = MapsQueryParamsDAO.getInstance(getContextView());
		mapsFiltersDAO = MapsFiltersDAO.getInstance(getContextView());

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(maps.getTitle());
		listQueryParams = mapsQueryParamsDAO.getQueryParamsByPath(path);
		listSelectedSpinner = new ArrayList<Integer>();
		// One zero per query parameter, so the first filter dialog preselects the first value of
		// every spinner.
		for (MapsQueryParams params: listQueryParams) {
			listSelectedSpinner.add(0);
		}

		// Runs on the thread pool executor rather than the default serial one, so it does not
		// queue behind other AsyncTasks such as SyncMapsFiltro.
		SendPostAccess sendPostAccess = new SendPostAccess(getContextView(), projeto, "maps", maps.getTitle(), path);
		sendPostAccess.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		MapsViewTest.googleMap = googleMap;

		start();
	}

	/**
	 * Draws every stored point of the current map path with no filter applied.
	 */
	public static void start () {
		List<MapsPoints> listMapPoints = mapsPointsDAO.getPointsByPath(maps.getPath());
		showMapsPoints(listMapPoints);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.maps, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here; the Home/Up button goes back.
		boolean b = false;
		// Only the Home/Up item is handled here; every other item goes to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			super.onBackPressed();
			b = true;
			break;

			default:
				b = super.onOptionsItemSelected(item);
		}
		return b;
	}

	public void changeMap () {
		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.layout_filter, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set the inflated view as the layout of the alertdialog builder
		alertDialogBuilder.setView(promptsView);

		// set dialog message
		alertDialogBuilder
		.setCancelable(false)
		.setNegativeButton("Voltar",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		});
		// Created before the dialog buttons so the positive-button listener can read its selection
		// when the dialog closes.
		final Spinner spinner = new Spinner(this);
		alertDialogBuilder.setPositiveButton("Alterar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Positions 0 to 3 follow the order of the itens list below, so both lists must be
				// changed together.
				int op = spinner.getSelectedItemPosition();

				switch (op) {
				case 0:
					googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					break;
				case 1:
					googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
					break;
				case 2:
					googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
					break;
				case 3:
					googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
					break;
				default:
					break;
				}
			}
		});


		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		LinearLayout layoutFilter = (LinearLayout) promptsView.findViewById(R.id.layoutFilter);

		TextView textView = new TextView(this);
		textView.setText("Tipo de Mapa");
		textView.setTextSize(12);

		List<String> itens = new ArrayList<String>();
		itens.add("NORMAL"); itens.add("TERRENO");
		itens.add("SATELITE"); itens.add("HIBRIDO");

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, itens);
		adapter.setDropDownViewResource(android.R.layout.simple_selectable_list_item);
		spinner.setAdapter(adapter);

		spinner.setSelection(0);

		// add a labels
		layoutFilter.addView(textView);
		// add spinners to linear layout
		layoutFilter.addView(spinner);

		// show it
		alertDialog.show();
	}

	/**
	 * Each call clears and rebuilds every marker, so passing the filtered list replaces what was
	 * shown before.
	 */
	public static void showMapsPoints(List<MapsPoints> listMapPoints) {
		googleMap.clear();

		// Starts a 2000 ms zoom to level 17; the camera is positioned further down once the
		// markers exist.
		googleMap.animateCamera(CameraUpdateFactory.zoomTo(17), 2000, null);
		googleMap.getUiSettings().setMyLocationButtonEnabled(true);
		googleMap.getUiSettings().setCompassEnabled(true);
		googleMap.getUiSettings().setZoomControlsEnabled(true);
		googleMap.getUiSettings().setAllGesturesEnabled(true);

		for (MapsPoints mapsPoints : listMapPoints) {

			// Each marker has its own try block, so a point whose icon file or coordinates fail is
			// skipped and the rest are still drawn.
			try {
				// The icon name from the point is resolved as a file under the images folder of
				// Utils.pathFolder.
				File image = new File(Utils.pathFolder + File.separator + "images" + File.separator + mapsPoints.getIcon());
				googleMap.addMarker(new MarkerOptions()
						.position(new LatLng(mapsPoints.getCoordinate_x(), mapsPoints.getCoordinate_y()))
						.title(mapsPoints.getTitle())
						.icon(BitmapDescriptorFactory.fromPath(image.getAbsolutePath())));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// Start position is stored as "lat,lng", for example "-23.5,-46.6" gives LatLng(-23.5,
			// -46.6); a malformed value is only logged and leaves the camera where it is.
			String[] s = maps.getPositionStart().split(",");
			LatLng startLocation = new LatLng(Double.parseDouble(s[0]), Double.parseDouble(s[1]));
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(startLocation, maps.getZoomStart()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		googleMap.setOnMarkerClickListener(
				new GoogleMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {
						// The marker title is the lookup key, together with the map path, to fetch
						// the point again from the DAO.
						MapsPoints mapsPoints = mapsPointsDAO.getMapsPoints(marker.getTitle(), maps.getPath());
						animateCameraTo(mapsPoints);
						// Returning true consumes the click, so the Google Maps default of
						// centering the marker and opening its info window does not run.
						return true;
					}
				}
				);
	}


	/**
	 * If the camera already sits on the point, the content dialog opens at once; otherwise the
	 * camera flies there first and the dialog opens only when that move finishes.
	 */
	public static void animateCameraTo(final MapsPoints mapsPoints) {

		final double lat = mapsPoints.getCoordinate_x();
		final double lng = mapsPoints.getCoordinate_y();

		CameraPosition camPosition = googleMap.getCameraPosition();
		// Both coordinates are truncated to two decimals before comparing. For example, a camera
		// at -23.561 and a point at -23.5678 both become floor(-2356.x)/100 = -23.57 and count as
		// the same place, while 10.129 and 10.131 become 10.12 and 10.13 and do not.
		if(Math.floor(camPosition.target.latitude*100)/100 == Math.floor(lat*100)/100 &&
				Math.floor(camPosition.target.longitude*100)/100 == Math.floor(lng*100)/100) {
			showAlertMarket(mapsPoints);
		}else{
			// Scrolling is turned off during the flight so the user cannot drag the camera away;
			// onFinish turns it back on.
			googleMap.getUiSettings().setScrollGesturesEnabled(false);
			googleMap.animateCamera(CameraUpdateFactory.zoomTo(16), 5000, null);
			googleMap.animateCamera(
					CameraUpdateFactory.newLatLngZoom(
							new LatLng(lat, lng),
							16),
							new GoogleMap.CancelableCallback() {

						@Override
						public void onFinish() {
							googleMap.getUiSettings().setScrollGesturesEnabled(true);
							showAlertMarket(mapsPoints);
						}

						@Override
						public void onCancel() {
							googleMap.getUiSettings().setAllGesturesEnabled(true);
						}
					}
					);
		}
	}

	/**
	 * Static so the marker listener can call it; it depends on the static context and maps fields
	 * set in onCreate.
	 */
	public static void showAlertMarket(MapsPoints mapsPoints) {

		LayoutInflater li = LayoutInflater.from(context);
		View promptsView = li.inflate(R.layout.webviewmaps, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

		// set the inflated view as the layout of the alertdialog builder
		alertDialogBuilder.setView(promptsView);

		// set dialog message
		alertDialogBuilder
		.setCancelable(false)
		.setNegativeButton("Fechar",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		WebView webView = (WebView) promptsView.findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);

		// The HTML is fetched from the DAO by point title and map path and loaded with a null base
		// URL, with JavaScript enabled.
		String escapedContent = mapsPointsDAO.getEscapedContent(mapsPoints.getTitle(), maps.getPath());
		webView.loadDataWithBaseURL(null, escapedContent, "text/html", "UTF-8",null);


		// show it
		alertDialog.show();
	}

	/**
	 * Builds one labelled spinner per query parameter, listing that parameter's filter values for
	 * this path.
	 */
	public void showMenuFilter () {

		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.layout_filter, null);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set the inflated view as the layout of the alertdialog builder
		alertDialogBuilder.setView(promptsView);

		// set dialog message
		alertDialogBuilder
		.setCancelable(false)
		.setNegativeButton("Voltar",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		});


		// Filled in the same order as listQueryParams, so index d in the click handler matches
		// spinner d to its parameter.
		final List<Spinner> spinnerList= new ArrayList<Spinner>();
		alertDialogBuilder.setPositiveButton("Filtrar", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {

				StringBuilder keys = new StringBuilder();
				// Replaced with the current positions so the next dialog reopens with the same
				// selections.
				listSelectedSpinner = new ArrayList<Integer>();
				for (int d = 0; d < spinnerList.size(); d++) {
					Spinner spinner = spinnerList.get(d);
					// The chosen display value is mapped back to its filter key. For example,
					// parameter name "tipo" with key "3" appends "&filter=tipo=3".
					MapsFilters mapsFilters = mapsFiltersDAO.getFiltersByPathAndValue(path, spinner.getSelectedItem().toString());
					keys.append("&filter=" + listQueryParams.get(d).getName() + "=" + mapsFilters.getKey());
					listSelectedSpinner.add(spinner.getSelectedItemPosition());
				}

				SyncMapsFiltro syncMapsFiltro = new SyncMapsFiltro(keys);
				syncMapsFiltro.execute();


			}
		});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		LinearLayout layoutFilter = (LinearLayout) promptsView.findViewById(R.id.layoutFilter);

		int c = 0;
		for (MapsQueryParams mapsQueryParams : listQueryParams) {

			List<MapsFilters> listMapsFilters = mapsFiltersDAO.getFiltersByPathAndName(path, mapsQueryParams.getName());

			TextView textView = new TextView(this);
			textView.setText(mapsQueryParams.getCaption()+":");
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.infoTitulo));


			Spinner spinner = new Spinner(this);

			List<String> itens = new ArrayList<String>();
			for (MapsFilters filters : listMapsFilters) {
				itens.add(filters.getValue());
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, itens);
			adapter.setDropDownViewResource(android.R.layout.simple_selectable_list_item);
			spinner.setAdapter(adapter);

			// Restores the last chosen position for this parameter; c tracks the parameter's index
			// within listQueryParams.
			spinner.setSelection(listSelectedSpinner.get(c));
			spinnerList.add(spinner);

			// add a labels
			layoutFilter.addView(textView);
			// add spinners to linear layout
			layoutFilter.addView(spinner);
			++c;
		}

		// show it
		alertDialog.show();
	}


	private Context getContextView() {
		return this;
	}


	/**
	 * Fetches the points matching the filter keys from the server, or falls back to the pairs
	 * stored locally for the same URL, and redraws the map with them.
	 */
	public class SyncMapsFiltro extends AsyncTask<Object, String, String> {

		private ProgressDialog pd;
		private StringBuilder keys;
		public SyncMapsFiltro(StringBuilder keys) {
			this.keys = keys;
		}
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// Any failure while building the dialog is only logged, so the task still runs
				// without a progress dialog.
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

		/**
		 * The progress arrives as a decimal string and is cast to int, for example "33.333"
		 * becomes 33.
		 */
		protected void onProgressUpdate(String... values) {
			pd.setIndeterminate(false);
			pd.setProgress((int) Double.parseDouble(values[0]));
		}

		protected String doInBackground(Object... params) {

			// Server URL, user name and encrypted password are read from settings and combined
			// into a Base64 user:password value.
			String http = sdao.getSettingByKey("serverUrl").getValue();
			String user = sdao.getSettingByKey("userTemp").getValue();
			String pass = "";
			try {
				pass = crypt.decrypt(sdao.getSettingByKey("passTemp").getValue());
			} catch (Exception e) {
				Utils.WriteLog(e.toString());
			}
			final String auth = user + ":" + pass;
			final String strAuth = Base64.encodeToString(auth.getBytes(), Base64.DEFAULT);

			// An empty password, whether stored that way or left empty after decryption failed,
			// returns "encrypt", so nothing is fetched and the map is left unchanged.
			if (pass.equals("")) {

				return "encrypt";

			} else {
				mapsPointsFiltro = new ArrayList<MapsPoints>();
				MapsPointsFiltersDAO mapsPointsFiltersDAO = MapsPointsFiltersDAO.getInstance(getContextView());
				// The full URL, including the filter keys, is used both for the request and as the
				// key for stored pairs and for the eTag setting.
				String serviceUrl = http + "/api/maps/markers?content=" + Uri.encode(path) + keys;

				List<MapsPointsFilters> mapsPointsFiltersList = mapsPointsFiltersDAO.getMapsPointsByUrlKeys(serviceUrl);

				// The eTag is stored as a setting named "eTag" plus the URL and created empty the
				// first time that URL is seen.
				Setting eTag = sdao.getSettingByKey("eTag"+serviceUrl);
				if (eTag == null) {
					eTag = new Setting("eTag"+serviceUrl, "");
					sdao.Save(eTag);
				}

				// Sem pontos salvos para esta URL: limpa os dados e zera o eTag para forçar novo download
				if (mapsPointsFiltersList.size() == 0) {
					mapsPointsFiltersDAO.deleteByUrlKeys(serviceUrl);
					eTag.setValue("");
					sdao.Update(eTag);
				}

				String statusCode = Utils.saveToCash(strAuth, serviceUrl, "cacheMapPoints", eTag, sdao);

				if (statusCode.equals("200")) {
					JSONArray points = Utils.getToCash("cacheMapPoints");
					// Old pairs for this URL are removed before the new response is saved, so they
					// are not duplicated.
					mapsPointsFiltersDAO.deleteByUrlKeys(serviceUrl);
					// Each point adds an equal share of 100. For example, 4 points publish 0, 25,
					// 50 and 75; an empty array publishes nothing.
					double quant =  100.00/ points.length();
					for (int c = 0; c < points.length(); c++){

						double progress = c * quant;
						publishProgress(""+progress);

						try {
							JSONObject obj = points.getJSONObject(c);
							// Server points are matched to local points by title and path; a point
							// that fails to match or save is logged and skipped.
							MapsPoints mapsPoints = mapsPointsDAO.getMapsPoints(obj.getString("title"), path);
							mapsPointsFiltro.add(mapsPoints);

							//Salvar os pontos e as chaves do filtro
							MapsPointsFilters mapsPointsFilters = new MapsPointsFilters();
							mapsPointsFilters.setIdMapsPoint((int) mapsPoints.getId());
							mapsPointsFilters.setUrlKeys(serviceUrl);
							mapsPointsFiltersDAO.Save(mapsPointsFilters);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					// Resposta diferente de 200: usa os pontos salvos localmente para esta URL
					List<MapsPointsFilters> list = mapsPointsFiltersDAO.getMapsPointsByUrlKeys(serviceUrl);

					// Rebuilds the list from the point ids saved by an earlier successful response
					// for this URL.
					for (MapsPointsFilters mapsPointsFilters : list) {
						MapsPoints mapsPoints = mapsPointsDAO.getMapsPointsById(mapsPointsFilters.getIdMapsPoint());
						mapsPointsFiltro.add(mapsPoints);
					}
				}

				return "ok";
			}
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				pd.setIndeterminate(true);
				pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			} catch (Exception e) {
			}

			// Only "ok" redraws the map; after "encrypt" the dialog is simply dismissed.
			if (result.equals("ok")) {
				MapsViewTest.showMapsPoints(mapsPointsFiltro);
			}
			try {
				pd.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

/*
 * Shows and posts the comments attached to one project item (analysis, dashboard, KPI or map)
 * named by the "path" intent extra. onCreate reads the extras, titles the screen from the local
 * store when the item is synced, and starts CarregaComentarios. That task optionally refreshes the
 * item itself from the server, then stores the project's users and groups, and its onPostExecute
 * calls loadComments. LoadComments rebuilds the stored comments for the path, and its
 * onPostExecute calls start(), which fills the list from the local DAO and wires the mention
 * picker and the send button. The inner tasks read the outer fields path, sync, projeto and the
 * DAOs, so onCreate sets all of them before the first task runs.
 */
package br.com.pelratix.bim;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import br.com.pelratix.bim.API.ObjectMapperFactory;
import br.com.pelratix.bim.API.analysis.NewAnalysis;
import br.com.pelratix.bim.API.analysis.NewAnalysisDAO;
import br.com.pelratix.bim.API.dashboard.NewDashBoardDAOT;
import br.com.pelratix.bim.API.dashboard.NewDashBoardT;
import br.com.pelratix.bim.API.kpi.NewKpi;
import br.com.pelratix.bim.API.kpi.NewKpiDAO;
import br.com.pelratix.bim.API.maps.NewMaps;
import br.com.pelratix.bim.API.maps.NewMapsDAO;
import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.API.projeto.NewProjetoDAO;
import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.DAO.AnalysisDAO;
import br.com.pelratix.bim.DAO.CommentObjectDAO;
import br.com.pelratix.bim.DAO.DashBoardDAO;
import br.com.pelratix.bim.DAO.GroupDAO;
import br.com.pelratix.bim.DAO.MapsDAO;
import br.com.pelratix.bim.DAO.ProfileDAO;
import br.com.pelratix.bim.GridLayout.SimpleAdapterViewUserInComment;
import br.com.pelratix.bim.GridLayout.SpinnerAdapter;
import br.com.pelratix.bim.model.Analysis;
import br.com.pelratix.bim.model.CommentObject;
import br.com.pelratix.bim.model.DashBoard;
import br.com.pelratix.bim.model.Group;
import br.com.pelratix.bim.model.Maps;
import br.com.pelratix.bim.model.Profile;
import br.com.pelratix.bim.utils.Crypt;
import br.com.pelratix.bim.utils.Utils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.GridHolder;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.OnCancelListener;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.OnItemClickListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity for one item's comment thread. The search listeners only work once start() has created
 * the adapter.
 */
public class ViewComments extends Activity {

	private CommentObjectDAO commentObjectDAO;
	/**
	 * Stays null until start() runs after the comment download, and every search listener filters
	 * through it.
	 */
	private CustomListComentarios customAdapter;
	private ProfileDAO profileDAO;
	/**
	 * Locally stored profile of the signed-in user; its email is sent as the author of each new
	 * comment.
	 */
	private Profile profileUser;
	/**
	 * Project chosen by the "id_projeto" extra. Its external id scopes the stored groups, profiles
	 * and ETag keys, and its name is the "project" query parameter for the user and group
	 * requests.
	 */
	private NewProjeto projeto;
	private GroupDAO groupDAO;
	private ArrayList<String> profileList;
	private Typeface font;

	/**
	 * Taken from the "sync" extra, default true. True means the item is already stored locally and
	 * its title can be read here; false makes CarregaComentarios download and store the item
	 * before anything else.
	 */
	private boolean sync;



	/**
	 * Server path of the item. It selects the item type by suffix, filters the stored comments and
	 * forms the comment ETag key.
	 */
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_comments);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		SettingDAO sdao = SettingDAO.getInstance();
		// The "tema" setting holds a color string for Color.parseColor; start() reuses it to tint
		// the mention and send buttons.
		Setting tema = sdao.getSettingByKey("tema");

		getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor(tema.getValue())));

		font = Typeface
				.createFromAsset(getAssets(), "fontawesome-webfont.ttf");

		path = getIntent().getStringExtra("path");
		// Without the extra the screen behaves as synced and expects the item to be in local
		// storage.
		sync = getIntent().getBooleanExtra("sync", true);
		String title = "";

		if (sync) {
			// Suffixes are tested in this order and the first match wins. For example, "sales.kpi"
			// reaches the KPI branch and uses getName() instead of a title, while a path with none
			// of the four suffixes leaves the title empty.
			if (path.contains(".analysis")) {
				AnalysisDAO analysisDAO = AnalysisDAO.getInstance();
				Analysis analysis = analysisDAO.getAnalysisByPath(path);
				title = analysis.getTitle();
			} else if (path.contains(".dashboard")) {
				DashBoardDAO dashBoardDAO = DashBoardDAO.getInstance(this);
				DashBoard dashBoard = dashBoardDAO.getDashBoardByPath(path);
				title = dashBoard.getTitle();
			} else if (path.contains(".kpi")) {
				NewKpiDAO kpiDAO = NewKpiDAO.getInstance();
				NewKpi kpi = kpiDAO.getKpiByPath(path);
				title = kpi.getName();
			} else if (path.contains(".maps")) {
				MapsDAO mapsDAO = MapsDAO.getInstance(this);
				Maps maps = mapsDAO.getMapsByPath(path);
				title = maps.getTitle();
			}

			// Only synced items get a title, because an unsynced item is not in the local store
			// until CarregaComentarios saves it.
			getActionBar().setTitle(title);
		}


		NewProjetoDAO projetoDAO = NewProjetoDAO.getInstance();
		// A missing "id_projeto" extra looks up id 0.
		projeto = projetoDAO.getProjetoById(getIntent().getIntExtra(
				"id_projeto", 0));
		profileList = new ArrayList<String>();

		commentObjectDAO = CommentObjectDAO.getInstance(getContextView());
		groupDAO = GroupDAO.getInstance(getContextView());
		profileDAO = ProfileDAO.getInstance(this);
		profileUser = profileDAO.getProfile();

		NotificationManager notificationManager = ((NotificationManager) getSystemService(NOTIFICATION_SERVICE));

		// Clears the notification posted under GcmIntentService.NOTIFICATION_ID, since opening
		// this screen shows what it announced.
		notificationManager.cancel(GcmIntentService.NOTIFICATION_ID);

		// Start of a chain: CarregaComentarios syncs users and groups, then calls loadComments.
		// LoadComments fetches comments and then calls start(), which is the only place
		// customAdapter is assigned.
		CarregaComentarios c = new CarregaComentarios(this, path);
		c.execute();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_view_comments, menu);
		SearchManager manager = (SearchManager) getSystemService(SEARCH_SERVICE);
		SearchView search = (SearchView) menu.findItem(R.id.menu_search)
				.getActionView();
		search.setSearchableInfo(manager
				.getSearchableInfo(this.getComponentName()));
		SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				// Re-filters the list on every keystroke, so submitting needs no extra work.
				customAdapter.getFilter().filter(newText);
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {

				return true;
			}

		};

		search.setOnQueryTextListener(textChangeListener);
		SearchView.OnCloseListener closeListener = new SearchView.OnCloseListener() {

			@Override
			public boolean onClose() {
				customAdapter.getFilter().filter("");
				return true;
			}
		};
		search.setOnCloseListener(closeListener);

		MenuItem menuItem = menu.findItem(R.id.menu_search);
		// From API 14 on, collapsing the search action view restores the full list. Older versions
		// replace the close listener set above with one that does the same.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
				@Override
				public boolean onMenuItemActionCollapse(MenuItem item) {
					customAdapter.getFilter().filter("");
					return true;
				}

				@Override
				public boolean onMenuItemActionExpand(MenuItem item) {
					return true;
				}
			});
		} else {
			search.setOnCloseListener(new SearchView.OnCloseListener() {

				@Override
				public boolean onClose() {
					customAdapter.getFilter().filter("");
					return true;
				}
			});
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}
		// After handling Up as Back, control still falls through to the superclass.
		if (id == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public Context getContextView() {
		return this;
	}

	/**
	 * Called from CarregaComentarios.onPostExecute, so comments are fetched only after users and
	 * groups are stored and member names can be resolved.
	 */
	public void loadComments() {
		LoadComments loadComments = new LoadComments(getContextView());
		loadComments.execute();
	}
	

	/**
	 * Runs on the UI thread after LoadComments has stored the comments, and again after every
	 * later load. It builds the list from the local DAO and sets up the candidate list for
	 * mentions, the picker dialog and the send button.
	 */
	public void start() {
		RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_comment_list_item);

		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLayoutManager);
		List<CommentObject> listComments = commentObjectDAO
				.getCommentObjectByPath(path);
		customAdapter = new CustomListComentarios(this, listComments);
		if (listComments.size() > 0) {
			// Shows the end of the list, e.g. with 12 comments it scrolls to position 11.
			mRecyclerView.scrollToPosition(listComments.size() - 1);
		}
		mRecyclerView.setAdapter(customAdapter);
		customAdapter.notifyDataSetChanged();
		final List<Profile> list = new ArrayList<Profile>();
		List<Group> groups = groupDAO.getGroupsByIdProjeto(projeto
				.getId_externo());

		// Groups are placed before people as pseudo-profiles: avatarLink "group" marks them, and
		// the group name also fills the email field.
		for (Group g : groups) {
			Profile p = new Profile();
			p.setDisplayName(g.getName());
			p.setAvatarLink("group");
			p.setEmail(g.getName());
			list.add(p);
		}

		list.addAll(profileDAO.getProfileByIdProjeto(projeto.getId_externo()));
		final TextView text_view_members = (TextView) findViewById(R.id.text_view_members);
		SettingDAO settingDAO = SettingDAO.getInstance();
		Setting tema = settingDAO.getSettingByKey("tema");

		ImageButton citarUsuario = (ImageButton) findViewById(R.id.btn_citar_usuario);
		Drawable wrappedDrawable = DrawableCompat.wrap(getResources()
				.getDrawable(R.drawable.ic_group_add_24dp));
		DrawableCompat.setTint(wrappedDrawable,
				Color.parseColor(tema.getValue()));
		citarUsuario.setImageDrawable(wrappedDrawable);
		// Members mentioned in the next comment. Each pick in the dialog moves an entry from list
		// to listInComment, and each tap or send moves it back, so the two lists split the
		// candidates between them.
		final ArrayList<Profile> listInComment = new ArrayList<Profile>();
		citarUsuario.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chosen members are shown in a three-column grid.
				Holder gridHolder = new GridHolder(3);
				final SimpleAdapterViewUserInComment inCommentAdapter = new SimpleAdapterViewUserInComment(
						getContextView(), listInComment);
				final SpinnerAdapter spinnerAdapter = new SpinnerAdapter(
						getContextView(), R.layout.spinner_custom_adapter,
						R.id.text_view_name, list);

				OnClickListener onClickListener = new OnClickListener() {
					@Override
					public void onClick(DialogPlus dialog, View view) {
					}
				};

				OnItemClickListener itemClickListener = new OnItemClickListener() {
					@Override
					public void onItemClick(DialogPlus dialog, Object item,
											View view, int position) {
						// Tapping a chosen member in the grid returns it to the candidates.
						list.add(listInComment.get(position));
						listInComment.remove(position);
						inCommentAdapter.notifyDataSetChanged();

						// The spinner adapter receives the updated list so the autocomplete offers
						// the returned member again.
						spinnerAdapter.notifyDataSetInvalidated();
						spinnerAdapter.setList(list);
						spinnerAdapter.notifyDataSetChanged();
					}
				};

				OnDismissListener dismissListener = new OnDismissListener() {
					@Override
					public void onDismiss(DialogPlus dialog) {
					}
				};

				OnCancelListener cancelListener = new OnCancelListener() {
					@Override
					public void onCancel(DialogPlus dialog) {
					}
				};

				final DialogPlus dialogPlus = Utils.showCompleteDialog(
						getContextView(), gridHolder, Gravity.BOTTOM, inCommentAdapter,
						onClickListener, itemClickListener, dismissListener,
						cancelListener, false,
						R.layout.view_user_in_comment_header,
						R.layout.view_user_in_comment_footer);

				final AutoCompleteTextView textView = (AutoCompleteTextView) dialogPlus
						.findViewById(R.id.autocompletetextview);

				textView.setAdapter(spinnerAdapter);
				// Suggestions appear after the first typed character.
				textView.setThreshold(1);
				textView.setHint("Digite o nome do usu\u00e1rio");

				textView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						Profile profile = (Profile) parent.getAdapter()
								.getItem(position);

						// Finds the picked entry by display name; the last match wins, and index 0
						// is used if nothing matches. For example, with list [Sales, Ana, Bruno],
						// picking Bruno gives found = 2.
						int index = 0;
						int found = 0;
						for (Profile p : list) {
							if (profile.getDisplayName()
									.equals(p.getDisplayName())) {
								found = index;
							}
							index++;
						}
						// Adding before removing keeps the same Profile instance moving between
						// the two lists.
						listInComment.add(list.get(found));
						inCommentAdapter.notifyDataSetChanged();

						list.remove(found);
						spinnerAdapter.notifyDataSetInvalidated();
						spinnerAdapter.setList(list);
						spinnerAdapter.notifyDataSetChanged();

						textView.setText("");
					}
				});

				Button footer_confirm_button = (Button) dialogPlus
						.findViewById(R.id.footer_confirm_button);

				footer_confirm_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ArrayList<String> displayNames = new ArrayList<String>();
						for (Profile p : listInComment) {
							displayNames.add(p.getDisplayName());
						}
						if (displayNames.size() > 0) {
							// List.toString gives "[Ana, Sales]", and the substring drops the
							// brackets to show "Ana, Sales". Height WRAP_CONTENT shows the line,
							// and height 0 hides it when nobody is chosen.
							text_view_members.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
							text_view_members.setText(displayNames.toString().substring(1,
									displayNames.toString().length() - 1));
						} else {
							text_view_members.getLayoutParams().height = 0;
							text_view_members.setText("");
						}

						dialogPlus.dismiss();
					}
				});

			}
		});

		ImageButton btnEnviar = (ImageButton) findViewById(R.id.btnEnviar);
		Drawable wrappedDrawable2 = DrawableCompat.wrap(getResources()
				.getDrawable(R.drawable.ic_send_24dp));
		DrawableCompat.setTint(wrappedDrawable2,
				Color.parseColor(tema.getValue()));
		btnEnviar.setImageDrawable(wrappedDrawable2);

		final Context comments = this;
		btnEnviar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					EditText editComment = (EditText) findViewById(R.id.editComment);
					// When the device is offline or the text is empty, the click does nothing and
					// shows no message.
					if (Utils.isOnline(comments)) {
						if (!editComment.getText().toString().equals("")) {

							// The task gets its own copy of the chosen members, because
							// listInComment is cleared right below while the task may still be
							// running.
							EnviaComentario envia = new EnviaComentario(
									comments, editComment.getText().toString(),
									path, profileUser.getEmail(), new ArrayList<Profile>(listInComment));
							envia.execute();

							editComment.setText("");
							text_view_members.setText("");
							// the sent members go back to the candidates; the next comment mentions only whom it picks
							list.addAll(listInComment);
							listInComment.clear();
						}
					}
				} catch (Exception e) {

				}
			}
		});

	}

	/**
	 * First task of the load chain. It shows a loading dialog, stores the project's users and
	 * groups, and in unsynced mode first stores the item.
	 */
	public class CarregaComentarios extends
			AsyncTask<Object, String, String> {

		private Context context;
		private String path;
		private SweetAlertDialog sweetAlertDialog;
		private ProfileDAO profileDAO;

		public CarregaComentarios(Context con, String path) {
			this.context = con;
			this.path = path;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				// If the dialog cannot be shown the field stays null, and onPostExecute guards its
				// dismiss for that case.
				sweetAlertDialog = Utils.showDialogLoading(this.context,
						"Por favor aguarde.", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(Object... params) {

			SettingDAO sdao = SettingDAO.getInstance();
			profileDAO = ProfileDAO.getInstance(context);
			String http = sdao.getSettingByKey("serverUrl").getValue();
			Crypt crypt = new Crypt();
			String user = sdao.getSettingByKey("userTemp")
					.getValue();
			String pass = "";
			try {
				// If decryption fails, pass stays empty and the requests still go out with
				// "user:".
				pass = crypt.decrypt(sdao.getSettingByKey(
						"passTemp")
						.getValue());
			} catch (Exception e) {
				e.printStackTrace();
			}

			String auth = user + ":" + pass;
			// Base64 of "user:pass", passed to every request this task makes.
			String strAuth = Base64.encodeToString(auth.getBytes(),
					Base64.DEFAULT);

			// Unsynced items are fetched from /api/projects/read and stored here, so later screens
			// can read them from the DAOs.
			if (!sync) {
				String pathUrlEncoded = path;
				try {
					// If encoding fails, the raw path is used in the query.
					pathUrlEncoded = URLEncoder.encode(path, "UTF-8");
				} catch (Exception e) {
				}

				JSONObject serviceResult = Utils.requestWebServiceJSONObject(
						strAuth, http + "/api/projects/read?path="
								+ pathUrlEncoded);

				ObjectMapper objectMapper = ObjectMapperFactory.getInstance();
				// Each type is parsed with Jackson, tagged with the project id, and replaces the
				// stored copy for the path (delete, then save). A parse or save failure is logged
				// and the user sync still runs.
				if (path.contains(".analysis")) {
					try {
						TypeReference<NewAnalysis> typeReference = new TypeReference<NewAnalysis>() {
						};

						NewAnalysis analysis = objectMapper.readValue(
								serviceResult.toString(), typeReference);
						analysis.setIdProjeto(projeto.getId_externo());

						NewAnalysisDAO nadao = NewAnalysisDAO.getInstance();

						nadao.deleteByPath(path);

						nadao.Save(analysis);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (path.contains(".kpi")) {
					try {
						TypeReference<NewKpi> typeReference = new TypeReference<NewKpi>() {
						};

						NewKpi newKpi = objectMapper.readValue(
								serviceResult.toString(), typeReference);
						newKpi.setId_projeto(projeto.getId_externo());

						NewKpiDAO nkdao = NewKpiDAO.getInstance();

						nkdao.deleteByPath(path);

						nkdao.Save(newKpi);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (path.contains(".maps")) {
					try {
						TypeReference<NewMaps> typeReference = new TypeReference<NewMaps>() {
						};

						NewMaps newMaps = objectMapper.readValue(
								serviceResult.toString(), typeReference);
						newMaps.setId_projeto(projeto.getId_externo());

						NewMapsDAO nmdao = NewMapsDAO.getInstance();

						nmdao.deleteByPath(path);

						nmdao.Save(newMaps);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (path.contains(".dashboard")) {
					try {
						TypeReference<NewDashBoardT> typeReference = new TypeReference<NewDashBoardT>() {
						};

						NewDashBoardT dashBoard = objectMapper.readValue(
								serviceResult.toString(), typeReference);
						dashBoard.setIdProjeto(projeto.getId_externo());

						NewDashBoardDAOT nddao = NewDashBoardDAOT.getInstance();

						nddao.deleteByPath(path);

						nddao.Save(dashBoard);

					} catch (Exception e) {
						e.printStackTrace();

					}
				}
			}

			// One ETag setting per project. It is created empty the first time so the request
			// helper always has a Setting to read and update.
			Setting eTagListUsersByProject = sdao.getSettingByKey("eTagListUsersByProject"
					+ projeto.getId_externo());
			if (eTagListUsersByProject == null) {
				eTagListUsersByProject = new Setting(
						"eTagListUsersByProject"
								+ projeto.getId_externo(), "");
				sdao.Save(eTagListUsersByProject);
			}
			ArrayList<String> listProfile = new ArrayList<String>();
			try {
				JSONArray list = Utils.requestWebServiceJSONArrayEtag(strAuth,
						http + "/api/users/list?project="
								+ URLEncoder.encode(projeto.getName(), "UTF-8"), eTagListUsersByProject,
						sdao);
				if (list != null && list.length() > 0) {

					// The last array element is a status object, and only "authenticate" equal to
					// "200" processes the records before it. For example, with length 4, indices 0
					// to 2 are users and index 3 is the status.
					JSONObject obj = list.getJSONObject(list.length() - 1);
					if (obj.get("authenticate").equals("200")) {
						int c = 0;
						while (c < list.length() - 1) {
							try {
								obj = list.getJSONObject(c);
								// Verifica se não e um profile repetido
								if (!listProfile.contains(obj
										.getString("email"))) {
									// getProfileByEmail returns a Profile whose username is null
									// when none is stored. That case starts a fresh Profile and
									// saves it; otherwise the stored one is updated.
									Profile p = profileDAO
											.getProfileByEmail(obj
													.getString("email"));

									boolean update = false;
									if (p.getUsername() != null) {
										update = true;
									} else {
										p = new Profile();
									}

									p.setId_externo(obj.getInt("id"));
									p.setUsername(obj.getString("username"));
									p.setEmail(obj.getString("email"));
									p.setAvatarLink("");

									// The avatar is downloaded from the server URL plus avatarLink
									// and saved under the user's id in Utils.pathProfileImage. The
									// stored avatarLink itself is left empty.
									Bitmap btm = Utils.getBitmapFromURL(
											strAuth, http
													+ obj.getString("avatarLink"));
									Utils.saveInDirectoryImage(Utils.pathProfileImage,
											String.valueOf(obj.getInt("id")), btm,
											getContextView());

									p.setDisplayName(obj
											.getString("displayName"));
									p.setPreferredLanguage(obj
											.getString("preferredLanguage"));

									p.setId_projeto(projeto.getId_externo());

									if (update) {
										profileDAO.Update(p);
									} else {
										profileDAO.Save(p);
									}
									listProfile.add(obj.getString("email"));
								}
							} catch (Exception e) {
								// A failure in one user record skips only that user; the loop
								// continues with the next index.
								e.printStackTrace();
							}
							c++;
						}
					}
				} else {
					// A null or empty response sets the project's user ETag value to "0".
					eTagListUsersByProject.setValue("0");
					sdao.Save(eTagListUsersByProject);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			Setting eTagListGroupsByProject = sdao.getSettingByKey("eTagListGroupsByProject"
					+ projeto.getId_externo());
			if (eTagListGroupsByProject == null) {
				eTagListGroupsByProject = new Setting(
						"eTagListGroupsByProject"
								+ projeto.getId_externo(), "");
				sdao.Save(eTagListGroupsByProject);
			}
			try {
				JSONArray list = Utils.requestWebServiceJSONArrayEtag(strAuth,
						http + "/api/users/groups?project="
								+ URLEncoder.encode(projeto.getName(), "UTF-8"), eTagListGroupsByProject,
						sdao);
				if (list != null && list.length() > 0) {

					// The group list uses the same layout, with the status object last.
					JSONObject obj = list.getJSONObject(list.length() - 1);
					if (obj.get("authenticate").equals("200")) {
						int c = 0;
						while (c < list.length() - 1) {
							try {
								obj = list.getJSONObject(c);

								Group g = groupDAO
										.getGroupByIdExterno(obj.getInt("id"));

								boolean update = false;
								// A stored group is recognized by a non-null name; otherwise a new
								// Group is saved.
								if (g.getName() != null) {
									update = true;
								} else {
									g = new Group();
								}

								g.setId_externo(obj.getInt("id"));
								g.setId_projeto(projeto.getId_externo());
								g.setName(obj.getString("name"));

								if (update) {
									groupDAO.Update(g);
								} else {
									groupDAO.Save(g);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
							c++;
						}
					}
				} else {
					// A null or empty response sets the project's group ETag value to "0".
					eTagListGroupsByProject.setValue("0");
					sdao.Save(eTagListGroupsByProject);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The result is always an empty string, so the null check in onPostExecute passes and
			// loadComments runs even after failed requests.
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				// Guarded because the dialog may be null if showing it failed.
				sweetAlertDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (result != null){
				loadComments();
			}

		}
	}

	/**
	 * Second task of the chain. It replaces the stored comments for the path with the server's
	 * list, then hands over to start() on the UI thread.
	 */
	public class LoadComments extends AsyncTask<Object, String, String> {

		Context context;

		public LoadComments(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(Object... params) {
			SettingDAO sdao = SettingDAO.getInstance();
			String http = sdao.getSettingByKey("serverUrl").getValue();
			Crypt crypt = new Crypt();
			String user = sdao.getSettingByKey("userTemp")
					.getValue();
			String pass = "";
			try {
				pass = crypt.decrypt(sdao.getSettingByKey(
						"passTemp")
						.getValue());
			} catch (Exception e) {
				e.printStackTrace();
			}
			String auth = user + ":" + pass;
			String strAuth = Base64.encodeToString(auth.getBytes(),
					Base64.DEFAULT);
			JSONArray list;
			// ETag setting keyed by the item path, created empty the first time like the project
			// ones.
			Setting eTagCommentList = sdao.getSettingByKey("eTagCommentList"
					+ path);
			if (eTagCommentList == null) {
				eTagCommentList = new Setting("eTagCommentList"
						+ path, "");
				sdao.Save(eTagCommentList);
			}

			String serviceUrl;
			try {
				serviceUrl = http + "/api/note/comments?path="
						+ URLEncoder.encode(path, "UTF-8");
			} catch (Exception e) {
				serviceUrl = http + "/api/note/comments?path="
						+ path;
			}
			// Any failure while reading a comment stops the whole loop
			try {
				list = Utils.requestWebServiceJSONArrayEtag(strAuth, serviceUrl,
						eTagCommentList, sdao);
				// Stored comments for the path are removed as soon as the request returns, before
				// its contents are checked, and are then refilled from the response entries.
				commentObjectDAO.deleteByIdPath(path);
				if (list != null) {
					if (list.length() > 0) {
						JSONObject obj = list.getJSONObject(list.length() - 1);
						if (obj.get("authenticate").equals("200")) {
							int c = 0;
							// As with users, the last element is the status object and only the
							// entries before it are comments.
							while (c < list.length() - 1) {
								obj = list.getJSONObject(c);

								CommentObject commentObject = commentObjectDAO
										.getCommentObjectById(obj
												.getString("id"));

								if (commentObject == null) {
									commentObject = new CommentObject();

									commentObject.setId_externo(obj
											.getInt("id"));

									int userId;
									// "user" may be a plain id or an object holding "id"; the
									// second form is read when the first one throws.
									try {
										userId = obj.getInt("user");
									}catch (Exception e){
										JSONObject userObj = obj.getJSONObject("user");
										userId = userObj.getInt("id");
									}

									commentObject.setId_profile(userId);
									commentObject.setCreationTime(obj
											.getString("creationTime"));
									commentObject.setPath(obj
											.getString("path"));
									commentObject.setComment(obj
											.getString("comment"));

									ArrayList<String> listDisplayName = new ArrayList<String>();

									// Groups arrive in two shapes. If the first element is an
									// object with "username", objects are read and the ids stored
									// as a Java list string such as "[3, 7]". Otherwise the array
									// holds plain ids and is stored as its JSON text, such as
									// "[3,7]". Either way, the group names are added to the member
									// names.
									try {
										JSONArray groups = obj
												.getJSONArray("groups");
										if (groups.length() > 0) {
											JSONObject objGroup = groups
													.optJSONObject(0);
											if (objGroup != null && objGroup
													.has("username")) {
												ArrayList<Integer> listG = new ArrayList<Integer>();
												int p = 0;
												while (p < groups.length()) {
													objGroup = groups
															.getJSONObject(p);
													listG.add(objGroup
															.getInt("id"));
													Group g = groupDAO
															.getGroupByIdExterno(objGroup
																	.getInt("id"));
													listDisplayName
															.add(g.getName());
													p++;
												}
												commentObject
														.setGroups(listG
																.toString());
											} else {
												commentObject
														.setGroups(groups
																.toString());
												int p = 0;
												while (p < groups.length()) {
													int id = groups
															.getInt(p);

													Group g = groupDAO
															.getGroupByIdExterno(id);

													listDisplayName
															.add(g.getName());
													p++;
												}
											}
										} else {
											commentObject.setGroups("");
										}
									} catch (Exception e) {
										e.printStackTrace();
										commentObject.setGroups("");
									}

									try {
										JSONArray users = obj
												.getJSONArray("users");

										// Each user entry is read as an object with "id", or as a
										// bare integer when that fails. Each id is stored and the
										// profile's display name is added after the group names.
										if (users.length() > 0) {
											ArrayList<Integer> listU = new ArrayList<Integer>();
											int p = 0;
											while (p < users.length()) {
												try {
													JSONObject objUsers = users
															.getJSONObject(p);
													listU.add(objUsers
															.getInt("id"));
													Profile pr = profileDAO
															.getProfileByIdExterno(objUsers
																	.getInt("id"));
													listDisplayName
															.add(pr.getDisplayName());
												} catch (Exception e) {
													int idUser = (Integer) users
															.get(p);
													listU.add(idUser);
													Profile pr = profileDAO
															.getProfileByIdExterno(idUser);
													listDisplayName
															.add(pr.getDisplayName());
												}
												p++;
											}
											commentObject.setUsers(listU
													.toString());
										} else {
											commentObject.setUsers("");
										}
									} catch (Exception e) {
										e.printStackTrace();
										commentObject.setUsers("");
									}

									// Group names come first, then user names, e.g. "[Sales,
									// Ana]".
									commentObject.setMembers(listDisplayName.toString());

									commentObjectDAO
											.Save(commentObject);
								}
								c++;
							}
						}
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

            // The stored comments are now complete, so start() can build the list from the DAO.
            start();
        }

    }
}

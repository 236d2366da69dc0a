/*
 * Shows one project's folder tree as a list the user can drill into, search, star and open, and
 * refreshes the tree and the local records of its items from the server on a pull. Navigation is a
 * stack indexed by pos, which starts at 1 for the root. Each level keeps its rows in back, its
 * title in title, its opened path in pathFolder and its Child in backListChild, and onBackPressed
 * reads them back one level lower. exibeEstrutura turns a Child into four parallel lists,
 * snapshots them and hands them to CreateDiretorioList, which builds the CustomListDir adapter and
 * wires clicks and refresh. GetDataTask downloads the tree and each leaf object off the UI thread;
 * onPostExecute then stores the tree on the project and redraws the open folder, found through
 * jsonChecked.
 */
package br.com.pelratix.bim;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SearchView.OnCloseListener;
import android.widget.TextView;
import android.widget.Toast;

import br.com.pelratix.bim.API.ObjectMapperFactory;
import br.com.pelratix.bim.API.kpi.NewKpi;
import br.com.pelratix.bim.API.kpi.NewKpiDAO;
import br.com.pelratix.bim.API.maps.NewMaps;
import br.com.pelratix.bim.API.maps.NewMapsDAO;
import br.com.pelratix.bim.API.profile.NewProfile;
import br.com.pelratix.bim.API.profile.NewProfileDAO;
import br.com.pelratix.bim.API.projeto.Child;
import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.API.projeto.NewProjetoDAO;
import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.DAO.AnalysisDAO;
import br.com.pelratix.bim.DAO.DashBoardDAO;
import br.com.pelratix.bim.DAO.KpiDAO;
import br.com.pelratix.bim.DAO.MapsDAO;
import br.com.pelratix.bim.DAO.MapsFiltersDAO;
import br.com.pelratix.bim.DAO.MapsQueryParamsDAO;
import br.com.pelratix.bim.DAO.SincronizacaoDAO;
import br.com.pelratix.bim.model.Analysis;
import br.com.pelratix.bim.model.DashBoard;
import br.com.pelratix.bim.model.Kpi;
import br.com.pelratix.bim.model.Maps;
import br.com.pelratix.bim.model.MapsFilters;
import br.com.pelratix.bim.model.MapsQueryParams;
import br.com.pelratix.bim.utils.Crypt;
import br.com.pelratix.bim.utils.CustomTypefaceSpan;
import br.com.pelratix.bim.utils.Utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jayway.jsonpath.JsonPath;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.helper.StringUtil;

/**
 * Helpers such as WriteLog, isOnline, showItem and convertDpToPixel are inherited and called
 * unqualified. The empty onClick only satisfies OnClickListener; real clicks go through listeners
 * set on each view.
 */
public class Estruturas extends Utils implements OnClickListener{
	
	/**
	 * Adapter currently set on listViewProject. It is replaced on every CreateDiretorioList call
	 * and on every published filter result, so search and close act on the list on screen.
	 */
	private CustomListDir customAdapterProject;
	/**
	 * Project id from the intent extra id_projeto, 0 when absent. It is used for the DAO lookup,
	 * the saved state and the server URLs.
	 */
	private int id_proj;
	/**
	 * Depth of the open folder: 1 is the project root and 0 means leave the activity. It indexes
	 * back, title and pathFolder, while backListChild uses pos - 1. Example: root, then folder A,
	 * then folder B gives pos 3, with B's rows in back[3] and B's Child at backListChild[2].
	 */
	private int pos;
	/**
	 * Raw tree from the last refresh that ran while online; here it is only written into the saved
	 * state.
	 */
	private JSONArray diretorios = new JSONArray();
	/**
	 * Title for each depth, stored at index pos when a folder row is clicked. Indexes below 2 are
	 * never filled by clicks, so the root keeps the activity's own title.
	 */
	private JSONArray title;
	/**
	 * Snapshot for each depth of the rows drawn there, holding the keys nomeDir, descDir,
	 * children, diretorio and nomeItem. exibeEstrutura writes it; back and restore read it.
	 */
	private JSONArray back;
	private ListView listViewProject;
	/**
	 * Bundle key for the single JSON string that holds the whole saved state.
	 */
	final static String strInstance = "";
	/**
	 * Path of the folder opened at each depth, stored as objects with a path key at index pos.
	 * Being static, it is shared by every instance of this activity and outlives them; onCreate
	 * resets it on a fresh start.
	 */
	private static JSONArray pathFolder;
	private static Bundle stateBundle;
	/**
	 * Rounded backgrounds made once in onCreate from the theme colour with 6 dp corners. The white
	 * one backs folder rows; the comment and access buttons of object rows use the left and right
	 * ones.
	 */
	private GradientDrawable gradientDrawableAcessarRight = null;
	private GradientDrawable gradientDrawablePasta = null;
	private GradientDrawable gradientDrawableComentariosLeft = null;
	private GradientDrawable gradientDrawableAcessar = null;
	/**
	 * Child shown at each depth, at index pos - 1, so onBackPressed can redraw a level with the
	 * Child its clicks resolve against. exibeEstrutura inserts rather than replaces, so entries
	 * for lower depths keep their indexes.
	 */
	private List<Child> backListChild;
	/**
	 * Lists of the open folder, set each time a folder is drawn or restored; the adapter's filter
	 * returns these on an empty query.
	 */
	private ArrayList<String> nomeDirOriginal;
	private ArrayList<String> descDirOriginal;
	private ArrayList<String> diretorioOriginal;
	private ArrayList<String> nomeItemOriginal;
	/**
	 * Pull-to-refresh container. A pull starts GetDataTask, and onPostExecute stops the spinner.
	 */
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private NewProfileDAO newProfileDAO;
	/**
	 * Profile read once in onCreate; its external id goes into the resources URL, the favorite
	 * request and showItem.
	 */
	private NewProfile newProfile;
	private NewProjetoDAO newProjetoDAO;
	/**
	 * Theme setting whose value is a colour string, passed to Color.parseColor for the action bar
	 * and to the gradient builder.
	 */
	private Setting tema;
	private Setting temaSelected;
	/**
	 * Leaf paths gathered by collectObjectPaths, each fetched one by one in GetDataTask. Entries are
	 * only ever added here.
	 */
	private ArrayList<String> listObjects = new ArrayList<String>();
	/**
	 * Project record for id_proj. isSync decides whether trees are drawn and leaf objects fetched,
	 * and its child list is the root of the tree.
	 */
	private NewProjeto newProjeto;
	/**
	 * Decrypts the stored passTemp setting before it goes into the request authorization.
	 */
	private Crypt crypt;
	/**
	 * Local stores read to build rows, stars and search results, and rewritten object by object on
	 * refresh.
	 */
	private AnalysisDAO adao;
	private DashBoardDAO ddao;
	private KpiDAO kdao;
	private MapsDAO mdao;
	private SincronizacaoDAO syncDAO;
	private ProgressDialog pd;
	private NewKpiDAO nkdao;
	private NewMapsDAO mnewdao;
	/**
	 * Icon font loaded from assets; glyph strings taken from resources are drawn with it on
	 * buttons and in spans.
	 */
	private Typeface font;
	/**
	 * Stores of map query parameters and their filter items, keyed by map path; each map's entries
	 * are cleared and refilled on refresh.
	 */
	private MapsQueryParamsDAO mapsQueryParamsDAO;
	private MapsFiltersDAO mapsFiltersDAO;
	private String nomeProjeto;
	

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    	// State goes to savedInstanceState under strInstance, read back in onCreate. Any exception
    	// is swallowed so super still runs; diretorios stays an empty array until a refresh has
    	// finished.
    	try {
    		JSONObject obj = new JSONObject();
    		obj.put("id_proj", id_proj);
    		obj.put("pos", pos);
    		obj.put("diretorios", diretorios.toString());
    		obj.put("title",title.toString());
    		obj.put("back",back.toString());
    		obj.put("nomeProjeto",nomeProjeto);
    		obj.put("pathFolder",pathFolder.toString());
    		savedInstanceState.putString(strInstance, obj.toString());
		} catch (Exception e) {}

        super.onSaveInstanceState(savedInstanceState);
    }
    
    /**
     * Reads back the same keys as onCreate's restore branch, which has already run by now.
     * newProjeto, pathFolder and the list on screen stay as onCreate set them.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            JSONObject obj = new JSONObject(savedInstanceState.getString(strInstance));
            id_proj = obj.getInt("id_proj");
            pos = obj.getInt("pos");
            diretorios = new JSONArray(obj.getString("diretorios"));
            title = new JSONArray(obj.getString("title"));
            back = new JSONArray(obj.getString("back"));
            nomeProjeto = obj.getString("nomeProjeto");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.estruturas);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
		
		// Profile, project DAO, settings, drawables, DAOs and font are all set up before either
		// branch, since exibeEstrutura and the adapter read them.
		newProfileDAO= NewProfileDAO.getInstance();
		newProfile = newProfileDAO.getProfile();
		newProjetoDAO = NewProjetoDAO.getInstance();
		crypt = new Crypt();		
		
		SettingDAO sdao = SettingDAO.getInstance();
		tema = sdao.getSettingByKey("tema");			
		temaSelected = sdao.getSettingByKey("temaSelected");
		// The theme value must be a colour string Color.parseColor accepts, for example #1E88E5;
		// any other value throws here.
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(tema.getValue().toString())));
		
		// Corner radius of 6 dp, converted to pixels for the current screen density.
		float radius = Utils.convertDpToPixel(6.0f,this);
		
		gradientDrawableAcessar = Utils.getGradientDrawable(tema.getValue(),0,0,0,0,radius,radius,radius,radius);		
		gradientDrawableAcessarRight = Utils.getGradientDrawable(tema.getValue(),0,0,0,0,radius,radius,0,0);		
		gradientDrawableComentariosLeft = Utils.getGradientDrawable(tema.getValue(),0,0,0,0,0,0,radius,radius);
		gradientDrawablePasta = Utils.getGradientDrawable("#ffffff",radius,radius,radius,radius,radius,radius,radius,radius);
		
		adao = AnalysisDAO.getInstance();
		ddao = DashBoardDAO.getInstance(getContextView());
		kdao = KpiDAO.getInstance(getContextView());
		mdao = MapsDAO.getInstance(getContextView());
		nkdao = NewKpiDAO.getInstance();
		mnewdao = NewMapsDAO.getInstance();		
		syncDAO = SincronizacaoDAO.getInstance(getContextView());	
		mapsQueryParamsDAO = MapsQueryParamsDAO.getInstance(getContextView());
		mapsFiltersDAO = MapsFiltersDAO.getInstance(getContextView());
		font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");
		
		
		// Filled either by the restore walk below or by exibeEstrutura on a fresh start.
		backListChild = new ArrayList<Child>();
		
		// Restore path: rebuilds the stack from the saved JSON instead of reading the intent. Any
		// exception is printed, and the screen keeps whatever was set up before it.
		if (savedInstanceState != null) {
			
			try {
				JSONObject obj = new JSONObject(savedInstanceState.getString(strInstance));
				id_proj = obj.getInt("id_proj");
				// Only the id is saved, so the project is loaded again from it.
				newProjeto = newProjetoDAO.getProjetoById(id_proj);
				pathFolder = new JSONArray(obj.getString("pathFolder"));
				pos = obj.getInt("pos");
				diretorios = new JSONArray(obj.getString("diretorios"));
				title = new JSONArray(obj.getString("title"));
				
				// The root has no stored title and keeps the activity's own.
				JSONObject o = pos > 1 ? title.getJSONObject(pos) : new JSONObject().put("title", getTitle());
				setTitle(o.getString("title"));
				
				// A numeric last path segment is shown as the personalFolder string instead of the
				// number.
				if (StringUtil.isNumeric(o.getString("title"))){
					setTitle(getResources().getString(R.string.personalFolder));
				}
				
				back = new JSONArray(obj.getString("back"));
				nomeProjeto = obj.getString("nomeProjeto");
				
				// The lists come from the snapshot of the open folder, and backListChild is built
				// again from the project's tree down the saved folder paths.
				Child children = new Child();
				children.setChildList(newProjeto.getChildList());
				backListChild.add(children);
				// Walks down one level per depth and picks the child whose path equals the one
				// saved at that depth. Example: pos 3 adds the root, then the folder at
				// pathFolder[2], then the one at pathFolder[3], giving entries at indexes 0 to 2.
				// When no child matches, the same Child is added again.
				for (int d = 2; d <= pos; d++) {
					for (Child c : children.getChildList()) {
						if (c.getPath().equals(pathFolder.getJSONObject(d).getString("path"))) children = c;
					}
					backListChild.add(children);
				}
				// back[pos] holds the rows of the folder that was open. They are drawn directly,
				// without new DAO lookups and without a new stack entry.
				obj = back.getJSONObject(pos);
			
				ArrayList<String> nomeDir = new Gson().fromJson(obj.get("nomeDir").toString(), new TypeToken<List<String>>() {}.getType());
				ArrayList<String> descDir = new Gson().fromJson(obj.get("descDir").toString(), new TypeToken<List<String>>() {}.getType());
				ArrayList<String> diretorio = new Gson().fromJson(obj.get("diretorio").toString(), new TypeToken<List<String>>() {}.getType());
				ArrayList<String> nomeItem = new Gson().fromJson(obj.get("nomeItem").toString(), new TypeToken<List<String>>() {}.getType());
				
				// The snapshot becomes what the search filter falls back to.
				nomeDirOriginal = nomeDir;
				descDirOriginal = descDir;
				diretorioOriginal = diretorio;
				nomeItemOriginal = nomeItem;
				
				CreateDiretorioList(nomeDir, descDir, children, diretorio, nomeItem);	
			} catch (Exception e){
				e.printStackTrace();
			}
			
		} else {
			
			// Fresh start from the intent; when the extras are missing, id_projeto defaults to 0
			// and nomeProjeto may be null.
			Intent i = getIntent();
			id_proj = i.getIntExtra("id_projeto", 0);
			nomeProjeto =i.getStringExtra("nomeProjeto");
			newProjeto = newProjetoDAO.getProjetoById(id_proj);				
			
			pos = 1;
			back = new JSONArray();
			title = new JSONArray();
			pathFolder = new JSONArray();
			
			try {					
				// Only a synced project is drawn here. For any other project no adapter or refresh
				// listener is attached, since both are set in CreateDiretorioList.
				if (newProjeto.isSync()){	
					// The root is wrapped in a Child that holds a copy of the project's top-level
					// list.
					Child child = new Child();
					List<Child> childList = new ArrayList<Child>();
					
					for (Child c: newProjeto.getChildList()){						
						childList.add(c);
					}
					
					child.setChildList(childList);
					exibeEstrutura(child);									
				}				
				
			} catch (Exception e) {
				e.printStackTrace();
			}	
			
		}		
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Sets the animation pair for the transition that follows pausing, the reverse of the pair
		// chosen in onCreate.
		overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.estruturas, menu);
		
		SearchManager searchManager =  (SearchManager)getSystemService(Context.SEARCH_SERVICE);
	    SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();  
	     
	    // The search view is bound to this activity's searchable configuration. Queries are
	    // handled only by the listeners below, and submit does nothing extra.
	    searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
	     
	    SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener()
	    {
	        @Override
	        public boolean onQueryTextChange(String newText)
	        {      	        	
        		try {
        			// Each keystroke filters the adapter on screen. The filter queries the
        			// database, so results are not narrowed from the previous query. Before any
        			// list is built the adapter is null, and the exception is printed.
        			customAdapterProject.getFilter().filter(newText);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
            	        	
	            return true;
	        }

	        @Override
	        public boolean onQueryTextSubmit(String query)
	        {	        	
	            return true;
	        }
	    };

	    searchView.setOnQueryTextListener(textChangeListener);
	    
	    // Closing or collapsing the search filters with an empty string, which brings back the
	    // open folder's original lists.
	    searchView.setOnCloseListener(new OnCloseListener(){

			@Override
			public boolean onClose() {
				if (customAdapterProject != null) customAdapterProject.getFilter().filter("");
				return true;
			}
	    	
	    });
	    
	    MenuItem menuItem = menu.findItem(R.id.menu_search);
	    // Collapse listeners exist from API 14 on; older versions set the same close listener
	    // again instead.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	        menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
	            @Override
	            public boolean onMenuItemActionCollapse(MenuItem item) {
	            	if (customAdapterProject != null) customAdapterProject.getFilter().filter("");
	                return true;
	            }
	            @Override
	            public boolean onMenuItemActionExpand(MenuItem item) {
	                return true;
	            }
	        });
	    } else {
	    	searchView.setOnCloseListener(new SearchView.OnCloseListener(){
				
				@Override
				public boolean onClose() {					
					if (customAdapterProject != null) customAdapterProject.getFilter().filter("");
					return true;
				}
	    		
	    	});
	    }
	                
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean state = true;
		switch (item.getItemId()) {
		// The home button acts as back, so it climbs one level of the folder stack instead of
		// leaving at once.
		case android.R.id.home:
			onBackPressed();
			break;
		
			
		case R.id.sairEstruturas:			
			// Goes to Login with EXIT set; FLAG_ACTIVITY_CLEAR_TOP finishes the activities above
			// an existing Login instance in the task.
			Intent telaLogin = new Intent(getApplicationContext(), Login.class);
			telaLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			telaLogin.putExtra("EXIT", true);
			startActivity(telaLogin);
			// falls through to the default handling
			default:		
			state = super.onOptionsItemSelected(item);
		}

		return state;
	}
	
	/**
	 * Gives the activity as a Context from inner classes, where this would be the inner object.
	 */
	private Context getContextView(){
		return this;
	}
	
	/**
	 * Builds the adapter over the four parallel lists and attaches the row click and refresh
	 * listeners, again on every call. child is the folder whose children the rows show, and a
	 * click looks up the clicked Child in it by path.
	 */
	public void CreateDiretorioList(final ArrayList<String> nomeDir, final ArrayList<String> descDir, final Child child, final ArrayList<String> diretorio, final ArrayList<String> nomeItem){	
		
		listViewProject = (ListView) findViewById(R.id.listDiretorios);
		listViewProject.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, final int position, long arg3) {
				// The row's item is its path from nomeDir, and the last segment after / becomes
				// the title. Example: /proj/Sales gives the title Sales.
				String s[] = String.valueOf(adapter.getItemAtPosition(position)).split("/");
				
				try {
					// pos rises first, so the title, the path and exibeEstrutura all write at the
					// new depth, one level above the folder just left.
					pos++;   
	
					try {
						JSONObject obj = new JSONObject();
						obj.put("title", s[s.length-1]);						
						
						title.put(pos,obj);
						
						setTitle(s[s.length-1]);		
						
						if (StringUtil.isNumeric(s[s.length-1])){
							setTitle(getResources().getString(R.string.personalFolder));
						}
						
						JSONObject path = new JSONObject();
						path.put("path", String.valueOf(adapter.getItemAtPosition(position)));
						// The clicked path is kept for its depth so a later refresh or restore can
						// find this folder again.
						pathFolder.put(pos, path);						
					} catch (Exception e1){
						e1.printStackTrace();
					}
					
					if (newProjeto.isSync()){									
						// Rows skip items not available on mobile, so the child is found by the
						// row's path, not by its position.
						Child c = null;
						for (Child ch : child.getChildList()) {
							if (ch.getPath().equals(String.valueOf(adapter.getItemAtPosition(position)))) c = ch;
						}
						
						exibeEstrutura(c);						
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					WriteLog(e.toString());
				}
				
			}
		});
		
		customAdapterProject = new CustomListDir(this, nomeDir, descDir, diretorio, nomeItem);
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);		
		
		mSwipeRefreshLayout.setColorSchemeResources(R.color.colorTema1, R.color.colorTema2, R.color.colorTema4);
		
		mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
        		GetDataTask d = new GetDataTask();
				d.execute();
            }
        });	
		
		listViewProject.setAdapter(customAdapterProject);
	}
	
    /**
     * Downloads the project's resource tree and, for a synced project, the details of each leaf
     * object, replacing their local records. It runs on a worker thread and hands the tree to
     * onPostExecute as a JSON string.
     */
    private class GetDataTask extends AsyncTask<Object, String, String> {

	    @Override
	    protected String doInBackground(Object... params) {
	    	SettingDAO sdao = SettingDAO.getInstance();
			String http = sdao.getSettingByKey("serverUrl").getValue();		
			JSONArray children =  new JSONArray();
			JSONObject obj;
			
			// Credentials come from the userTemp and passTemp settings. If decryption fails, the
			// error is logged and the password stays empty.
			String user = sdao.getSettingByKey("userTemp").getValue();		
			String pass = "";
			
			try {
				pass = crypt.decrypt(sdao.getSettingByKey("passTemp").getValue());
			} catch (Exception e) {
				WriteLog(e.toString());
			}
			
			// The pair user:pass is Base64 encoded for the request. Example: user u with password
			// p is encoded from the text u:p.
			String auth = user+":"+pass;		
			String strAuth = Base64.encodeToString(auth.getBytes(), Base64.DEFAULT);
			
			try {									
				// Asks for the tree of analyses, dashboards, maps, KPIs and new maps visible to
				// this profile. Its top-level children array is both the return value and the
				// source of the leaf paths.
				obj = Utils.requestWebServiceJSONObject(strAuth, http+"/api/projects/"+id_proj+"/find-resources-for/"+newProfile.getId_externo()+"?filter=analysis&filter=dashboard&filter=maps&filter=kpi&filter=newmap");
				
				children = obj.getJSONArray("children");					
				
				// Leaf objects are fetched only for a synced project; otherwise just the tree is
				// returned.
				if (newProjeto.isSync()){
					// Appends the leaf paths of this tree to listObjects, which the loop below
					// walks.
					collectObjectPaths(children);						
					
					JSONObject information;				
					// These local DAO instances shadow the fields of the same name inside this
					// loop.
					DashBoardDAO ddao = DashBoardDAO.getInstance(getContextView());
					MapsDAO mdao = MapsDAO.getInstance(getContextView());
					
					for (String path : listObjects){
						String urlEncoded;
						
						// The path is URL-encoded in UTF-8 as a query parameter; if encoding
						// throws, the raw path is sent.
						try {
							urlEncoded = URLEncoder.encode(path,"UTF-8");
						} catch (Exception e) {
							urlEncoded = path;
						}
						
						// Each object is fetched and stored inside its own try, so a failing path
						// is logged and the loop goes on.
						try {
							obj = Utils.requestWebServiceJSONObject(strAuth, http+"/api/projects/read?path="+urlEncoded);
							information = obj.getJSONObject("information");
							String changeTime = "";
							
							// The type is chosen by a substring test on the path, in the order
							// analysis, dashboard, kpi, maps, newmap; the first match wins.
							if (path.contains(".analysis")){
								// changeTime is the first entry of information.changes, or
								// creationTime when that entry cannot be read.
								try {
									JSONArray changes = information.getJSONArray("changes");
									JSONObject change = changes.getJSONObject(0);
									changeTime = change.getString("changeTime");
								} catch (Exception e){
									changeTime = information.getString("creationTime");								
								}	
								
								// The existing record is looked up first so its favorite flag
								// survives. The new record takes that flag, the old one is deleted
								// by path and the new one is saved.
								Analysis analysisA = adao.getAnalysisByPath(path);
								
								Analysis a = new Analysis(obj.getString("analysisTitle"),"",information.getString("description"),information.getString("creationTime"),obj.getString("periodicity"),obj.getString("cubeName"),obj.getBoolean("showTable"),obj.getBoolean("showChart"),"",path,newProjeto.getId_externo(),changeTime,obj.getBoolean("dynamic"),obj.getString("lastDataUpdate"),obj.getBoolean("availableOnMobile"),false);
								if (analysisA == null){
									adao.Save(a);
								} else {
									a.setFavorite(analysisA.isFavorite());
									adao.deleteByPathProjeto(analysisA.getPath());
									adao.Save(a);								
								}
							} else if (path.contains(".dashboard")){
								DashBoard  dashboardD = ddao.getDashBoardByPath(path);
								JSONObject defaultFilters;
								JSONArray filters;
								boolean filter = false;
								
								// filter is true only when defaultFilters exists and its filters
								// array is not empty. changeTime stays empty for dashboards, since
								// no change time is read for them.
								if (obj.has("defaultFilters")){
									defaultFilters = obj.getJSONObject("defaultFilters");
									filters = defaultFilters.getJSONArray("filters");
									if (filters.length() > 0){
										filter = true;
									}
								}
								
								DashBoard  d = new DashBoard(obj.getString("dashboardTitle"),"",information.getString("description"),path,newProjeto.getId_externo(),changeTime,obj.getString("dashboardItems"),obj.getBoolean("availableOnMobile"),filter,obj.getString("defaultFilters"),obj.getString("filters"),obj.getString("fixedFilters"),obj.getString("lastModificationDate"),false);
								if (dashboardD == null){
									ddao.Save(d);
								} else {
									d.setFavorite(dashboardD.isFavorite());
									ddao.deleteByPathProjeto(dashboardD.getPath());
									ddao.Save(d);								
								}
							} else if (path.contains(".kpi")){
								try {
									JSONArray changes = information.getJSONArray("changes");
									JSONObject change = changes.getJSONObject(0);
									changeTime = change.getString("changeTime");
								} catch (Exception e){
									changeTime = information.getString("creationTime");								
								}			
								
								JSONObject kpiObj = obj.getJSONObject("kpi");
								
								Kpi k = kdao.getKpiByPath(path);
								
								Kpi kpi = new Kpi(kpiObj.getString("name"),"",information.getString("description"),information.getString("creationTime"),obj.getString("datasourceName"),path,newProjeto.getId_externo(),changeTime,obj.getString("lastModificationDate"),"",kpiObj.getBoolean("dynamic"),obj.getBoolean("availableOnMobile"),false);
								if (k == null){
									kdao.Save(kpi);
								} else {
									kpi.setFavorite(k.isFavorite());
									kdao.deleteByPathProjeto(k.getPath());
									kdao.Save(kpi);								
								}
							} else if (path.contains(".maps")){
								// The old parameters and filter items for this map are removed
								// before fresh ones are saved, so repeated refreshes don't pile
								// them up.
								mapsQueryParamsDAO.deleteByPath(path);
								mapsFiltersDAO.deleteByPath(path);
								
								// filter-items returns an object keyed by query parameter name,
								// each key holding that parameter's array of items.
								JSONObject filter = Utils.requestWebServiceJSONObject(strAuth, http+"/api/maps/filter-items?content="+urlEncoded);
								JSONArray queryParams = obj.getJSONArray("queryParams");
								
								for (int c = 0; c < queryParams.length(); c++){
									JSONObject queryParamsJSONObject = queryParams.getJSONObject(c); 	
									
									MapsQueryParams mapsQueryParams = new MapsQueryParams();
									mapsQueryParams.setName(queryParamsJSONObject.getString("name"));
									mapsQueryParams.setCaption(queryParamsJSONObject.getString("caption"));
									mapsQueryParams.setDescription(queryParamsJSONObject.getString("description"));
									mapsQueryParams.setCaptionSafe(queryParamsJSONObject.getString("captionSafe"));
									mapsQueryParams.setPath(path);
									
									mapsQueryParamsDAO.Save(mapsQueryParams);

									// A parameter with no key in that object throws here. That
									// ends this map's work, and its Maps record is not saved in
									// this refresh.
									JSONArray filterJsonArray = filter.getJSONArray(mapsQueryParams.getName());
									
									for (int d = 0; d < filterJsonArray.length(); d++) {
										JSONObject filterJsonObject = filterJsonArray.getJSONObject(d);
										
										MapsFilters mapsFilters = new MapsFilters();
										mapsFilters.setName(mapsQueryParams.getName());
										
										// Each element is one key/value pair, read as it is.
										// Example: {"12":"North"} gives key 12 and value North.
										String s = filterJsonObject.keys().next();
										mapsFilters.setKey(s);
										mapsFilters.setValue(filterJsonObject.getString(s));
										mapsFilters.setPath(path);											
										
										mapsFiltersDAO.Save(mapsFilters);
									}									
								}
								
								try {
									JSONArray changes = information.getJSONArray("changes");
									JSONObject change = changes.getJSONObject(0);
									changeTime = change.getString("changeTime");
								} catch (Exception e){
									changeTime = information.getString("creationTime");								
								}
								
								Maps maps = mdao.getMapsByPath(path);								
								
								// creationTime is read as a long and changeTime is parsed with
								// Long.parseLong, so a non-numeric value throws and this map is
								// skipped with a log entry.
								Maps m = new Maps(0, obj.getString("caption"), "", obj.getString("description"), information.getLong("creationTime"), obj.getString("datasourceName"), path, newProjeto.getId_externo(), Long.parseLong(changeTime), 0, obj.getString("positionStart"), obj.getInt("zoomStart"), obj.getBoolean("availableOnMobile"), false);
								if (maps == null){
									mdao.Save(m);
								} else {
									m.setFavorite(maps.isFavorite());
									mdao.deleteByPathProjeto(maps.getPath());
									mdao.Save(m);								
								}								
							} else if (path.contains(".newmap")){	
								try {
									JSONArray changes = information.getJSONArray("changes");
									JSONObject change = changes.getJSONObject(0);
									changeTime = change.getString("changeTime");
								} catch (Exception e){
									changeTime = information.getString("creationTime");								
								}
								
								NewMaps newMap = mnewdao.getMapsByPath(path);
								
								// The caption fills name, caption and title alike; zoomStart is
								// fixed at 0 and the external id at 0.
								NewMaps m = new NewMaps();
								m.setName(obj.getString("caption"));
								m.setCaption(obj.getString("caption"));
								m.setTitle(obj.getString("caption"));
								m.setDatasourceName(obj.getString("datasourceName"));
								m.setDescription(information.getString("description"));
								m.setCreationTime(information.getLong("creationTime"));
								m.setPath(path);
								m.setDataSync(Long.parseLong(changeTime));
								m.setId_projeto(newProjeto.getId_externo());
								m.setLastDataUpdate(obj.getLong("lastModificationDate"));
								m.setAvailableOnMobile(obj.getBoolean("availableOnMobile"));
								m.setZoomStart("0");
								m.setFavorite(false);
								m.setId_externo(0);
								
								if (newMap == null){
									mnewdao.Save(m);
								} else {
									m.setFavorite(newMap.isFavorite());
									mnewdao.deleteByPath(newMap.getPath());
									mnewdao.Save(m);								
								}	
							}						
						} catch (Exception e) {
							WriteLog(""+e);
						}
					}					
				}				
				
			} catch (Exception e) {
				WriteLog(e.toString());
			}
			
			// The tree is returned even for an unsynced project. It is [] when the first request,
			// or reading its children field, failed.
			return children.toString();			
	    }

	    @Override
	    protected void onPostExecute(String result) {
	        super.onPostExecute(result);	        
	        if (result != null){
	        	// When offline, the project's stored tree and the list are left as they are; the
	        	// spinner still stops below.
	        	if(isOnline(getContextView())){
					try {
						diretorios = new JSONArray(result);
						TypeReference<List<Child>> typeReference = new TypeReference<List<Child>>() {};
						ObjectMapper objectMapper = ObjectMapperFactory.getInstance();
						
						// The same JSON is mapped into Child objects and saved on the project, so
						// the next fresh start draws this tree.
						List<Child> childList = objectMapper.readValue(result, typeReference);
						
						newProjeto.setChildList(childList);
						newProjetoDAO.Update(newProjeto);
						
						// At the root the new tree is the folder. Deeper down, the open folder is
						// looked up by its saved path so arraychecked points at its children in
						// the new tree. Either way the open folder is drawn again from it.
						Child child = new Child();
						if (pos == 1){								
							if (newProjeto.isSync()){						
								child.setChildList(childList);
								exibeEstrutura(child);
							}
						} else {
							String s = pathFolder.getJSONObject(pos).getString("path");
							// Sets the static arraychecked to the children of the folder at this
							// path, when that folder is found.
							jsonChecked(new JSONArray(result), s);
							
							try {
								if (newProjeto.isSync()){											
									// If jsonChecked found nothing, arraychecked still holds what
									// an earlier call left. When it is null, the exception is
									// swallowed and the old list stays.
									child.setChildList(objectMapper.readValue(arraychecked.toString(), typeReference));
									exibeEstrutura(child);
								}
							} catch (Exception e) {}							
				
						}
					} catch (Exception e) {
						WriteLog(e.toString());
					}
				}
	        	mSwipeRefreshLayout.setRefreshing(false);	        		
	        }
	    }       
    }
    
    /**
     * Depth-first walk: a node with a children key is a folder and is descended into, and any
     * other node adds its path. Example: [{path /p/A, children [{path /p/A/x.kpi}]}, {path
     * /p/y.analysis}] adds /p/A/x.kpi, then /p/y.analysis. An exception stops the walk of the
     * level where it happens.
     */
    public void collectObjectPaths(JSONArray ja){
    	try {
	    	JSONObject jo;
	    	
	    	for (int i=0; i < ja.length(); i ++){
	    		jo = (JSONObject) ja.get(i);
	    		
	    		if (jo.has("children")){
	    			collectObjectPaths((JSONArray) jo.get("children"));
	    		} else {
	    			listObjects.add(jo.getString("path"));
	    		}
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}    	
	}
    
    /**
     * Result slot of jsonChecked, static and so shared across calls and instances; a search that
     * finds nothing leaves the previous value.
     */
    static JSONArray arraychecked;
    
    /**
     * Searches the tree level by level for the node whose path equals path, stores that node's
     * children in arraychecked and returns it. At each folder node the filter runs over the whole
     * level: a match stops there, and no match descends into that node's children. Example: with
     * level [{path /p/A, children [{path /p/A/B, children [...]}]}] and path /p/A/B, the top level
     * finds nothing, the search descends into A, and arraychecked becomes B's children.
     */
    public static JSONArray jsonChecked(JSONArray ja, String path){
    	try {
	    	JSONObject jo;
	    	
	    	for (int i=0; i < ja.length(); i ++){
	    		jo = (JSONObject) ja.get(i);
	    		
	    		if (jo.has("children")){    	
	    			try {
	    				// The path is placed between single quotes in the filter expression; if
	    				// the query throws, the search descends just as it does on no match.
	    				List<Object> list = JsonPath.read(ja.toString(), "$[?(@.path == '"+path+"')]");
	    				
	    				if (list.size() == 0){
	    					jsonChecked((JSONArray) jo.get("children"), path);
	    				} else {
	    					JSONObject obj = new JSONArray(list.toString()).getJSONObject(0);						
							arraychecked = new JSONArray(obj.getString("children"));	
	    				}
	    			} catch (Exception e){
	    				jsonChecked((JSONArray) jo.get("children"), path);
	    			}	    			
	    		}
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}    	
    	
		return arraychecked;
	}	
	
	/**
	 * Steps one level up. pos 0 leaves the activity; any other depth is redrawn from back[pos] and
	 * backListChild[pos - 1] without new DAO lookups. Example: at pos 2, back redraws the root
	 * from back[1] with backListChild[0].
	 */
	@Override
	public void onBackPressed() {
		pos--;
		
		if (pos == 0){
			super.onBackPressed();
		} else {
			try {	
				
				JSONObject obj = back.getJSONObject(pos);
				ArrayList<String> nomeDir = new Gson().fromJson(obj.get("nomeDir").toString(), new TypeToken<List<String>>() {}.getType());
				ArrayList<String> descDir = new Gson().fromJson(obj.get("descDir").toString(), new TypeToken<List<String>>() {}.getType());
				
				Child children = backListChild.get(pos - 1);
				
				ArrayList<String> diretorio = new Gson().fromJson(obj.get("diretorio").toString(), new TypeToken<List<String>>() {}.getType());
				ArrayList<String> nomeItem = new Gson().fromJson(obj.get("nomeItem").toString(), new TypeToken<List<String>>() {}.getType());
				
				nomeDirOriginal = nomeDir;
				descDirOriginal = descDir;
				diretorioOriginal = diretorio;
				nomeItemOriginal = nomeItem;
				
				CreateDiretorioList(nomeDir, descDir, children, diretorio, nomeItem);		        	
				
				try {
					// The root has no stored title, so reading title[1] throws and the fixed title
					// Estruturas is shown.
					JSONObject  o = title.getJSONObject(pos);
					
					setTitle(o.getString("title"));	
					
					if (StringUtil.isNumeric(o.getString("title"))){
						setTitle(getResources().getString(R.string.personalFolder));
					}
				} catch (Exception e5){
					setTitle("Estruturas");			
				}
				
			} catch (Exception e) {
				if (pos == 0){
					super.onBackPressed();
				}
				// On failure pos is raised again, so the open folder stays current.
				pos ++;
				e.printStackTrace();
				WriteLog(e.toString());
			}
			
			
		}	
	}
	
	/**
	 * Shows a centred short toast with 24 sp text. It casts the toast's default view to a
	 * LinearLayout and takes that view's first child as the text view.
	 */
	public void ShowToast(String texto){									
		Toast t = Toast.makeText(this, texto, Toast.LENGTH_SHORT);
		t.setGravity(Gravity.CENTER, 0, 0);
		LinearLayout toastLayout = (LinearLayout) t.getView();
		TextView toastTV = (TextView) toastLayout.getChildAt(0);
		toastTV.setTextSize(24);
		t.show();
	}	
	
	/**
	 * Turns one folder into four parallel row lists, keeping rows only for folders and for objects
	 * whose local record is available on mobile. nomeDir gets the path, descDir the description or
	 * folder icon name, diretorio 1 for a folder and 0 for an object, and nomeItem the title, or
	 * the text null for folders.
	 */
	public void exibeEstrutura(Child c){
		ArrayList<String> nomeDir = new ArrayList<String>();
		ArrayList<String> descDir = new ArrayList<String>();
		JSONObject children = new JSONObject();
		ArrayList<String> diretorio = new ArrayList<String>();
		ArrayList<String> nomeItem = new ArrayList<String>();
		
		for (Child child : c.getChildList()){			
			int res = 0;
			
			try {
				// Object rows come from the local record of each type. A missing record throws on
				// isAvailableOnMobile; the error is logged and that child gets no row.
				if (child.getPath().contains(".analysis")){
					Analysis a = adao.getAnalysisByPath(child.getPath());
					res = 0;
					
					if (a.isAvailableOnMobile()){					
						nomeDir.add(a.getPath());
						descDir.add(a.getDescription());
						diretorio.add(String.valueOf(res));	
						nomeItem.add(a.getTitle());	
					}						
				} else if (child.getPath().contains(".dashboard")){
					DashBoard a = ddao.getDashBoardByPath(child.getPath());
					
					res = 0;
					
					if (a.isAvailableOnMobile()){					
						nomeDir.add(a.getPath());
						descDir.add(a.getDescription());
						diretorio.add(String.valueOf(res));	
						nomeItem.add(a.getTitle());	
					}	
				} else if (child.getPath().contains(".maps")){
					Maps a = mdao.getMapsByPath(child.getPath());
					
					res = 0;
					
					if (a.isAvailableOnMobile()){					
						nomeDir.add(a.getPath());
						descDir.add(a.getDescription());
						diretorio.add(String.valueOf(res));	
						nomeItem.add(a.getTitle());	
					}	
				} else if (child.getPath().contains(".kpi")){
					NewKpi a = nkdao.getKpiByPath(child.getPath());
					
					res = 0;
					
					if (a.isAvailableOnMobile()){					
						nomeDir.add(a.getPath());
						descDir.add(a.getDescription());
						diretorio.add(String.valueOf(res));	
						nomeItem.add(a.getName());	
					}						
				} else if (child.getPath().contains(".newmap")){
					NewMaps a = mnewdao.getMapsByPath(child.getPath());
					
					res = 0;
					
					if (a.isAvailableOnMobile()){					
						nomeDir.add(a.getPath());
						descDir.add(a.getDescription());
						diretorio.add(String.valueOf(res));	
						nomeItem.add(a.getCaption());	
					}	
				} else {
					res = 1;
					nomeDir.add(child.getPath());
					descDir.add(child.getFolderIconInProject());

					diretorio.add(String.valueOf(res));	
					nomeItem.add("null");	
				}
								
			} catch (Exception e){
				e.printStackTrace();
				WriteLog(e.toString());
			}
			
			try {
				try {
					// The snapshot maps each child's path to that child's own children; on failure
					// an empty array is stored instead.
					children.put(child.getPath(), child.getChildList());
				} catch (Exception e1){
					children.put("", new JSONArray());
				}
			} catch (Exception e2){
				e2.printStackTrace();
				WriteLog(e2.toString());
			}
		}	
		
		// An empty folder gets one placeholder row of empty strings, which the adapter draws as
		// the empty-folder image instead of a row.
		if (nomeDir.size() == 0){				
			nomeDir.add("");
			descDir.add("");	
			children = new JSONObject();
			diretorio.add("");
			nomeItem.add("");
		}
		
		JSONObject b = new JSONObject();
		
		try {
			b.put("nomeDir",new JSONArray(nomeDir));
			b.put("descDir",new JSONArray(descDir));
			b.put("children",children);
			b.put("diretorio",new JSONArray(diretorio));
			b.put("nomeItem",new JSONArray(nomeItem));					
			
			// The snapshot goes to back[pos] and c is inserted at pos - 1, so a later back or
			// restore can redraw this level.
			back.put(pos,b);
			backListChild.add(pos - 1, c);
		} catch (Exception e1){
			e1.printStackTrace();
			WriteLog(e1.toString());
		}				
		// The new lists become what the filter returns to.
		nomeDirOriginal = nomeDir;
		descDirOriginal = descDir;
		diretorioOriginal = diretorio;
		nomeItemOriginal = nomeItem;
		CreateDiretorioList(nomeDir, descDir, c, diretorio, nomeItem);	
	}
	
	@Override
	public void onClick(View v) {
	}
	
	/**
	 * Row adapter over four parallel lists indexed by position: nomeDir paths, which are also the
	 * adapter's own items, then descDir, diretorio and nomeItem. Filtering swaps in a new adapter
	 * rather than changing this one.
	 */
	public class CustomListDir extends ArrayAdapter<String> implements OnClickListener{
		private final Activity context;
		private ArrayList<String> nomeDir;
		private ArrayList<String> diretorio;
		private ArrayList<String> descDir;
		private ArrayList<String> nomeItem;
		
		public CustomListDir(Activity context, ArrayList<String> nomeDir, ArrayList<String> descDir, ArrayList<String> diretorio, ArrayList<String> nomeItem) {
			super(context, R.layout.list_item_diretorios, nomeDir);
			this.context = context;
			this.nomeDir = nomeDir;
			this.diretorio = diretorio;
			this.descDir = descDir;
			this.nomeItem = nomeItem;
		}
		
		@Override
		public View getView(final int position, View view, final ViewGroup parent) {
			
			LayoutInflater inflater = context.getLayoutInflater();
			View rowView = inflater.inflate(R.layout.list_item_diretorios, null, true);        		   
			
			final Button imageDir = (Button) rowView.findViewById(R.id.imageDir);
			final Button imageMaior = (Button) rowView.findViewById(R.id.imageMaior);
			final ImageView imageDiretorioVazio = (ImageView) rowView.findViewById(R.id.imageDV);  
			
			// The empty-folder image starts hidden and is shown only for the placeholder row
			// below.
			imageDiretorioVazio.getLayoutParams().height = 0;
			
			final LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.linearDir);
			LinearLayout linearItemDir = (LinearLayout) rowView.findViewById(R.id.linearRowBorder);
			
			Button btnComentarios = (Button) rowView.findViewById(R.id.btnComentarios);
			Button btnAcessar = (Button) rowView.findViewById(R.id.btnAcessar);
			
			LinearLayout linearNomeAnalisys    = (LinearLayout) rowView.findViewById(R.id.linearNomeAnalisys); 
			LinearLayout listItemDiretorios = (LinearLayout) rowView.findViewById(R.id.listItemDiretorios);
			
			final TextView tvNomeDir = (TextView) rowView.findViewById(R.id.tvNomeDir);
			final TextView tvAnalisys = (TextView) rowView.findViewById(R.id.tvAnalisys);
			
			final Button btnFavorite = (Button) rowView.findViewById(R.id.btnFavorite);			
			
			if (diretorio.get(position).equals("1")){
				// descDir holds the folder's icon name. Hyphens are removed to form a string
				// resource name, so icon-folder becomes iconfolder, and that resource's text is
				// drawn in the icon font.
				String iconFolder = descDir.get(position).replace("-", ""); 
				
				int resId = context.getResources().getIdentifier(iconFolder, "string", context.getPackageName());
											
				imageDir.setText(context.getResources().getString(resId));
				imageDir.setTypeface(font);				
				
				imageDir.getLayoutParams().height = (int) convertDpToPixel(50f, context);
				imageDir.getLayoutParams().width = (int) convertDpToPixel(50f, context);
				imageDir.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
				// Both icon buttons forward taps to the list's item click at this position, so
				// they open the folder just as tapping the row does.
				imageDir.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						((ListView) parent).performItemClick(v, position, 0);							
					}
				});
				
				iconFolder = "iconchevronright";
				
				resId = context.getResources().getIdentifier(iconFolder, "string", context.getPackageName());
											
				imageMaior.setText(context.getResources().getString(resId));
				imageMaior.setTypeface(font);				
				
				imageMaior.getLayoutParams().height = (int) convertDpToPixel(50f, context);
				imageMaior.getLayoutParams().width = (int) convertDpToPixel(50f, context);
				imageMaior.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
				imageMaior.setOnClickListener(new OnClickListener() {		
					@Override
					public void onClick(View v) {
						((ListView) parent).performItemClick(v, position, 0);							
					}
				});
				
				// Folder rows hide the access and comment buttons and the title row by giving them
				// zero height.
				btnAcessar.getLayoutParams().height = 0;       
				btnComentarios.getLayoutParams().height = 0;       				        				        		
		        linearNomeAnalisys.getLayoutParams().height = 0;		 
		        
		        listItemDiretorios.setBackgroundDrawable(gradientDrawablePasta); 
			} else if (diretorio.get(position).equals("0")){
				listItemDiretorios.setBackgroundColor(getResources().getColor(android.R.color.white));
        		// Object rows hide the chevron by giving it zero width.
        		imageMaior.getLayoutParams().width = 0;        		
				
        		try {
        			String iconcomment = context.getResources().getString(context.getResources().getIdentifier("iconcomment", "string", context.getPackageName()));
        			
            		Spannable s = new SpannableString(iconcomment + "  " +context.getResources().getString(R.string.comment));
	        		// Only the icon glyph at the start of the text uses the icon font; the label
	        		// after it keeps the button's own font.
	        		s.setSpan(new CustomTypefaceSpan(font), 0, iconcomment.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	        		 
	        		
	        		btnComentarios.setBackgroundResource(R.drawable.button_border_bottomleft);        		
	        		btnComentarios.setText(s);
	        		btnComentarios.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	        		
	        		btnComentarios.setOnClickListener(new OnClickListener() {		
						@Override
						public void onClick(View v) {
			        		// Opens the comments for this object's path in the current project.
			        		Utils.showViewComments(context, nomeDir.get(position), newProjeto, true);
						}
					});        		
	        		
	        		btnComentarios.setBackgroundDrawable(gradientDrawableComentariosLeft);
	        		btnAcessar.setBackgroundDrawable(gradientDrawableAcessarRight);	      
				} catch (Exception e){
					e.printStackTrace();
				}
        		
        		try {
					// The star shows the favorite flag of the local record. Dashboards, analyses
					// and KPIs use their own DAOs, and both map kinds go through mdao. Any
					// exception here leaves the star as the layout has it.
					if (nomeDir.get(position).contains(".dashboard") ||
							nomeDir.get(position).contains(".analysis") ||
							nomeDir.get(position).contains(".kpi") ||
							nomeDir.get(position).contains(".maps") || 
							nomeDir.get(position).contains(".newmap")){    				
	        			String icon = "";
	        			
	        			if (nomeDir.get(position).contains(".dashboard")){
	        				if (ddao.getDashBoardByPath(nomeDir.get(position)).isFavorite()){
	        					icon = "iconstar";
	        				} else {
	        					icon = "iconstarempty";
	        				}
	        			} else if (nomeDir.get(position).contains(".analysis")){
	    					if (adao.getAnalysisByPath(nomeDir.get(position)).isFavorite()){
	        					icon = "iconstar";
	        				} else {
	        					icon = "iconstarempty";
	        				}
	        			} else if (nomeDir.get(position).contains(".kpi")){
	        				if (kdao.getKpiByPath(nomeDir.get(position)).isFavorite()){
	        					icon = "iconstar";
	        				} else {
	        					icon = "iconstarempty";
	        				}
	        			} else {
	    					if (mdao.getMapsByPath(nomeDir.get(position)).isFavorite()){
	        					icon = "iconstar";
	        				} else {
	        					icon = "iconstarempty";
	        				}
	        			}			
				        				        		
						int resId = context.getResources().getIdentifier(icon, "string", context.getPackageName());
                    	
                    	btnFavorite.setText(context.getResources().getString(resId));
                    	btnFavorite.setTypeface(font);
                    	
                    	btnFavorite.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
    							EnviaFavorito ef;    

    							String method;		
    							boolean b = false;	
    							
    							// A filled star means the tap removes the favorite (DELETE) and an
    							// empty one adds it (POST). The icon flips at once, before the
    							// server answers, and is read at each tap.
    							if (btnFavorite.getText().toString().equals(context.getResources().getString(R.string.iconstar))){
    								int resId = context.getResources().getIdentifier("iconstarempty", "string", context.getPackageName());
    								
			            	    	btnFavorite.setText(context.getResources().getString(resId));
    								method = "DELETE";	    		        			    					    				   		    		
    							} else {
    								int resId = context.getResources().getIdentifier("iconstar", "string", context.getPackageName());
    								
			            	    	btnFavorite.setText(context.getResources().getString(resId));
    								method = "POST";
    								b = true;
    							}
    					    	
    					    	// The server request runs on the thread pool executor, alongside
    					    	// other tasks. The local record is then replaced by delete and
    					    	// save with the new flag, which a later refresh carries over.
    					    	ef = new EnviaFavorito(getContextView(),newProfile.getId_externo(),nomeDir.get(position), method,newProjeto.getId_externo(),0);	    					    		
    					    	ef.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);  
    							
    							if (nomeDir.get(position).contains(".dashboard")){
    								DashBoard dashBoard = ddao.getDashBoardByPath(nomeDir.get(position));
    								ddao.deleteByPathProjeto(dashBoard.getPath());    								
    								dashBoard.setFavorite(b);
    								ddao.Save(dashBoard);
    	    					} else if (nomeDir.get(position).contains(".analysis")){
       								Analysis analysis = adao.getAnalysisByPath(nomeDir.get(position));
       								adao.deleteByPathProjeto(analysis.getPath());    								
    								analysis.setFavorite(b);
    								adao.Save(analysis);
    	    					} else if (nomeDir.get(position).contains(".kpi")){
       								Kpi kpi = kdao.getKpiByPath(nomeDir.get(position));
       								kdao.deleteByPathProjeto(kpi.getPath());    								
    								kpi.setFavorite(b);
    								kdao.Save(kpi);
    	    					} else {
       								Maps maps = mdao.getMapsByPath(nomeDir.get(position));
       								mdao.deleteByPathProjeto(maps.getPath());    								
    								maps.setFavorite(b);
    								mdao.Save(maps);
    	    					}
							}
						});		            	    	
	        		} else {
	        			btnFavorite.setText("");	
	        		}
				} catch (Exception e){}	
        		
        		String iconsharealt = context.getResources().getString(context.getResources().getIdentifier("iconsharealt", "string", context.getPackageName()));
        		
        		Spannable s = new SpannableString(iconsharealt + "  " +context.getResources().getString(R.string.access));
        		s.setSpan(new CustomTypefaceSpan(font), 0, iconsharealt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	        		
        		
        		btnAcessar.setText(s);	        		
    			btnAcessar.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    			
    			btnAcessar.setOnClickListener(new OnClickListener() {		
					@Override
					public void onClick(View v) {
			        	// Opens the object through showItem with this path, the project and the
			        	// profile.
			        	showItem(context, nomeDir.get(position), newProjeto, newProfile, false, "", false, false, "");
					}
				});
        		
    			try {
					// Icon resource per type: iconbarchart for analyses, iconth for dashboards,
					// icondashboard for KPIs and iconmapmarker for both map kinds. Any other path
					// keeps the empty name, the lookup throws, and the layout's icon stays.
					String iconFolder = "";
					
					if (nomeDir.get(position).contains(".analysis")){						
						iconFolder = "iconbarchart";	
						
					} else if (nomeDir.get(position).contains(".dashboard")){						
						iconFolder = "iconth";	
						
					} else if (nomeDir.get(position).contains(".kpi")){						
						iconFolder = "icondashboard";	
						
					} else if (nomeDir.get(position).contains(".maps") || nomeDir.get(position).contains(".newmap")){						
						iconFolder = "iconmapmarker";	
					} 
					
					int resId = context.getResources().getIdentifier(iconFolder, "string", context.getPackageName());
	    			
	    			imageDir.setText(context.getResources().getString(resId));
	    			imageDir.setTypeface(font);
				} catch (Exception e){	
					e.printStackTrace();
				}    			
    			
    			tvAnalisys.setText(nomeItem.get(position));        		     		        	        		
    			
    			btnAcessar.setFocusable(true);
    			btnComentarios.setFocusable(true);
    			
    			try {
	    			// The description is shown unless it is the text null; an exception clears it.
	    			if (!descDir.get(position).equals("null")){
	        			tvNomeDir.setText(descDir.get(position));
	        		}          
    			} catch (Exception e){
    				tvNomeDir.setText("");
    			}	    		
			}
			
			// The placeholder row shows only the 200-pixel empty-folder image and collapses the
			// row body.
			if (nomeDir.get(position).equals("")) {	
				imageDiretorioVazio.setFocusable(true);
				imageDiretorioVazio.getLayoutParams().height = 200;
				imageDiretorioVazio.getLayoutParams().width = 200;					
				linearItemDir.getLayoutParams().height = 0;
			} else {
				// Folder rows show the last path segment as their name. A numeric segment gets the
				// personalFolder label and the iconuser icon; for example, /proj/42 shows
				// personalFolder with iconuser.
				String tituloSplit[] = nomeDir.get(position).split("/");
				String title = tituloSplit[tituloSplit.length-1];
				
				if (nomeDir.get(position).contains(".analysis") || 
						nomeDir.get(position).contains(".dashboard") || 
						nomeDir.get(position).contains(".maps") || 
						nomeDir.get(position).contains(".newmap") || 
						nomeDir.get(position).contains(".kpi")){
					
				}  else {
					try {
						tvNomeDir.setText(title);
						tvNomeDir.getLayoutParams().height = (int) convertDpToPixel(50f, context);	
					
						String projeto[] = nomeDir.get(position).split("/");
						
						if (StringUtil.isNumeric(projeto[projeto.length-1])){	
							tvNomeDir.setText(context.getResources().getString(R.string.personalFolder));
							int resId = context.getResources().getIdentifier("iconuser", "string", context.getPackageName());
			    			
			    			imageDir.setText(context.getResources().getString(resId));
			    			imageDir.setTypeface(font);				
							
			    			imageDir.getLayoutParams().height = (int) convertDpToPixel(50f, context);
							imageDir.getLayoutParams().width = (int) convertDpToPixel(50f, context);
							imageDir.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35);
						}
					} catch (Exception e){
						e.printStackTrace();
					}
				}	    	
		    }	  		
			
			return rowView;
		}


		@Override
		public void onClick(View arg0) {
		}
		
		@Override
		public Filter getFilter() {
			// Each call makes a new Filter. performFiltering runs the query on a worker thread,
			// and publishResults applies the result on the UI thread.
			Filter filter = new Filter() {

			    @SuppressWarnings("unchecked")
				@Override
			    protected FilterResults performFiltering(CharSequence charSequence) {
			        FilterResults results = new FilterResults();
			        // Built in locals on this worker thread; publishResults hands them to the
			        // fields on the UI thread.
			        ArrayList<String> nomeDir, descDir, diretorio, nomeItem;

			        // A null or empty query returns the activity's original lists for the open
			        // folder, which ends a search.
			        if (charSequence == null || charSequence.length() == 0) {
			            nomeDir = nomeDirOriginal;
			            descDir = descDirOriginal;
			            diretorio = diretorioOriginal;
			            nomeItem = nomeItemOriginal;
			        } else {
				          nomeDir = new ArrayList<String>();
				          descDir = new ArrayList<String>();
				          diretorio = new ArrayList<String>();
				          nomeItem = new ArrayList<String>();
				            
				          // A non-empty query searches the whole project, not only the open
				          // folder. Matches come from four DAO searches, are kept only when
				          // available on mobile, and all show as object rows. They are ordered
				          // analyses, dashboards, maps, KPIs; when nothing is found the list is
				          // empty, with no placeholder row.
				          List<Analysis> analysisList = adao.getAnalysisSearch(String.valueOf(charSequence),newProjeto.getId_externo());
				          List<DashBoard> dashBoardList = ddao.getDashBoardSearch(String.valueOf(charSequence), newProjeto.getId_externo());
				          List<NewKpi> kpiList = nkdao.getKpiSearch(String.valueOf(charSequence), newProjeto.getId_externo());
				          List<Maps> mapsList = mdao.getMapsSearch(String.valueOf(charSequence), newProjeto.getId_externo());
				          
				          for (Analysis a : analysisList){
				        	  if (a.isAvailableOnMobile()){					
					        	  nomeDir.add(a.getPath());
					        	  descDir.add(a.getDescription());
					        	  diretorio.add("0");	
					        	  nomeItem.add(a.getTitle());	
				        	  }	
				          }
				          
				          for (DashBoard a : dashBoardList){
				        	  if (a.isAvailableOnMobile()){					
					        	  nomeDir.add(a.getPath());
					        	  descDir.add(a.getDescription());
					        	  diretorio.add("0");	
					        	  nomeItem.add(a.getTitle());	
				        	  }	
				          }

				          for (Maps a : mapsList){
				        	  if (a.isAvailableOnMobile()){					
					        	  nomeDir.add(a.getPath());
					        	  descDir.add(a.getDescription());
					        	  diretorio.add("0");	
					        	  nomeItem.add(a.getTitle());	
				        	  }	
				          }
				          
				          for (NewKpi a : kpiList){
				        	  if (a.isAvailableOnMobile()){					
					        	  nomeDir.add(a.getPath());
					        	  descDir.add(a.getDescription());
					        	  diretorio.add("0");	
					        	  nomeItem.add(a.getName());	
				        	  }	
				          }
			        }
			        
			        // The four lists travel in a fixed order and are read back by index in
			        // publishResults.
			        ArrayList<ArrayList> lists = new ArrayList<ArrayList>();
					lists.add(nomeDir);
					lists.add(descDir);
					lists.add(diretorio);
					lists.add(nomeItem);	
					results.values = lists;	
					
			        return results;
			    }

			    @Override
			    protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
			    	try {
			    		ArrayList<ArrayList> l = (ArrayList<ArrayList>) filterResults.values;	    	
					
				        notifyDataSetChanged();
				        
				        // Unpacked by index: 0 paths, 1 descriptions, 2 row kinds, 3 titles.
				        nomeDir = (ArrayList<String>) l.get(0);
				        descDir = (ArrayList<String>) l.get(1);
				        diretorio = (ArrayList<String>) l.get(2);
				        nomeItem = (ArrayList<String>) l.get(3);
				        
				        notifyDataSetInvalidated();
				        
				        // A new adapter over the result replaces this one on the list and in
				        // customAdapterProject, so the next query filters through it.
				        customAdapterProject = new CustomListDir(context, nomeDir,descDir,diretorio,nomeItem);
						listViewProject.setAdapter(customAdapterProject);	
			    	} catch (Exception e){
			    		e.printStackTrace();
			    	}
			    }
			};
			
			return filter;
		}
	}
}

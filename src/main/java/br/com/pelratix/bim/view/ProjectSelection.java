/*
 * Shows the stored projects in a list and keeps a static bitmap cache that other code fills and
 * reads through two static helpers. onCreate sets the layout and transition, hides the action bar,
 * creates the cache, collapses the no-project area and then fills the list. The list adapter gets
 * the stored profile and the stored projects. A pull-to-refresh starts a GetDataTask that shares
 * this screen's crypt and swipe layout. The static helpers only work once an onCreate has created
 * the cache.
 */
package br.com.pelratix.bim.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.LruCache;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import br.com.pelratix.bim.API.profile.NewProfile;
import br.com.pelratix.bim.API.profile.NewProfileDAO;
import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.API.projeto.NewProjetoDAO;
import br.com.pelratix.bim.CustomListProject;
import br.com.pelratix.bim.R;
import br.com.pelratix.bim.ViewProject.GetDataTask;
import br.com.pelratix.bim.utils.Crypt;
import br.com.pelratix.bim.utils.Utils;

import java.util.List;

public class ProjectSelection extends Utils implements View.OnClickListener{
	private Crypt crypt;
	/**
	 * Static, so every instance shares it, and each onCreate replaces it with a new empty cache,
	 * dropping the bitmaps stored before.
	 */
	private static LruCache<String, Bitmap> mMemoryCache;	
	private SwipeRefreshLayout mSwipeRefreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.project_selection);
		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
		this.crypt = new Crypt();
		getActionBar().setTitle(getResources().getString(R.string.selectProject));
		getActionBar().hide();
		
		// Maximum heap size in kilobytes.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024L);

		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 8;

		// With a 64 MB heap, maxMemory is 65536 KB and cacheSize is 8192, so the cache holds
		// bitmaps totalling about 8192 KB before it evicts the least recently used ones.
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in kilobytes rather than number
				// of items.
				return bitmap.getByteCount() / 1024;
			}

		};
		RelativeLayout r = (RelativeLayout)this.findViewById(R.id.relativeSemProjeto);
		// A height of zero hides the no-project area while it stays in the layout.
		r.getLayoutParams().height = 0;
		
		createProjectList(); //Método para popular a lista de projetos
	}
	
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
       }
	
	public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
	    // Adds only when the key is absent, so an existing bitmap is never replaced.
	    if (getBitmapFromMemCache(key) == null) {
	       mMemoryCache.put(key, bitmap);
	    }
	}

	public static Bitmap getBitmapFromMemCache(String key) {
	    return mMemoryCache.get(key);
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu aMenu) {
		return super.onPrepareOptionsMenu(aMenu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}
	
	@Override
	public void onClick(View v){
		
	}
	
	
	public void createProjectList(){
		ListView lv = (ListView)this.findViewById(R.id.listProjects);
		
		mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		
		mSwipeRefreshLayout.setColorSchemeResources(R.color.colorTema1, R.color.colorTema2, R.color.colorTema4);
		 
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {                    
                // Each pull builds a new task, and the GridView it gets is new and not part of
                // this screen's layout.
                new GetDataTask(getContextView(), crypt, mSwipeRefreshLayout, new GridView(getContextView())).execute();
            }
        });		
		NewProfileDAO pfdao = NewProfileDAO.getInstance();
		NewProfile p = pfdao.getProfile();
			
		NewProjetoDAO pdao = NewProjetoDAO.getInstance();		 
		List<NewProjeto> pList = pdao.getProjetos();
		
		// With no projects, the ListView gets no adapter and stays empty.
		if(pList.size() > 0){	
			CustomListProject customAdapter;
			customAdapter = new CustomListProject(this,pList,p);
			lv.setAdapter(customAdapter);
		}
	}
	
	/**
	 * Inside the anonymous refresh listener, "this" is the listener, so this helper supplies the
	 * activity as the Context.
	 */
	private Context getContextView(){ return this; }

}

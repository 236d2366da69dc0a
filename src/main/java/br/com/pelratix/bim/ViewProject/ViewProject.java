/*
 * Shows the locally stored projects in a grid, with search, swipe-to-refresh and a toolbar colored
 * from settings. The grid starts from the store without any network call. A swipe runs
 * GetDataTask, which signs in again, updates the store and replaces the grid's adapter. Typing in
 * the search box queries the store for matching projects and shows them as suggestions with their
 * icons. Tapping a suggestion or a card opens the favorites screen for that project and finishes
 * this activity.
 */
package br.com.pelratix.bim.ViewProject;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.API.projeto.NewProjetoDAO;
import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.R;
import br.com.pelratix.bim.ViewFavorite.ViewFavorite;
import br.com.pelratix.bim.utils.Crypt;
import br.com.pelratix.bim.utils.Utils;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.SearchSuggestionsAdapter;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ViewProject extends AppCompatActivity {

    /**
     * Holds this activity so the anonymous listeners can start intents and finish it.
     */
    private Activity context;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private FloatingSearchView floatingSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_project);

        context = this;

        NewProjetoDAO newProjetoDAO = NewProjetoDAO.getInstance();

        List<NewProjeto> newProjetoList = newProjetoDAO.getProjetosDesc();

        boolean hasLastActivity = false;

        // Flags whether any project has ever been opened. With none, the reorder below is skipped,
        // which also keeps an empty list from reaching get(0).
        for(NewProjeto newProjeto: newProjetoList )
        {
            if(newProjeto.getLastActivity() > 0 )
                hasLastActivity = true;
        }

        // Move never-accessed projects to the end of the list
        if(hasLastActivity){
            // The loop ends because at least one project has lastActivity above 0. Only leading
            // zeros move, so [0, 0, 5, 0, 3] becomes [0, 5, 0, 3, 0] and then [5, 0, 3, 0, 0].
            while (newProjetoList.get(0).getLastActivity() == 0) {
                NewProjeto temp = newProjetoList.get(0);
                newProjetoList.remove(0);
                newProjetoList.add(temp);
            }
        }

        final GridView gridViewProject = (GridView) findViewById(R.id.gridViewProject);
        gridViewProject.setAdapter(new ProjectAdapter(this, newProjetoList));

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorTema1, R.color.colorTema2, R.color.colorTema4);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Each swipe starts a new task, since an AsyncTask instance can be executed only
                // once.
                new GetDataTask(context, new Crypt(), mSwipeRefreshLayout,gridViewProject).execute();
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Setting tema = SettingDAO.getInstance().getSettingByKey("tema");

        // The "tema" setting must hold a color string that Color.parseColor accepts, such as
        // "#RRGGBB", or this throws.
        toolbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(tema.getValue())));

        floatingSearchView = (FloatingSearchView) findViewById(R.id.floatingSearchView);

        floatingSearchView.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {
            @Override
            public void onSearchTextChanged(String oldQuery, String newQuery) {

                // Only erasing a non-empty query clears the list. Any other change, including an
                // empty query that was already empty, runs a fresh store search.
                if (!oldQuery.equals("") && newQuery.equals("")) {
                    floatingSearchView.clearSuggestions();
                } else {
                    floatingSearchView.showProgress();
                    List<SearchSuggestion> searchSuggestions = new ArrayList<>();
                    // The store is queried on the UI thread, once per text change.
                    List<NewProjeto> projetoList = newProjetoDAO.getNewProjetoSearch(newQuery);
                    for (NewProjeto newProjeto : projetoList) {
                        searchSuggestions.add(new ProjectSearchSuggestion(newProjeto.getDisplayName(), newProjeto.getId_externo()));
                    }
                    floatingSearchView.swapSuggestions(searchSuggestions);
                    floatingSearchView.hideProgress();

                }
            }
        });

        floatingSearchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {

            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {

                // The cast holds because every suggestion swapped in above is a
                // ProjectSearchSuggestion.
                ProjectSearchSuggestion projectSearchSuggestion = (ProjectSearchSuggestion) searchSuggestion;
                Intent intent = new Intent(context, ViewFavorite.class);
                // Uses the same extra key and target activity as ProjectAdapter.startViewFavorite.
                intent.putExtra("id_projeto", projectSearchSuggestion.getProjectIdExterno());
                context.startActivity(intent);
                context.finish();
            }

            @Override
            public void onSearchAction(String currentQuery) {
                
            }
        });

        floatingSearchView.setOnBindSuggestionCallback(new SearchSuggestionsAdapter.OnBindSuggestionCallback() {
            @Override
            public void onBindSuggestion(View suggestionView, ImageView leftIcon, TextView textView, SearchSuggestion item, int itemPosition) {

                ProjectSearchSuggestion projectSearchSuggestion = (ProjectSearchSuggestion) item;

                try {

                    // Uses the same icon file as the grid cards; a missing file gives a null
                    // bitmap and an empty icon.
                    File fileProject = new File(Utils.pathProjetoImage + File.separator + projectSearchSuggestion.getProjectIdExterno());
                    Bitmap bitmap = BitmapFactory.decodeFile(fileProject.getAbsolutePath());
                    leftIcon.setImageBitmap(bitmap);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

}

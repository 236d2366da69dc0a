/*
 * Shows the links of one dashboard item as a list. onCreate reads the dashboard path and the
 * item's source path from the launching Intent, finds the matching item in the dashboard from
 * NewDashBoardDAOT, and passes its links to start along with the project, the profile and the
 * filter options. start hands all of them to a ListLinks adapter. The action bar takes its colour
 * from the "tema" setting, and its home button goes back through onBackPressed.
 */
package br.com.pelratix.bim;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import br.com.pelratix.bim.API.dashboard.DashBoardItem;
import br.com.pelratix.bim.API.dashboard.ItemLink;
import br.com.pelratix.bim.API.dashboard.NewDashBoardDAOT;
import br.com.pelratix.bim.API.dashboard.NewDashBoardT;
import br.com.pelratix.bim.API.profile.NewProfile;
import br.com.pelratix.bim.API.profile.NewProfileDAO;
import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.API.projeto.NewProjetoDAO;
import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.model.ItemObject;
import br.com.pelratix.bim.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ViewLinks extends Activity {

    /**
     * Kept as fields because start reads them, so onCreate must assign both before it calls start.
     */
    private NewProfile newProfile;
    private NewProjeto newProjeto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_links);

        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);


        Setting tema = SettingDAO.getInstance().getSettingByKey("tema");
        // Color.parseColor throws IllegalArgumentException on a value it cannot parse, so the
        // "tema" setting must hold a colour string such as "#3F51B5".
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(tema.getValue())));

        String path = getIntent().getStringExtra("path");
        String pathDashBoardItem = getIntent().getStringExtra("pathDashBoardItem");

        NewDashBoardDAOT newDashBoardDAOT = NewDashBoardDAOT.getInstance();
        NewDashBoardT newDashBoardT = newDashBoardDAOT.getDashBoardByPath(path);

        // Stays empty when no item matches pathDashBoardItem, so the list then shows no rows
        // instead of failing.
        List<ItemLink> links = new ArrayList<ItemLink>();



        // Only the first item whose source path equals pathDashBoardItem is used; later items with
        // the same path are ignored.
        for(DashBoardItem dashBoardItem : newDashBoardT.getDashBoardItemsList()){
            if(dashBoardItem.getSourcePath().equals(pathDashBoardItem)){
                links = dashBoardItem.getItemLinks();
                break;
            }
        }

        boolean filter =  getIntent().getBooleanExtra("filter", false);
        String plainFilter = getIntent().getStringExtra("plainFilter");

        // A missing extra becomes an empty string, so the adapter never gets a null filter text.
        if(plainFilter == null)
            plainFilter = "";

        NewProjetoDAO newProjetoDAO = NewProjetoDAO.getInstance();
        NewProfileDAO newProfileDAO = NewProfileDAO.getInstance();

        // Integer.parseInt throws NumberFormatException if "id_projeto" is missing or not numeric;
        // for example "12" loads project 12.
        newProjeto = newProjetoDAO.getProjetoById( Integer.parseInt (getIntent().getStringExtra("id_projeto") ));
        newProfile = newProfileDAO.getProfile();

        start ( Utils.parselistObject(ViewLinks.this, links, true), newDashBoardT, filter, plainFilter );


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_links, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        boolean handled = true;
        // The settings item is reported as handled without doing anything.
        if (id == R.id.action_settings) {
            handled = true;
        }else{

            // Home triggers a back navigation, and then the call still falls through to the
            // superclass, whose result is returned.
            if(id == android.R.id.home){
                onBackPressed();
            }

            handled = super.onOptionsItemSelected(item);
        }

        return handled;

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Binds the converted links to the listLinks view. It relies on newProjeto and newProfile
     * being set earlier in onCreate.
     */
    private void start ( final ArrayList<ItemObject> listItemLinks, NewDashBoardT newDashBoardT, boolean filter, String plainFilter){

        ListView listLinks = (ListView) findViewById(R.id.listLinks);
        ListLinks customAdapter = new ListLinks( ViewLinks.this, listItemLinks, newProjeto, newProfile, newDashBoardT, filter, plainFilter);
        listLinks.setAdapter(customAdapter);

    }

}

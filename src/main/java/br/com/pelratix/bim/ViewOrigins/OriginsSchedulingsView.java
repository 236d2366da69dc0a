/*
 * Shows the schedulings of one origin in a list, with a toolbar tinted by the theme setting and
 * titled with the origin's caption. It reads projectId and originId from the launching intent and
 * loads the profile, project and origin from their DAOs. It then hands the origin's scheduling
 * list to OriginsSchedulingsAdapter, which handles the actions on each item. No request is made
 * here, and the list comes only from the DAOs.
 */
package br.com.pelratix.bim.ViewOrigins;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import br.com.pelratix.bim.API.origins.Origins;
import br.com.pelratix.bim.API.origins.OriginsDAO;
import br.com.pelratix.bim.API.origins.OriginsSchedulings;
import br.com.pelratix.bim.API.profile.NewProfile;
import br.com.pelratix.bim.API.profile.NewProfileDAO;
import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.API.projeto.NewProjetoDAO;
import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.R;

import java.util.List;

public class OriginsSchedulingsView extends AppCompatActivity {

    private NewProfile newProfile;
    private NewProjeto newProjeto;
    private Origins origins;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_origins_schedulings_view);
        SettingDAO settingDAO = SettingDAO.getInstance();
        Setting tema = settingDAO.getSettingByKey("tema");

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The "tema" value must parse as a color, such as "#3F51B5", or Color.parseColor throws
        // before the screen is built.
        toolbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(tema.getValue())));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        NewProfileDAO newProfileDAO = NewProfileDAO.getInstance();
        newProfile = newProfileDAO.getProfile();

        Intent intent = getIntent();
        // Both extras default to 0 when absent, and the DAO lookups are then made with that value.
        int id_projeto = intent.getIntExtra("projectId", 0);
        int id_origins = intent.getIntExtra("originId", 0);

        NewProjetoDAO newProjetoDAO = NewProjetoDAO.getInstance();
        newProjeto = newProjetoDAO.getProjetoById(id_projeto);
        OriginsDAO originsDAO = OriginsDAO.getInstance();
        origins = originsDAO.getOriginsById(id_origins);

        TextView titleView = toolbar.findViewById(R.id.titleView);
        titleView.setText(origins.getCaption()+" - Agendamentos");
        
        // The adapter keeps this list reference and updates the items in place with setEnabled
        // after a successful toggle.
        List<OriginsSchedulings> originsSchedulingsList = origins.getSchedulings();
        
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(new OriginsSchedulingsAdapter(this, originsSchedulingsList, newProfile, newProjeto));
        
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow arrives as android.R.id.home; it closes the screen, and the call
        // still falls through to super.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }

        return super.onOptionsItemSelected(item);
    }


}

/*
 * Shows the snapshots from the most recent generation, with the generation date and time above the
 * list. onCreate colours the toolbar from the "tema" setting and wires the toolbar's delete
 * button, then calls start(). The delete button clears the whole snapshot table and removes the
 * "dateLastSnapshotGeneration" setting. start() reads that setting as epoch milliseconds stored in
 * a string and formats it for the current locale. It then loads the snapshots with that generation
 * time into a new adapter, or an empty list when the setting is absent. After a delete, start()
 * runs again, so the screen rebuilds from the emptied state.
 */
package br.com.pelratix.bim;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.DAO.SnapshotDAO;
import br.com.pelratix.bim.model.Snapshot;
import br.com.pelratix.bim.utils.Utils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SnapshotView extends AppCompatActivity {
    private TextView txt_date_generation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transition is set before setContentView so it applies to this activity's opening
        // animation.
        overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);

        setContentView(R.layout.activity_snapshot_view);

        Setting tema = SettingDAO.getInstance().getSettingByKey("tema");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The "tema" value must be a colour string that Color.parseColor accepts, such as
        // "#RRGGBB"; other text throws IllegalArgumentException.
        toolbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(tema.getValue())));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_left);
        toolbar.setTitle("Snapshots Gerados");
        setSupportActionBar(toolbar);

        // The delete button lives inside the toolbar layout, so it is looked up there.
        Button btn_delete = (Button) toolbar.findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SnapshotDAO snapshotDAO = SnapshotDAO.getInstance();
                // The table and the setting are both gone before start() runs, so start() takes
                // the "Nenhum snapshot gerado." branch and shows an empty list.
                snapshotDAO.clearTable();

                SettingDAO settingDAO = SettingDAO.getInstance();
                Setting dateLastSnapshotGeneration = settingDAO.getSettingByKey("dateLastSnapshotGeneration");

                if (dateLastSnapshotGeneration != null) {
                    settingDAO.Delete(dateLastSnapshotGeneration);
                }

                Utils.showDialogOK(getContextView(), "Removido com sucesso.");

                start();
            }
        });

        txt_date_generation = (TextView) findViewById(R.id.txt_date_generation);

        start();
    }

    /**
     * Inside the anonymous click listener, this is the listener, so the listener calls this method
     * to reach the activity as a Context.
     */
    public Context getContextView(){
        return this;
    }

    /**
     * Can be called again and again: each call re-reads the setting and attaches a fresh adapter,
     * replacing the previous list.
     */
    public void start(){
        SnapshotDAO snapshotDAO = SnapshotDAO.getInstance();
        SettingDAO settingDAO = SettingDAO.getInstance();
        Setting dateLastSnapshotGeneration = settingDAO.getSettingByKey("dateLastSnapshotGeneration");

        List<Snapshot> snapshotList;
        if (dateLastSnapshotGeneration != null) {
            // The stored value is a millisecond timestamp; text that is not a number throws
            // NumberFormatException.
            Date resultdate = new Date(Long.parseLong(dateLastSnapshotGeneration.getValue()));

            // Date and time use the locale from the current resources configuration, in MEDIUM
            // style.
            DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM, getResources().getConfiguration().locale);
            DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.MEDIUM, getResources().getConfiguration().locale);

            txt_date_generation.setText("Última data de geração: " + dateFormatter.format(resultdate) + " as " + timeFormatter.format(resultdate));

            // The same timestamp is the key for the query, so only snapshots from the latest
            // generation are listed.
            snapshotList = snapshotDAO.getSnapshotByDateGeneration(Long.parseLong(dateLastSnapshotGeneration.getValue()));
        } else {
            txt_date_generation.setText("Nenhum snapshot gerado.");
            snapshotList = new ArrayList<>();
        }

        RecyclerView recyclerView_list_item = (RecyclerView) findViewById(R.id.recyclerView_list_item);

        SnapshotViewAdapter adapter = new SnapshotViewAdapter(this, snapshotList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);

        recyclerView_list_item.setLayoutManager(mLayoutManager);
        recyclerView_list_item.setItemViewCacheSize(10);
        recyclerView_list_item.setAdapter(adapter);

        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the toolbar's navigation arrow, so tapping it closes this screen.
        if(id == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}

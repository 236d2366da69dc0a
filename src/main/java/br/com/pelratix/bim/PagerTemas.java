/*
 * Shows a tabbed screen with four theme tabs. Each tab hosts a TemaItem activity, which is told
 * its theme number through the "tema" extra. On creation it tints the action bar with the color
 * stored in the "tema" setting and enables up navigation. Paired custom transitions run on open
 * and on pause. The exit menu item returns to Login with FLAG_ACTIVITY_CLEAR_TOP and an EXIT
 * extra, while back and home both just finish this activity.
 */
package br.com.pelratix.bim;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;

public class PagerTemas extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pager_temas);
		
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
		
		SettingDAO set = SettingDAO.getInstance();
		Setting tema = set.getSettingByKey("tema");
        // Color.parseColor throws IllegalArgumentException if the stored value is not a color
        // string such as "#RRGGBB".
        this.getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(tema.getValue())));
				
		final TabHost tabHost = getTabHost();

        // Tabs are numbered from 1. For example, i=0 gives the tag and label "Tema 1" and the
        // extra tema=1.
        for (int i = 0; i < 4; i++) {
            TabHost.TabSpec temaTab = tabHost
                    .newTabSpec("Tema "+(i+1));

            temaTab.setIndicator("Tema "+(i+1));

            Intent temaIntent = new Intent(this, TemaItem.class);
            temaIntent.putExtra("tema",(i+1));
            temaTab.setContent(temaIntent);

            tabHost.addTab(temaTab);
        }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pager_temas, menu);
		return true;
	}
	
	
	@Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        
    }
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.sairPagerTemas:
			Intent intent = new Intent(getApplicationContext(),
					Login.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("EXIT", true);
			startActivity(intent);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	
	@Override
	public void onBackPressed() {
		finish();
	}
}

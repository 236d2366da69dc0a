/*
 * Shows a preview of one of four themes, chosen by the "tema" intent extra, and styles its save
 * button to match the theme saved under "temaSelected". Saving asks for confirmation first. It
 * then writes the theme's color string to "tema" and its number to "temaSelected" and relaunches
 * the app's launch activity so the theme takes effect.
 */
package br.com.pelratix.bim;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;

public class TemaItem extends Activity {

    public Activity activity = this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tema_item);
        // Defaults to 1 when the extra is missing. A value outside 1 to 4 shows no image, and the
        // save button then does nothing.
        int nTema = getIntent().getIntExtra("tema", 1);

        ImageView imageTema = (ImageView) findViewById(R.id.imageTema);
        Setting temaSelected = SettingDAO.getInstance().getSettingByKey("temaSelected");
        switch(nTema){
            case 1:
                imageTema.setImageDrawable(getResources().getDrawable(R.drawable.themered));
                break;
            case 2:
                imageTema.setImageDrawable(getResources().getDrawable(R.drawable.themeblue));
                break;
            case 3:
                imageTema.setImageDrawable(getResources().getDrawable(R.drawable.themeblack));
                break;
            case 4:
                imageTema.setImageDrawable(getResources().getDrawable(R.drawable.themegreen));
                break;
            default:
                break;
        }
        Button btnSalvar = (Button) findViewById(R.id.btnSalvar);
        // The saved value must be numeric text, or parseInt throws and the activity fails to open.
        // A number outside 1 to 4 leaves the button's default background.
        int op = Integer.parseInt(temaSelected.getValue());
        switch(op){
            case 1:
                btnSalvar.setBackgroundResource(R.drawable.btn_layout);
                break;
            case 2:
                btnSalvar.setBackgroundResource(R.drawable.btn_layout2);
                break;
            case 3:
                btnSalvar.setBackgroundResource(R.drawable.btn_layout3);
                break;
            case 4:
                btnSalvar.setBackgroundResource(R.drawable.btn_layout4);
                break;
            default:
                break;
        }
        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nTema is read inside the anonymous listener, so it must stay effectively final.
                switch (nTema) {
                    case 1:
                        // Theme 1 takes its color from R.string.tema, while themes 2 to 4 use the
                        // colorTema strings.
                        String colorValue = getResources().getString(R.string.tema);
                        restart(colorValue,"1");
                        break;
                    case 2:
                        colorValue = getResources().getString(R.string.colorTema2);
                        restart(colorValue,"2");
                        break;
                    case 3:
                        colorValue = getResources().getString(R.string.colorTema3);
                        restart(colorValue,"3");
                        break;
                    case 4:
                        colorValue = getResources().getString(R.string.colorTema4);
                        restart(colorValue,"4");
                        break;
                    default:
                        break;
                }
            }
        });
    }


    /**
     * Both settings are written before the relaunch, so the restarted screens read the new theme.
     * Declining only closes the dialog and changes nothing.
     */
    private void restart(final String colorValue, final String temaSelect){
        AlertDialog.Builder alert = new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.reloadTheme))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SettingDAO sdao = SettingDAO.getInstance();
                        Setting tema = sdao.getSettingByKey("tema");
                        Setting temaSelected = sdao.getSettingByKey("temaSelected");
                        tema.setValue(colorValue);
                        sdao.Update(tema);
                        temaSelected.setValue(temaSelect);
                        sdao.Update(temaSelected);
                        Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                        // With this flag, an existing launch activity in the task is brought
                        // forward and the activities above it, this one included, are finished.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                })
                .setNegativeButton("Não", null);
        alert.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tema_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The action bar's home button behaves the same as the back button.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}

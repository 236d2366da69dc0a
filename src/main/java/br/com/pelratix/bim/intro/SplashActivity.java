/*
 * Start-up screen that reads the "intro" setting, creating it as "0" when absent, and routes from
 * it. The values "0" and "2" open the intro over a Login back stack. Any other value either
 * forwards a shortcut launch carrying a "path" extra to AuthenticateWidgetActivity, copying its
 * extras across, or opens Login. The splash finishes itself only in those last two branches.
 */
package br.com.pelratix.bim.intro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.AppCompatActivity;

import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.Login;
import br.com.pelratix.bim.R;
import br.com.pelratix.bim.utils.AuthenticateWidgetActivity;

/**
 * Classe utilizada para tela de abertura e redirecionar para alguma outra página.
 *
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * Método de criação da activity.
     * @param savedInstanceState : Vide padrão Android.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        SettingDAO settingDAO = SettingDAO.getInstance();

        Setting intro = settingDAO.getSettingByKey("intro");
        // First run: the default "0" is saved so later launches read a stored value.
        if(intro == null){
            intro = new Setting("intro","0");
            settingDAO.Save(intro);
        }

        // Example: a stored "1" skips the intro and goes to the shortcut or Login branch.
        if(intro.getValue().equals("0") || intro.getValue().equals("2")){
            // Login, with its parent stack, sits below IntroActivity, so leaving the intro lands
            // on Login.
            TaskStackBuilder.create(this)
                    .addNextIntentWithParentStack(new Intent(this, Login.class))
                    .addNextIntent(new Intent(this, IntroActivity.class))
                    .startActivities();
        }else{
            // A "path" extra marks a shortcut launch; path and id_projeto are copied as strings.
            if(getIntent().getStringExtra("path") != null){
                Intent i = getIntent();
                Intent shortcutIntent = new Intent(this, AuthenticateWidgetActivity.class);
                shortcutIntent.putExtra("path",i.getStringExtra("path"));
                shortcutIntent.putExtra("id_projeto",i.getStringExtra("id_projeto"));

                // Dashboard extras are copied only when fromDashboard is true; otherwise the
                // receiver finds them absent.
                if(i.getBooleanExtra("fromDashboard",false)){
                    shortcutIntent.putExtra("fromDashboard",true);
                    shortcutIntent.putExtra("dashPath",i.getStringExtra("dashPath"));
                    shortcutIntent.putExtra("card",i.getStringExtra("card"));
                    shortcutIntent.putExtra("plainFilter",i.getStringExtra("plainFilter"));
                }

                // The filter flag is always copied and defaults to false when the launch intent
                // lacks it.
                shortcutIntent.putExtra("filter",i.getBooleanExtra("filter",false));

                startActivity(shortcutIntent);
                finish();
            }else{
                Intent intent = new Intent(SplashActivity.this, Login.class);
                startActivity(intent);
                finish();
            }

        }

    }
}

package br.com.pelratix.bim.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.AuthenticateEtagGetData;
import br.com.pelratix.bim.Login;
import br.com.pelratix.bim.MapsView;
import br.com.pelratix.bim.WebViewSmartTab;

/**
 * Entrada dos atalhos (widgets) da tela inicial, repassada pelo SplashActivity ou pelo Login.
 * Sem usuário guardado vai para o Login; senão autentica de novo (AuthenticateEtagGetData, online)
 * e abre o objeto do atalho com os mesmos extras que o WebViewSmartTab e o MapsView leem.
 */
public class AuthenticateWidgetActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SettingDAO sdao = SettingDAO.getInstance();
        Setting userTemp = sdao.getSettingByKey("userTemp");
        if (userTemp == null || userTemp.getValue().equals("")) {
            startActivity(new Intent(this, Login.class));
            finish();
            return;
        }

        Intent i = getIntent();
        String path = i.getStringExtra("path");
        Intent intent = new Intent(this, path.contains(".maps") ? MapsView.class : WebViewSmartTab.class);
        intent.putExtra("path", path);
        intent.putExtra("id_projeto", i.getStringExtra("id_projeto"));
        intent.putExtra("fromDashboard", i.getBooleanExtra("fromDashboard", false));
        intent.putExtra("dashPath", i.getStringExtra("dashPath"));
        // O Splash e o Login repassam "card" como texto.
        intent.putExtra("card", Boolean.parseBoolean(i.getStringExtra("card")));
        intent.putExtra("plainFilter", i.getStringExtra("plainFilter"));
        intent.putExtra("filter", i.getBooleanExtra("filter", false));

        if (Utils.isOnline(this)) {
            // Mostra o "Autenticando" nesta tela e abre o objeto ao terminar (ou volta ao Login).
            new AuthenticateEtagGetData(this, sdao.getSettingByKey("eTagLocalProject"), intent).execute();
        } else {
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Coberta pelo objeto aberto (ou pelo Login), não fica na pilha.
        finish();
    }
}

package br.com.pelratix.bim.utils;

import android.app.Activity;
import android.content.Intent;

import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.AppTestSupport;
import br.com.pelratix.bim.WebViewSmartTab;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/** The rules of the HTTP, credential and navigation helpers that every job rests on, against the replacement server. */
public class UtilsRulesTest extends AppTestSupport {

    // eTag helpers: 200 gives the data and stores the new eTag, 304 keeps the old one and gives no data; the code is the
    // trailing "authenticate" element (a string in arrays); a wrong password answers 401.
    @Test
    public void eTagHelpers() throws Exception {
        SettingDAO sdao = SettingDAO.getInstance();
        String auth = Utils.apiAuthEncond("ana@example.com", "ana123");
        Setting eTag = new Setting("eTagFavorites", "");
        sdao.Save(eTag);
        String favorites = serverUrl() + "/api/users/2/favorites?projectId=11";

        JSONArray first = Utils.requestWebServiceJSONArrayEtag(auth, favorites, eTag, sdao);
        assertEquals("200", first.getJSONObject(first.length() - 1).getString("authenticate"));
        assertEquals(4, first.length());
        String stored = sdao.getSettingByKey("eTagFavorites").getValue();
        assertNotEquals("", stored);
        JSONArray again = Utils.requestWebServiceJSONArrayEtag(auth, favorites, eTag, sdao);
        assertEquals("304", again.getJSONObject(0).getString("authenticate"));
        assertEquals(1, again.length());
        assertEquals(stored, sdao.getSettingByKey("eTagFavorites").getValue());

        Setting profileTag = new Setting("etagProfile", "");
        sdao.Save(profileTag);
        JSONObject profile = Utils.requestWebServiceJSONObjectEtag(auth, serverUrl() + "/api/users/2", profileTag, sdao, true);
        assertEquals(200, profile.getInt("authenticate"));
        assertEquals("ana@example.com", profile.getString("email"));
        JSONObject unchanged = Utils.requestWebServiceJSONObjectEtag(auth, serverUrl() + "/api/users/2", profileTag, sdao, true);
        assertEquals(304, unchanged.getInt("authenticate"));
        assertFalse(unchanged.has("email"));
        assertEquals(401, Utils.requestWebServiceJSONObjectEtag(Utils.apiAuthEncond("ana@example.com", "errada"),
                serverUrl() + "/api/users/2", new Setting("x", ""), sdao, true).getInt("authenticate"));
    }

    // sendPost: "sucesso" on 2xx, null on a refusal and on a server that does not answer.
    @Test
    public void sendPostSuccessAndFailure() {
        String params = "userId=2&comment=ok&rating=5";
        assertEquals("sucesso", Utils.sendPost(Utils.apiAuthEncond("ana@example.com", "ana123"), serverUrl() + "/api/feedback", params, false));
        assertNull(Utils.sendPost(Utils.apiAuthEncond("ana@example.com", "errada"), serverUrl() + "/api/feedback", params, false));
        assertNull(Utils.sendPost("", "http://127.0.0.1:1/api/feedback", params, false));
    }

    // The stored password: Crypt gives it back as it was, and never stores it plain.
    @Test
    public void cryptRoundTrip() throws Exception {
        Crypt crypt = new Crypt();
        String stored = crypt.encrypt("senha çã 123");
        assertNotEquals("senha çã 123", stored);
        assertEquals("senha çã 123", crypt.decrypt(stored));
    }

    // showItem opens the object viewer with the extras it reads (the project id as text).
    @Test
    public void showItemOpensTheViewer() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        NewProjeto p = new NewProjeto();
        p.setId_externo(11);
        Utils.showItem(a, "projectRepository.entry/vendas/Comercial/Painel Comercial.dashboard", p, null, true, "d", true, false, "[]");
        Intent i = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewSmartTab.class.getName(), i.getComponent().getClassName());
        assertEquals("11", i.getStringExtra("id_projeto"));
        assertEquals("projectRepository.entry/vendas/Comercial/Painel Comercial.dashboard", i.getStringExtra("path"));
        assertEquals("[]", i.getStringExtra("plainFilter"));
    }
}

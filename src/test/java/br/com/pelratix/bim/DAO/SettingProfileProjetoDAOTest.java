/*
 * Round-trips the data the login and project jobs keep: key-value settings such as eTags, the
 * user's profile and the project list with favourites. Profiles and projects are parsed from
 * login-shaped JSON through the shared ObjectMapper, saved through the API-package DAOs and read
 * back by key, email or id. The profile is also read through the older ProfileDAO to show that
 * both DAOs see the same row. The settings test checks with Robolectric's CloseGuard count that a
 * lookup closes its cursor. setUp opens the shared database, and tearDown closes it together with
 * any ProfileDAO connection.
 */
package br.com.pelratix.bim.DAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.pelratix.bim.API.DbFactory;
import br.com.pelratix.bim.API.ObjectMapperFactory;
import br.com.pelratix.bim.API.authenticate.Authenticate;
import br.com.pelratix.bim.API.profile.NewProfile;
import br.com.pelratix.bim.API.profile.NewProfileDAO;
import br.com.pelratix.bim.API.projeto.Favorito;
import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.API.projeto.NewProjetoDAO;
import br.com.pelratix.bim.API.setting.Setting;
import br.com.pelratix.bim.API.setting.SettingDAO;
import br.com.pelratix.bim.model.Profile;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.List;

/**
 * Login and project jobs: settings (eTags, defaults), the user's profile and the project list.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingProfileProjetoDAOTest {

    private final ObjectMapper objectMapper = ObjectMapperFactory.getInstance();
    private ProfileDAO profileDAO;

    @Before
    public void setUp() {
        DbFactory.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // ProfileDAO is opened only by the profile test, and it holds its own connection.
        if (profileDAO != null) profileDAO.close();
        DbFactory.closeInstance();
    }

    private static String json(String s) {
        return s.replace('\'', '"');
    }

    @Test
    public void settingSavedAndUpdatedIsReadBackByKey() {
        SettingDAO settingDAO = SettingDAO.getInstance();
        settingDAO.Save(new Setting("eTagLogin", "abc"));

        Setting eTag = settingDAO.getSettingByKey("eTagLogin");
        assertEquals("abc", eTag.getValue());
        eTag.setValue("def");
        // Update must change the row found by key: the next read returns def, not abc.
        settingDAO.Update(eTag);

        assertEquals("def", settingDAO.getSettingByKey("eTagLogin").getValue());
        // Each lookup closes its cursor (Robolectric's CloseGuard counts those left open).
        int open = ShadowCloseGuard.getErrors().size();
        settingDAO.getSettingByKey("eTagLogin");
        assertEquals(open, ShadowCloseGuard.getErrors().size());
    }

    @Test
    public void profileFromLoginJsonIsReadBackWithPreferences() throws Exception {
        NewProfile newProfile = objectMapper.readValue(json("{'id':5,'username':'ana','email':'ana@example.com',"
                + "'avatarLink':'/api/users/5/avatar','displayName':'Ana','preferredLanguage':'pt_BR',"
                + "'preferences':{'defaultProjectId':11}}"), new TypeReference<NewProfile>() {});
        // The project id is set to 0 here because the login JSON does not carry it.
        newProfile.setId_projeto(0);
        newProfile.setPuppetMaster(true);
        NewProfileDAO newProfileDAO = NewProfileDAO.getInstance();
        // getProfile takes no key, so the table is emptied first to make this profile the row it
        // returns.
        newProfileDAO.clearTable();
        newProfileDAO.Save(newProfile);

        NewProfile stored = newProfileDAO.getProfile();
        assertEquals(5, stored.getId_externo());
        // The local id read back must equal the one on newProfile after Save.
        assertEquals(newProfile.getId(), stored.getId());
        assertEquals("ana@example.com", stored.getEmail());
        assertEquals(Integer.valueOf(11), stored.getPreferences().getDefaultProjectId());

        // The older screens read the same row through ProfileDAO.
        profileDAO = ProfileDAO.getInstance(RuntimeEnvironment.getApplication());
        Profile profile = profileDAO.getProfileByEmail("ana@example.com");
        assertEquals(5, profile.getId_externo());
        // The puppetMaster flag, set only in code and not in the JSON, must reach the row that the
        // older DAO reads.
        assertTrue(profile.isPuppetMaster());
    }

    @Test
    public void projectFromLoginJsonIsReadBackWithRoleAndFavourites() throws Exception {
        // The links element is parsed as well; its first href is checked before the project is
        // saved.
        Authenticate authenticate = objectMapper.readValue(json("{'projects':[{'id':11,'name':'vendas',"
                + "'displayName':'Vendas','lastActivity':1714000000000,'availableOnMobile':true,'isExpired':false,"
                + "'userRole':{'administrator':true}}],'links':[{'href':'/api/users/5'}]}"),
                new TypeReference<Authenticate>() {});
        assertEquals("/api/users/5", authenticate.getLinkList().get(0).getHref());
        NewProjeto newProjeto = authenticate.getProjetoList().get(0);
        List<Favorito> favoritos = objectMapper.readValue(json("[{'path':'projectRepository.entry/vendas/"
                + "Comercial/Faturamento.analysis','name':'Faturamento'}]"), new TypeReference<List<Favorito>>() {});
        // The favourites come from a separate JSON list and are attached before Save, so they are
        // stored with the project.
        newProjeto.setFavoritoList(favoritos);
        NewProjetoDAO newProjetoDAO = NewProjetoDAO.getInstance();
        newProjetoDAO.clearTable();
        newProjetoDAO.Save(newProjeto);

        NewProjeto stored = newProjetoDAO.getProjetoById(11);
        assertEquals("Vendas", stored.getDisplayName());
        assertTrue(stored.getUserRole().isAdministrator());
        assertEquals("Faturamento", stored.getFavoritoList().get(0).getName());
        // The favourite paths list is read back holding the path of the one saved favourite.
        assertEquals("projectRepository.entry/vendas/Comercial/Faturamento.analysis",
                stored.getFavoritePathList().get(0));
    }
}

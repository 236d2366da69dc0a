/*
 * Round-trips a project's objects as the sync and favourites jobs store them: analyses, KPIs,
 * dashboards, maps and a map's query params, filters and points. Most objects are parsed from
 * API-shaped JSON through the shared ObjectMapper, saved through the API-package DAOs and read
 * back by path. Some reads go through the model DAOs, DashBoardDAO, MapsDAO and the Maps*DAO
 * classes, that the screens use for the same tables. Around the lookups that must close their
 * cursors, the test compares Robolectric's CloseGuard count before and after the call. setUp opens
 * the shared database, and tearDown closes it together with any connection a test opened.
 */
package br.com.pelratix.bim.DAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import br.com.pelratix.bim.API.DbFactory;
import br.com.pelratix.bim.API.ObjectMapperFactory;
import br.com.pelratix.bim.API.analysis.NewAnalysis;
import br.com.pelratix.bim.API.analysis.NewAnalysisDAO;
import br.com.pelratix.bim.API.dashboard.Filter;
import br.com.pelratix.bim.API.dashboard.NewDashBoardDAOT;
import br.com.pelratix.bim.API.dashboard.NewDashBoardT;
import br.com.pelratix.bim.API.kpi.NewKpi;
import br.com.pelratix.bim.API.kpi.NewKpiDAO;
import br.com.pelratix.bim.API.maps.NewMaps;
import br.com.pelratix.bim.API.maps.NewMapsDAO;
import br.com.pelratix.bim.API.maps.NewMapsFilters;
import br.com.pelratix.bim.API.maps.NewMapsFiltersDAO;
import br.com.pelratix.bim.API.maps.NewMapsQueryParamsDAO;
import br.com.pelratix.bim.API.maps.QueryParam;
import br.com.pelratix.bim.model.MapsFilters;
import br.com.pelratix.bim.model.MapsPoints;
import br.com.pelratix.bim.model.MapsQueryParams;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.Arrays;
import java.util.List;

/**
 * Project sync and favourites jobs: the objects of a project (analysis, kpi, dashboard, maps) and
 * a map's params, filters and points, as saved from the API JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class ObjectDAOTest {

    /**
     * This is the folder prefix every test path is built from. It ends in a slash, so names append
     * directly.
     */
    private static final String PASTA = "projectRepository.entry/vendas/Comercial/";

    private final ObjectMapper objectMapper = ObjectMapperFactory.getInstance();
    private DashBoardDAO dashBoardDAO;
    private MapsDAO mapsDAO;

    @Before
    public void setUp() {
        DbFactory.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // These two DAOs open their own connection; it is closed so the next test opens its own.
        if (dashBoardDAO != null) dashBoardDAO.close();
        if (mapsDAO != null) mapsDAO.close();
        DbFactory.closeInstance();
    }

    /** Cursors and connections not yet closed, as Robolectric's CloseGuard counts them. */
    private static int openGuards() {
        // Any cursor that a lookup leaves open raises this count, so a test compares the count
        // before and after the call.
        return ShadowCloseGuard.getErrors().size();
    }

    private static String json(String s) {
        return s.replace('\'', '"');
    }

    @Test
    public void analysisAndKpiAreReadBackWithCreationTimeAndRequest() throws Exception {
        NewAnalysis analysis = objectMapper.readValue(json("{'analysisTitle':'Faturamento','path':'" + PASTA
                + "Faturamento.analysis','showTable':true,'showChart':true,'dynamic':false,'availableOnMobile':true,"
                + "'information':{'creationTime':1700000000000,'description':'Anual','changes':[]}}"),
                new TypeReference<NewAnalysis>() {});
        // The project id is not in the JSON, so it is set here and the query by project 11 can
        // find the row.
        analysis.setIdProjeto(11);
        NewAnalysisDAO.getInstance().Save(analysis);
        // The nested "kpi" object is what getKpiRequest returns after the row is read back,
        // including renderOptions.
        NewKpi kpi = objectMapper.readValue(json("{'name':'Meta Mensal','path':'" + PASTA + "Meta Mensal.kpi',"
                + "'datasourceName':'Vendas','lastModificationDate':1713900000000,'availableOnMobile':true,"
                + "'information':{'creationTime':1700000000000,'changes':[]},"
                + "'kpi':{'name':'Meta Mensal','dynamic':true,'renderOptions':{'id':3,'bands':[{'id':1}]}}}"),
                new TypeReference<NewKpi>() {});
        NewKpiDAO.getInstance().Save(kpi);

        NewAnalysis storedAnalysis = NewAnalysisDAO.getInstance().getAnalysisByPath(PASTA + "Faturamento.analysis");
        assertEquals(Long.valueOf(1700000000000L), storedAnalysis.getInformation().getCreationTime());
        // The single saved analysis must be the only one listed for project 11 with the false
        // flag.
        assertEquals(1, NewAnalysisDAO.getInstance().getAnalysisByIdProjeto(11, false).size());
        NewKpi storedKpi = NewKpiDAO.getInstance().getKpiByPath(PASTA + "Meta Mensal.kpi");
        assertEquals("Meta Mensal", storedKpi.getKpiRequest().getName());
        assertTrue(storedKpi.getKpiRequest().isDynamic());
        assertNotNull(storedKpi.getKpiRequest().getRenderOptions());
        assertEquals(Long.valueOf(1700000000000L), storedKpi.getInformation().getCreationTime());
    }

    @Test
    public void dashboardIsReadBackWithItsJsonColumns() throws Exception {
        // Several fields here are stored as JSON columns: information with its changes,
        // dashboardItems with itemLinks, defaultFilters, the filters and fixedFilters id lists,
        // layout and style. The assertions below check that each survives the round trip.
        NewDashBoardT dashboard = objectMapper.readValue(json("{'dashboardTitle':'Painel Comercial','path':'" + PASTA
                + "Painel Comercial.dashboard','availableOnMobile':true,'lastModificationDate':1711000000000,"
                + "'information':{'description':'Visao geral','creationTime':1700000000000,"
                + "'changes':[{'id':1,'modifiedBy':{'id':1,'displayName':'Admin'},'changeTime':1711000000000}]},"
                + "'dashboardItems':[{'sourcePath':'" + PASTA + "Faturamento.analysis','sourceType':'image',"
                + "'title':'Faturamento','mobileOrder':0,'itemLinks':[{'path':'" + PASTA + "Meta Mensal.kpi'}]}],"
                + "'defaultFilters':{'filters':[{'filter':42,'members':['[Regiao].[Sul]']}]},"
                + "'filters':[41,42],'fixedFilters':[41],'requiredFilters':[{}],'layout':{},"
                + "'style':{'background':{},'itemBorder':{},'layout':{}}}"), new TypeReference<NewDashBoardT>() {});
        dashboard.setIdProjeto(11);
        NewDashBoardDAOT.getInstance().Save(dashboard);

        NewDashBoardT stored = NewDashBoardDAOT.getInstance().getDashBoardByPath(PASTA + "Painel Comercial.dashboard");
        assertEquals("Visao geral", stored.getDescription());
        assertEquals(Long.valueOf(1711000000000L), stored.getInformation().getChanges().get(0).getChangeTime());
        assertEquals(PASTA + "Meta Mensal.kpi", stored.getDashBoardItemsList().get(0).getItemLinks().get(0).getPath());
        Filter filter = stored.getDefaultFilter().getFilters().get(0);
        assertEquals(Integer.valueOf(42), filter.getFilter());
        // A member keeps its brackets, for example "[Regiao].[Sul]".
        assertEquals(Arrays.asList("[Regiao].[Sul]"), filter.getMembers());
        assertEquals(Arrays.asList(41, 42), stored.getFiltersList());
        assertEquals(Arrays.asList(41), stored.getFixedFiltersList());

        // The older screens look the row up through DashBoardDAO; the lookup closes its cursor.
        dashBoardDAO = DashBoardDAO.getInstance(RuntimeEnvironment.getApplication());
        // The count is taken after the DAO is created, so only the lookup itself is measured.
        int open = openGuards();
        assertEquals("Painel Comercial", dashBoardDAO.getDashBoardByPath(PASTA + "Painel Comercial.dashboard").getTitle());
        assertEquals(open, openGuards());
    }

    @Test
    public void mapIsReadBackWithParamsFiltersAndPoints() throws Exception {
        String path = "projectRepository.entry/vendas/Mapas/Lojas.maps";
        NewMaps newMaps = objectMapper.readValue(json("{'title':'Lojas','name':'Lojas','path':'" + path + "',"
                + "'availableOnMobile':true,'positionStart':'-15.78,-47.93','zoomStart':4,"
                + "'queryParams':[{'name':'regiao','caption':'Regiao','description':'Regiao da loja',"
                + "'captionSafe':'Regiao'}]}"), new TypeReference<NewMaps>() {});
        NewMapsDAO.getInstance().Save(newMaps);
        // As SyncProjeto stores them: the params, then one filter per {"key":"value"} pair.
        for (QueryParam queryParam : newMaps.getQueryParams()) {
            queryParam.setPath(path);
            NewMapsQueryParamsDAO.getInstance().Save(queryParam);
            NewMapsFilters newMapsFilters = new NewMapsFilters();
            newMapsFilters.setName(queryParam.getName());
            // Every query param gets the same filter, key N with value Norte, and is read back by
            // path and the param name "regiao".
            newMapsFilters.setKey("N");
            newMapsFilters.setValue("Norte");
            newMapsFilters.setPath(path);
            NewMapsFiltersDAO.getInstance().Save(newMapsFilters);
        }
        MapsPoints mapsPoints = new MapsPoints();
        mapsPoints.setCoordinate_x(-3.119);
        mapsPoints.setCoordinate_y(-60.021);
        mapsPoints.setTitle("Loja Manaus");
        mapsPoints.setIcon("pin-azul");
        mapsPoints.setEscapedContent("<b>Loja Manaus</b>");
        mapsPoints.setPath(path);
        MapsPointsDAO.getInstance().Save(mapsPoints);

        assertEquals("-15.78,-47.93", NewMapsDAO.getInstance().getMapsByPath(path).getPositionStart());
        // The map screen reads them back through the model DAOs of the same tables.
        List<MapsQueryParams> params = MapsQueryParamsDAO.getInstance().getQueryParamsByPath(path);
        assertEquals("Regiao da loja", params.get(0).getDescription());
        MapsFilters mapsFilters = MapsFiltersDAO.getInstance().getFiltersByPathAndName(path, "regiao").get(0);
        assertEquals("N", mapsFilters.getKey());
        assertEquals("Norte", mapsFilters.getValue());
        MapsPoints storedPoint = MapsPointsDAO.getInstance().getPointsByPath(path).get(0);
        // A delta of 0 demands the exact double that was saved.
        assertEquals(-3.119, storedPoint.getCoordinate_x(), 0);
        assertEquals("pin-azul", storedPoint.getIcon());
        // The escaped content is looked up by the point's title together with the map path.
        assertEquals("<b>Loja Manaus</b>", MapsPointsDAO.getInstance().getEscapedContent("Loja Manaus", path));

        // The map screen's lookups of the one map and the one point close their cursors.
        mapsDAO = MapsDAO.getInstance(RuntimeEnvironment.getApplication());
        int open = openGuards();
        assertEquals(4, mapsDAO.getMapsByPath(path).getZoomStart());
        // The point is fetched by the id found on mapsPoints after its Save. The cast to int
        // matches the lookup's parameter.
        assertEquals("Loja Manaus", MapsPointsDAO.getInstance().getMapsPointsById((int) mapsPoints.getId()).getTitle());
        // An unchanged count means that both the map lookup and the point lookup closed their
        // cursors.
        assertEquals(open, openGuards());
    }
}

/*
 * Round-trips the local database for several jobs: groups and comments, notifications, data
 * origins with their schedulings and load logs, cockpits with panels, and snapshots. Each test
 * saves objects, most of them parsed from API-shaped JSON through the shared ObjectMapper, then
 * reads them back through the DAO getters and compares fields. setUp opens the shared database
 * before each test, and tearDown closes it together with any DAO connection the test opened
 * itself. Each test that counts rows clears its table first. One test feeds a notification list
 * that holds a null entry and checks that nothing is left half-written.
 */
package br.com.pelratix.bim.DAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.pelratix.bim.API.DbFactory;
import br.com.pelratix.bim.API.ObjectMapperFactory;
import br.com.pelratix.bim.API.cockpit.Cockpit;
import br.com.pelratix.bim.API.cockpit.CockpitDAO;
import br.com.pelratix.bim.API.cockpit.CockpitPanel;
import br.com.pelratix.bim.API.notification.NewNotification;
import br.com.pelratix.bim.API.notification.NewNotificationDAO;
import br.com.pelratix.bim.API.notification.NotificationContent;
import br.com.pelratix.bim.API.origins.Origins;
import br.com.pelratix.bim.API.origins.OriginsDAO;
import br.com.pelratix.bim.API.origins.OriginsLogs;
import br.com.pelratix.bim.API.origins.OriginsLogsDAO;
import br.com.pelratix.bim.API.origins.OriginsSchedulings;
import br.com.pelratix.bim.model.CommentObject;
import br.com.pelratix.bim.model.Group;
import br.com.pelratix.bim.model.Snapshot;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Comments, notifications, origins, snapshot and cockpit jobs: what each saves is read back, JSON
 * columns included.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentNotificationOriginsCockpitDAOTest {

    /**
     * This is the item path shared by the comment, the notification item, the cockpit panel and
     * the snapshot, so their lookups by path can match.
     */
    private static final String PATH = "projectRepository.entry/vendas/Comercial/Faturamento.analysis";

    private final ObjectMapper objectMapper = ObjectMapperFactory.getInstance();
    private CommentObjectDAO commentObjectDAO;
    private GroupDAO groupDAO;

    @Before
    public void setUp() {
        // Every DAO obtained through getInstance() below works on the database opened here.
        DbFactory.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // These two DAOs open their own connection; it is closed so the next test opens its own.
        if (commentObjectDAO != null) commentObjectDAO.db.close();
        if (groupDAO != null) groupDAO.db.close();
        // Closing the shared instance lets the next test start from a freshly initialized
        // database.
        DbFactory.closeInstance();
    }

    private static String json(String s) {
        // Lets JSON be written with single quotes inside Java strings. Every apostrophe becomes a
        // double quote, so the text inside the JSON cannot contain one.
        return s.replace('\'', '"');
    }

    @Test
    public void commentsAndGroupsAreReadBack() {
        groupDAO = GroupDAO.getInstance(RuntimeEnvironment.getApplication());
        Group group = new Group();
        group.setId_externo(81);
        group.setId_projeto(11);
        group.setName("Diretoria");
        groupDAO.Save(group);
        // The group is fetched back by its external id and renamed. The read of project 11 further
        // down must then show "Diretoria Geral", which proves that Update changed the saved row.
        Group storedGroup = groupDAO.getGroupByIdExterno(81);
        storedGroup.setName("Diretoria Geral");
        groupDAO.Update(storedGroup);

        commentObjectDAO = CommentObjectDAO.getInstance(RuntimeEnvironment.getApplication());
        CommentObject commentObject = new CommentObject();
        commentObject.setId_externo(31);
        commentObject.setId_profile(5);
        commentObject.setCreationTime("1713900000000");
        commentObject.setPath(PATH);
        commentObject.setComment("Conferir o Norte");
        commentObject.setUsers("[1]");
        commentObject.setGroups("[81]");
        // The members text is stored and compared as a plain string, brackets included.
        commentObject.setMembers("[Diretoria Geral, Admin]");
        commentObjectDAO.Save(commentObject);

        assertEquals("Diretoria Geral", groupDAO.getGroupsByIdProjeto(11).get(0).getName());
        CommentObject stored = commentObjectDAO.getCommentObjectByPath(PATH).get(0);
        assertEquals(31, stored.getId_externo());
        assertEquals(5, stored.getId_profile());
        assertEquals("1713900000000", stored.getCreationTime());
        assertEquals("[81]", stored.getGroups());
        assertEquals("[Diretoria Geral, Admin]", stored.getMembers());
    }

    @Test
    public void notificationsAreReadBackWithParamsAndReadState() throws Exception {
        // Two notifications: 102, a NOTE with a sender and an item, and 101, a WARNING with
        // project params. In the read-back the first row holds 102's values and the second holds
        // 101's.
        NotificationContent content = objectMapper.readValue(json("{'content':["
                + "{'id':'102','sentDate':1713900000000,'criticity':{'name':'NOTIFY'},'type':'NOTE','title':'t',"
                + "'params':{'sender':{'id':1,'email':'admin@example.com'},"
                + "'item':{'caption':'Faturamento','path':'" + PATH + "'}}},"
                + "{'id':'101','sentDate':1713800000000,'criticity':{'name':'WARNING'},"
                + "'type':'PROJECT_EXPIRED_USER_ACCESS','params':{'userCaption':'Ana','projectCaption':'Vendas'}}]}"),
                new TypeReference<NotificationContent>() {});
        NewNotificationDAO newNotificationDAO = NewNotificationDAO.getInstance();
        // Emptying the table first makes the unread counts below start from exactly these two
        // rows.
        newNotificationDAO.clearTable();
        newNotificationDAO.SaveList(content.getContent());

        List<NewNotification> stored = newNotificationDAO.getNotificacao();
        assertEquals("admin@example.com", stored.get(0).getParams().getSender().getEmail());
        assertEquals(PATH, stored.get(0).getParams().getItem().getPath());
        assertEquals("NOTIFY", stored.get(0).getCriticity().getName());
        assertEquals("Vendas", stored.get(1).getParams().getProjectCaption());
        // Both rows are unread right after saving.
        assertEquals(2, newNotificationDAO.getNotificacaoCountNaoLida());

        // Marking 101 as read takes the unread count from 2 to 1.
        newNotificationDAO.marcarLida(101);
        assertEquals(1, newNotificationDAO.getNotificacaoCountNaoLida());
        assertEquals(1, newNotificationDAO.getNotificacaoNaoLida(5).size());
        assertTrue(newNotificationDAO.getNotificacaoById(101).isLida());
    }

    @Test
    public void notificationListWithAnEmptyEntryLeavesNoTransactionOpen() throws Exception {
        // The second element of the content list parses to null.
        NotificationContent content = objectMapper.readValue(json("{'content':[{'id':'103','sentDate':1713900000000,"
                + "'type':'NOTE','title':'t'},null]}"), new TypeReference<NotificationContent>() {});
        NewNotificationDAO newNotificationDAO = NewNotificationDAO.getInstance();
        newNotificationDAO.clearTable();
        // The save may throw on the null entry; the test tolerates that but does not require it.
        try {
            newNotificationDAO.SaveList(content.getContent());
        } catch (NullPointerException expected) {
            // The empty entry has no values to build.
        }

        // No open transaction and zero rows means that notification 103, which came before the
        // null, was not kept either.
        assertFalse(DbFactory.getInstance().inTransaction());
        assertEquals(0, newNotificationDAO.getNotificacao().size());
    }

    @Test
    public void originsAndLogsAreReadBackWithSchedulings() throws Exception {
        // Only the first element is a real origin. The trailing {"authenticate":200} element is
        // removed before saving.
        List<Origins> originsList = objectMapper.readValue(json("[{'id':5,'caption':'Vendas','type':'ANALYTICAL',"
                + "'sourceType':'DATABASE','snapshot':false,'bigTable':true,'databaseSize':'10 MB',"
                + "'schedulings':[{'id':9,'name':'Diaria','type':'T','loadType':'FULL','enabled':true}]},"
                + "{'authenticate':200}]"), new TypeReference<List<Origins>>() {});
        originsList.remove(originsList.size() - 1);
        for (Origins origins : originsList) {
            // The origin is tied to project 11, the id the read-back below queries.
            origins.setId_projeto(11);
            OriginsDAO.getInstance().Save(origins);
        }
        List<OriginsLogs> logs = objectMapper.readValue(json("[{'id':3,'loadType':'FULL','endedWith':'SUCCESS',"
                + "'date':1713800000000,'endDate':1713800060000,'user':'admin','log':'ok'},{'authenticate':200}]"),
                new TypeReference<List<OriginsLogs>>() {});
        logs.remove(logs.size() - 1);
        for (OriginsLogs originsLogs : logs) {
            // The logs are linked through the origin's external id, 5.
            originsLogs.setId_origins(5);
            OriginsLogsDAO.getInstance().Save(originsLogs);
        }

        Origins stored = OriginsDAO.getInstance().getOriginsByIdProjeto(11).get(0);
        assertEquals(5, stored.getId_externo());
        assertTrue(stored.getBigTable());
        OriginsSchedulings scheduling = stored.getSchedulings().get(0);
        assertEquals(9, scheduling.getId_externo());
        assertEquals("Diaria", scheduling.getName());
        assertTrue(scheduling.getEnabled());
        OriginsLogs storedLog = OriginsLogsDAO.getInstance().getOriginsLogsByIdOrigins(5).get(0);
        assertEquals("SUCCESS", storedLog.getEndedWith());
        // endDate is 60000 ms, one minute, after date in the JSON. Comparing the Long proves the
        // long column keeps its full value.
        assertEquals(Long.valueOf(1713800060000L), storedLog.getEndDate());
        assertEquals("ok", storedLog.getLog());
    }

    @Test
    public void cockpitAndSnapshotAreReadBack() throws Exception {
        // Two panels: an ITEM panel with a path and null content, and a CONTENT panel whose
        // content is HTML. Both must come back in that order.
        Cockpit cockpit = objectMapper.readValue(json("{'id':7,'name':'Diretoria','icon':'fa-bar-chart','enabled':true,"
                + "'panels':[{'id':11,'name':'Vendas','icon':'fa-line-chart','path':'" + PATH + "',"
                + "'viewType':'CHART','type':'ITEM','content':null},"
                + "{'id':12,'name':'Capa','content':'<p>Capa</p>','type':'CONTENT'}]}"),
                new TypeReference<Cockpit>() {});
        cockpit.setId_projeto(11);
        cockpit.setPermissionUser(true);
        CockpitDAO.getInstance().Save(cockpit);
        SnapshotDAO.getInstance().Save(new Snapshot("Faturamento", "analysis", 1713900000000L, 0L, 0L, PATH, "", "",
                true, false, false, "http://localhost/snapshot"));

        List<CockpitPanel> panels = CockpitDAO.getInstance().getCockpitsByIdProjeto(11).get(0).getCockpitPanels();
        assertEquals(Integer.valueOf(11), panels.get(0).getId_externo());
        assertEquals(PATH, panels.get(0).getPath());
        assertEquals("CHART", panels.get(0).getViewType());
        assertEquals("<p>Capa</p>", panels.get(1).getContent());
        // The lookup passes the same three booleans and the same empty string that the Snapshot
        // was built with.
        List<Snapshot> snapshots = SnapshotDAO.getInstance().getSnapshotByPath(PATH, true, false, false, "", false);
        assertEquals("http://localhost/snapshot", snapshots.get(0).getUrl());
    }
}

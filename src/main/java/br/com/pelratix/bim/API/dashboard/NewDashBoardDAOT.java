/*
 * Maps NewDashBoardT objects to and from rows of the dashboard table through one shared DAO.
 * getInstance creates it and reattaches a database from DbFactory whenever the held one is missing
 * or closed. getContentValues stores scalar fields directly and five nested values (information,
 * dashboard items, default filters, filters and fixed filters) as JSON text; fillObject parses the
 * same columns back with matching TypeReferences. The remaining methods query, delete or
 * bulk-update rows by project, path or title, all through the static instance's database, so
 * getInstance must be called before them.
 */
package br.com.pelratix.bim.API.dashboard;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.pelratix.bim.API.DbFactory;
import br.com.pelratix.bim.API.ObjectMapperFactory;
import br.com.pelratix.bim.API.common.Information;
import br.com.pelratix.bim.DAO.BaseDAO;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NewDashBoardDAOT extends BaseDAO<NewDashBoardT> {

    // INSTANCES
    private final ObjectMapper objectMapper = ObjectMapperFactory.getInstance();
    private static NewDashBoardDAOT instance = null;

    public static NewDashBoardDAOT getInstance(){

        if (instance == null){
            instance = new NewDashBoardDAOT();
        }

        // Run on every call, so a database closed elsewhere is replaced before the next query.
        if(instance.db == null || !instance.db.isOpen()){
            instance.db = DbFactory.getInstance();
        }

        return instance;
    }

    @Override
    protected String getTableName() {
        return "dashboard";
    }

    @Override
    protected ContentValues getContentValues(NewDashBoardT dashBoard){

        ContentValues cv = new ContentValues();

        // With id 0 the column is left out of the values; any other id is written as given.
        if(dashBoard.getId() != 0){
            cv.put("id", dashBoard.getId());
        }

        cv.put("title",            dashBoard.getTitle());
        cv.put("icon",             dashBoard.getIcon());
        cv.put("description",      dashBoard.getDescription());
        cv.put("path",             dashBoard.getPath());
        cv.put("id_projeto",       dashBoard.getIdProjeto());
        // The modification date goes into the column named lastDataUpdate, and fillObject reads it
        // back from there; renaming one side breaks the round trip.
        cv.put("lastDataUpdate",   dashBoard.getLastModificationDate());

        // Each nested value is stored as its JSON text; a serialisation failure prints the trace
        // and leaves that column out of the row. Here every Exception is caught, while the later
        // blocks in this method catch only JsonProcessingException.
        if (!(String.valueOf(dashBoard.getInformation()) == null || String.valueOf(dashBoard.getInformation()).equals(""))) {
            try {
                cv.put("information", objectMapper.writeValueAsString(dashBoard.getInformation()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!(String.valueOf(dashBoard.getDashBoardItemsList()) == null || String.valueOf(dashBoard.getDashBoardItemsList()).equals(""))) {
            try {
                cv.put("dashboardItems", objectMapper.writeValueAsString(dashBoard.getDashBoardItemsList()));
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }
        // Booleans are stored as 1 or 0 and read back in fillObject as true for any value above 0.
        cv.put("availableOnMobile", dashBoard.isAvailableOnMobile());


        cv.put("filter", dashBoard.isFilter());

        // The default filter is a single object, while filters and fixedFilters below are lists of
        // integers; fillObject parses each column with its own type.
        if (!(String.valueOf(dashBoard.getDefaultFilter()) == null || String.valueOf(dashBoard.getDefaultFilter()).equals(""))) {
            try {
                cv.put("defaultFilters", objectMapper.writeValueAsString(dashBoard.getDefaultFilter()));
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }
        if (!(String.valueOf(dashBoard.getFiltersList()) == null || String.valueOf(dashBoard.getFiltersList()).equals(""))) {
            try {
                cv.put("filters", objectMapper.writeValueAsString(dashBoard.getFiltersList()));
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }
        cv.put("favorite", dashBoard.isFavorite());

        if (!(String.valueOf(dashBoard.getFixedFiltersList()) == null || String.valueOf(dashBoard.getFixedFiltersList()).equals(""))) {
            try {
                cv.put("fixedFilters", objectMapper.writeValueAsString(dashBoard.getFixedFiltersList()));
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }

        return cv;
    }

    @Override
    protected NewDashBoardT fillObject(Cursor c) {

        NewDashBoardT dashboard = new NewDashBoardT();

        // Column names here must match those written in getContentValues; each JSON column is
        // parsed only when it is neither null nor empty.
        dashboard.setId(c.getLong(c.getColumnIndex("id")));
        dashboard.setTitle(c.getString(c.getColumnIndex("title")));
        dashboard.setIcon(c.getString(c.getColumnIndex("icon")));
        dashboard.setDescription(c.getString(c.getColumnIndex("description")));
        dashboard.setPath(c.getString(c.getColumnIndex("path")));
        dashboard.setIdProjeto(c.getInt(c.getColumnIndex("id_projeto")));
        dashboard.setLastModificationDate(c.getLong(c.getColumnIndex("lastDataUpdate")));

        // On a parse error the field keeps whatever value the new NewDashBoardT gave it and the
        // trace is printed, so a damaged column reads back as if it were absent.
        if (!(c.getString(c.getColumnIndex("information")) == null || c.getString(c.getColumnIndex("information")).equals(""))) {
            String jacksonAux = c.getString(c.getColumnIndex("information"));
            TypeReference<Information> typeReference = new TypeReference<Information>() {};
            try {
                Information information = objectMapper.readValue(jacksonAux, typeReference);
                dashboard.setInformation(information);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!(c.getString(c.getColumnIndex("dashboardItems")) == null || c.getString(c.getColumnIndex("dashboardItems")).equals(""))) {
            String jacksonAux = c.getString(c.getColumnIndex("dashboardItems"));
            TypeReference<List<DashBoardItem>> typeReference = new TypeReference<List<DashBoardItem>>() {};
            try {
                // The items come back in stored order; no sorting by mobileOrder happens here.
                List<DashBoardItem> dashBoardItemList = objectMapper.readValue(jacksonAux, typeReference);
                dashboard.setDashBoardItemsList(dashBoardItemList);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        dashboard.setAvailableOnMobile(c.getInt(c.getColumnIndex("availableOnMobile")) > 0);

        dashboard.setFilter(c.getInt(c.getColumnIndex("filter")) > 0);

        if (!(c.getString(c.getColumnIndex("defaultFilters")) == null || c.getString(c.getColumnIndex("defaultFilters")).equals(""))) {
            String jacksonAux = c.getString(c.getColumnIndex("defaultFilters"));
            TypeReference<DefaultFilter> typeReference = new TypeReference<DefaultFilter>() {};
            try {
                DefaultFilter defaultFilter = objectMapper.readValue(jacksonAux, typeReference);
                dashboard.setDefaultFilter(defaultFilter);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!(c.getString(c.getColumnIndex("filters")) == null || c.getString(c.getColumnIndex("filters")).equals(""))) {
            String jacksonAux = c.getString(c.getColumnIndex("filters"));
            TypeReference<List<Integer>> typeReference = new TypeReference<List<Integer>>() {};
            try {
                List<Integer> filtersList = objectMapper.readValue(jacksonAux, typeReference);
                dashboard.setFiltersList(filtersList);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        dashboard.setFavorite(c.getInt(c.getColumnIndex("favorite")) > 0);

        if (!(c.getString(c.getColumnIndex("fixedFilters")) == null || c.getString(c.getColumnIndex("fixedFilters")).equals(""))) {
            String jacksonAux = c.getString(c.getColumnIndex("fixedFilters"));
            TypeReference<List<Integer>> typeReference = new TypeReference<List<Integer>>() {};
            try {
                List<Integer> fixedFiltersList = objectMapper.readValue(jacksonAux, typeReference);
                dashboard.setFixedFiltersList(fixedFiltersList);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return dashboard;
    }

    // -------------------------------------------------- CUSTOM METHODS

    public List<NewDashBoardT> getDashboardsByIdProjeto(int id_projeto, boolean favorite){

        List<NewDashBoardT> dashboards = new ArrayList<NewDashBoardT>();

        // Favorite true adds the clause; false adds nothing, so it returns every dashboard of the
        // project, favorite or not. For project 3 with favorite true the query reads "... where
        // id_projeto = 3 and favorite = 1 ".
        String f = "";

        if(favorite){
            f = " and favorite = 1 ";
        }

        String sql = "select * from " + getTableName() + " where id_projeto = " + id_projeto + f ;

        Cursor c = instance.db.rawQuery(sql, null);

        // The cursor is walked from the first row until isLast, adding each row once; an empty
        // result gives an empty list, never null.
        if(c.getCount() > 0){

            c.moveToFirst();
            dashboards.add(fillObject(c));
            while(!c.isLast()){
                c.moveToNext();
                dashboards.add(fillObject(c));
            }
        }

        c.close();

        return dashboards;
    }

    public List<NewDashBoardT> getDashBoards(){

        List<NewDashBoardT> dashboards = new ArrayList<NewDashBoardT>();

        // Returns every row of the table, across all projects.
        Cursor c = instance.db.rawQuery("select * from " + getTableName(), null);

        if(c.getCount() > 0){

            c.moveToFirst();
            dashboards.add(fillObject(c));
            while(!c.isLast()){
                c.moveToNext();
                dashboards.add(fillObject(c));
            }
        }

        c.close();

        return dashboards;
    }

    public List<NewDashBoardT> getDashBoardSearch(String search, int id_projeto){

        List<NewDashBoardT> dashboards = new ArrayList<NewDashBoardT>();

        // The search text is bound as a parameter and wrapped in % on both sides, so "obra"
        // matches any title containing it. A % or _ in the search acts as a LIKE wildcard, and
        // SQLite matches ASCII letters without regard to case.
        String sql = "select * from " +  getTableName() + " where title like ? and id_projeto = " + id_projeto;

        Cursor c = instance.db.rawQuery(sql, new String[]{"%" + search + "%"});

        if(c.getCount() > 0){

            c.moveToFirst();
            dashboards.add(fillObject(c));
            while(!c.isLast()){
                c.moveToNext();
                dashboards.add(fillObject(c));
            }
        }

        c.close();

        return dashboards;
    }

    public NewDashBoardT getDashBoardByPath(String path){

        NewDashBoardT dashboard = null;

        String sql = "select * from " + getTableName() + " where path = ?";

        Cursor c = instance.db.rawQuery(sql, new String[]{path});

        // Zero rows and more than one row both give null, so a path shared by two rows cannot be
        // fetched here.
        if(c.getCount() == 1){
            c.moveToFirst();
            dashboard = fillObject(c);
        }
        c.close();

        return dashboard;
    }

    public void deleteByIdProjeto(int id){
        String sql = "delete from " + getTableName() + " where id_projeto = " + id;
        instance.db.execSQL(sql);
    }

    public void deleteByPath(String path){
        String sql = "delete from " + getTableName() + " where path = ?";
        // The path is bound as an argument rather than joined into the SQL text.
        instance.db.execSQL(sql, new Object[]{path});
    }

    public void updateAvailableOnMobile(boolean availableOnMobile){
        int value = 0;
        if(availableOnMobile == true){
            value = 1;
        }
        // No where clause: every dashboard in the table, across all projects, gets the same flag,
        // 1 for true and 0 for false.
        String sql = "update " + getTableName() + " set availableOnMobile = " + value;
        instance.db.execSQL(sql);
    }

    public void updateFavorites(){
        // Clears the favorite flag on every row of the table, in every project.
        String sql = "update " + getTableName() + " set favorite = 0";
        instance.db.execSQL(sql);
    }

    public void clearTable(){
        instance.db.execSQL("delete from " + getTableName());
    }
}

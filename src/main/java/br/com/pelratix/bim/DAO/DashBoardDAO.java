/*
 * Stores DashBoard objects in the dashboard table and reads them back, with queries by project,
 * path and title on top of BaseDAO's generic save, update and find methods. getInstance keeps one
 * shared DAO and opens its database through DbHelper with the given Context only when the handle
 * is missing or closed. getContentValues and fillObject mirror each other column by column, with
 * boolean flags written as Booleans and read back as integers greater than zero. The bulk updates
 * change flags on every row, and close shuts the shared handle so that the next getInstance
 * reopens it.
 */
package br.com.pelratix.bim.DAO;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.pelratix.bim.model.DashBoard;

import java.util.ArrayList;
import java.util.List;

public class DashBoardDAO extends BaseDAO<DashBoard> {

    private static DashBoardDAO instance;

    public static DashBoardDAO getInstance(Context ctx){
        if (instance == null){
            instance = new DashBoardDAO();
        }
        if (instance.db == null
                || instance.db.isOpen() == false){

            // This runs only when no open handle exists. Otherwise the Context argument has no
            // effect.
            instance.db = new DbHelper(ctx).getWritableDatabase();
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "dashboard";
    }

    @Override
    protected ContentValues getContentValues(DashBoard dashBoard) {
        ContentValues cv = new ContentValues();
        // An id of 0 is left out so the insert assigns a new row id, which BaseDAO.Save writes
        // back to the object.
        if (dashBoard.getId() != 0){
            cv.put("id", dashBoard.getId());
        }
        cv.put("title", dashBoard.getTitle());
        cv.put("icon", dashBoard.getIcon());
        cv.put("description", dashBoard.getDescription());
        cv.put("path", dashBoard.getPath());
        cv.put("id_projeto", dashBoard.getId_projeto());
        cv.put("dataSync", dashBoard.getDataSync());
        cv.put("dashboardItems", dashBoard.getDashboardItems());
        // SQLite stores these Boolean values as 1 or 0, and fillObject reads them back with
        // getInt(...) > 0, so a stored 1 becomes true.
        cv.put("availableOnMobile", dashBoard.isAvailableOnMobile());
        cv.put("filter", dashBoard.isFilter());
        // The dashboard items and the three filter-text columns are stored as the strings the
        // model returns and read back unchanged with getString.
        cv.put("defaultFilters", dashBoard.getDefaultFilters());
        cv.put("filters", dashBoard.getFilters());
        cv.put("fixedFilters", dashBoard.getFixedFilters());
        cv.put("lastDataUpdate", dashBoard.getLastDataUpdate());
        cv.put("favorite", dashBoard.isFavorite());
        return cv;
    }

    @SuppressLint("Range")
    @Override
    protected DashBoard fillObject(Cursor c) {
        DashBoard d = new DashBoard();
        d.setId(c.getLong(c.getColumnIndex("id")));
        d.setTitle(c.getString(c.getColumnIndex("title")));
        d.setIcon(c.getString(c.getColumnIndex("icon")));
        d.setDescription(c.getString(c.getColumnIndex("description")));
        d.setPath(c.getString(c.getColumnIndex("path")));
        d.setId_projeto(c.getInt(c.getColumnIndex("id_projeto")));
        d.setDataSync(c.getString(c.getColumnIndex("dataSync")));
        d.setDashboardItems(c.getString(c.getColumnIndex("dashboardItems")));
        d.setAvailableOnMobile((c.getInt(c.getColumnIndex("availableOnMobile")) > 0));
        d.setFilter(c.getInt(c.getColumnIndex("filter")) > 0);
        d.setDefaultFilters(c.getString(c.getColumnIndex("defaultFilters")));
        d.setFilters(c.getString(c.getColumnIndex("filters")));
        d.setFixedFilters(c.getString(c.getColumnIndex("fixedFilters")));
        d.setLastDataUpdate(c.getString(c.getColumnIndex("lastDataUpdate")));
        d.setFavorite(c.getInt(c.getColumnIndex("favorite")) > 0);
        return d;
    }

    public List<DashBoard> getDashBoards(){
        List<DashBoard> p = new ArrayList<DashBoard>();
        Cursor c = instance.db.rawQuery("select * from "+getTableName(), null);
        // Walks from the first row until isLast, adding each row once. An empty table gives an
        // empty list.
        if (c.getCount()>0){
            c.moveToFirst();
            p.add(fillObject(c));

            while (!c.isLast()){
                c.moveToNext();
                p.add(fillObject(c));
            }
        }
        c.close();
        return  p;
    }

    public List<DashBoard> getDashBoardSearch(String search, int id_projeto){

        List<DashBoard> p = new ArrayList<DashBoard>();
        String sql = "select * from "+getTableName() + " where title like ? and id_projeto = " + id_projeto;
        // The title is matched as a bound parameter wrapped in % wildcards, so "kpi" matches
        // "Sales KPI" because SQLite LIKE ignores ASCII case. id_projeto limits the results to one
        // project.
        Cursor c = instance.db.rawQuery(sql, new String[] {"%" + search + "%"});
        if (c.getCount()>0){
            c.moveToFirst();
            p.add(fillObject(c));

            while (!c.isLast()){
                c.moveToNext();
                p.add(fillObject(c));
            }
        }
        c.close();
        return  p;
    }

    public List<DashBoard> getDashboardsByIdProjeto(int id_projeto, boolean favorite){
        List<DashBoard> p = new ArrayList<DashBoard>();
        String f = "";
        // With favorite true, " and favorite = 1 " is appended, so project 3 yields "... where
        // id_projeto = 3 and favorite = 1 ". With false, all dashboards of the project are
        // returned.
        if (favorite) {
            f = " and favorite = 1 ";
        }
        String sql = "select * from "+getTableName() + " where id_projeto = " + id_projeto + f;
        Cursor c = instance.db.rawQuery(sql,null);
        if (c.getCount()>0){
            c.moveToFirst();
            p.add(fillObject(c));

            while (!c.isLast()){
                c.moveToNext();
                p.add(fillObject(c));
            }
        }
        c.close();
        return  p;
    }

    public DashBoard getDashBoardByPath(String path){
        DashBoard dashBoard ;
        Cursor c = instance.db.rawQuery("select * from dashboard where path = ?", new String[] {path});
        // Exactly one match is required: no row or duplicate rows for the path give null.
        if (c.getCount() == 1) {
            c.moveToFirst();
            dashBoard = fillObject(c);
            c.close();
        } else {
            c.close();
            return null;
        }
        return dashBoard;
    }

    public void deleteByIdProjeto(int id) {
        instance.db.execSQL("delete from " + getTableName() + " where id_projeto = " + id);
    }

    public void deleteByPathProjeto(String path) {

        // String.valueOf turns a null path into the text "null", which is then matched literally.
        instance.db.execSQL("delete from " + getTableName() + " where path = ?", new Object[] {String.valueOf(path)});
    }

    public void updateAvailableOnMobile(boolean availableOnMobile) {
        int a = 0;
        if (availableOnMobile) {
            a = 1;
        }
        // There is no where clause, so every dashboard gets the same availableOnMobile value, 1 or
        // 0.
        instance.db.execSQL("update " + getTableName()  + " set availableOnMobile = " + a);
    }

    public void updateFavorites() {
        // Resets favorite on all dashboards. BaseDAO.updateFavorite(path) then sets it again for a
        // single path, so resetting first and then marking leaves only the chosen ones flagged.
        instance.db.execSQL("update " + getTableName() + " set favorite = 0");
    }

    public void clearTable() {
        instance.db.execSQL("delete from " + getTableName());
    }

    public void close() {
        // Closes the handle shared by all callers of getInstance. The next getInstance call sees
        // it closed and opens a new one through DbHelper.
        instance.db.close();
    }

}

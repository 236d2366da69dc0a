/*
 * Stores and queries Kpi rows in the kpi table through one shared DAO instance whose db handle
 * every method uses. Two getInstance overloads fill that handle: the Context one opens a DbHelper
 * database, and the other takes DbFactory.getInstance(). Both share the static instance, so
 * whichever overload runs while the handle is null or closed decides which database later calls
 * use. close shuts the shared handle, and the next getInstance reopens it. Queries turn rows into
 * Kpi objects with fillObject, while bulk updates and deletes run raw SQL on the whole table or on
 * one project.
 */
package br.com.pelratix.bim.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.pelratix.bim.API.DbFactory;
import br.com.pelratix.bim.model.Kpi;

import java.util.ArrayList;
import java.util.List;

public class KpiDAO extends BaseDAO<Kpi> {

    private static KpiDAO instance;

    public static KpiDAO getInstance(Context ctx) {
        if (instance == null) {
            instance = new KpiDAO();
        }
        if (instance.db == null || !instance.db.isOpen()) {
            instance.db = new DbHelper(ctx).getWritableDatabase();
        }
        return instance;
    }

    /**
     * Needs no Context. It replaces the handle only when none is open, so an open handle set by
     * the other overload is kept.
     */
    public static KpiDAO getInstance() {
        if (instance == null) {
            instance = new KpiDAO();
        }
        if (instance.db == null || !instance.db.isOpen()) {
            instance.db = DbFactory.getInstance();
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "kpi";
    }

    @Override
    protected ContentValues getContentValues(Kpi kpi) {
        ContentValues cv = new ContentValues();
        // Skips id when it is 0, so AUTOINCREMENT assigns one for a new row.
        if (kpi.getId() != 0){
            cv.put("id", kpi.getId());
        }
        cv.put("title", kpi.getTitle());
        cv.put("icon", kpi.getIcon());
        cv.put("description", kpi.getDescription());
        cv.put("creationTime", kpi.getCreationTime());
        cv.put("cubeName", kpi.getCubeName());
        cv.put("path", kpi.getPath());
        cv.put("id_projeto", kpi.getId_projeto());
        cv.put("dataSync", kpi.getDataSync());
        cv.put("lastDataUpdate", kpi.getLastDataUpdate());
        cv.put("periodicity", kpi.getPeriodicity());
        // ContentValues stores Java booleans as 1 or 0, and fillObject turns them back into
        // booleans with a greater-than-zero test.
        cv.put("dynamic", kpi.isDynamic());

        cv.put("availableOnMobile", kpi.isAvailableOnMobile());
        cv.put("favorite",kpi.isFavorite());
        return cv;
    }

    @Override
    protected Kpi fillObject(Cursor c) {
        Kpi kpi = new Kpi();
        kpi.setId(c.getLong(c.getColumnIndex("id")));
        kpi.setTitle(c.getString(c.getColumnIndex("title")));
        kpi.setIcon(c.getString(c.getColumnIndex("icon")));
        kpi.setDescription(c.getString(c.getColumnIndex("description")));
        kpi.setCreationTime(c.getString(c.getColumnIndex("creationTime")));
        kpi.setCubeName(c.getString(c.getColumnIndex("cubeName")));
        kpi.setPath(c.getString(c.getColumnIndex("path")));
        kpi.setId_projeto(c.getInt(c.getColumnIndex("id_projeto")));
        kpi.setDataSync(c.getString(c.getColumnIndex("dataSync")));
        kpi.setLastDataUpdate(c.getString(c.getColumnIndex("lastDataUpdate")));
        kpi.setPeriodicity(c.getString(c.getColumnIndex("periodicity")));
        kpi.setDynamic(c.getInt(c.getColumnIndex("dynamic")) > 0);
        kpi.setAvailableOnMobile(c.getInt(c.getColumnIndex("availableOnMobile"))> 0);
        kpi.setFavorite(c.getInt(c.getColumnIndex("favorite"))> 0);

        return kpi;
    }

    public List<Kpi> getKpis() {
        List<Kpi> kpis = new ArrayList<>();
        Cursor c = instance.db.rawQuery("select * from " + getTableName(), null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            kpis.add(fillObject(c));
            while (!c.isLast()) {
                c.moveToNext();
                kpis.add(fillObject(c));
            }
        }
        c.close();
        return kpis;
    }

    public List<Kpi> getKpisByIdProjeto(int id_projeto, boolean showFavorite) {
        List<Kpi> kpis = new ArrayList<>();
        // Example: id_projeto 3 with showFavorite true runs "select * from kpi where id_projeto =
        // 3 and favorite = 1 ". With false, it returns every kpi of the project.
        String filter = (showFavorite)? " and favorite = 1 ": "";
        String sql = "select * from " + getTableName() + " where id_projeto = " + id_projeto + filter;
        Cursor c = instance.db.rawQuery(sql, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            kpis.add(fillObject(c));
            while (!c.isLast()) {
                c.moveToNext();
                kpis.add(fillObject(c));
            }
        }
        c.close();
        return kpis;
    }

    /**
     * The term is bound as a parameter wrapped in %, so it matches anywhere in the title. SQLite
     * LIKE ignores ASCII case, so 'sal' finds 'Total Sales'. An empty term gives '%%' and matches
     * every non-null title; a null term becomes the literal '%null%'.
     */
    public List<Kpi> getKpiSearch(String search, int id_projeto) {
        List<Kpi> kpis = new ArrayList<>();
        String sql = "select * from " + getTableName() + " where title like ? and id_projeto = " + id_projeto;
        Cursor c = instance.db.rawQuery(sql, new String[]{"%" + search + "%"});
        if (c.getCount() > 0) {
            c.moveToFirst();
            kpis.add(fillObject(c));
            while (!c.isLast()) {
                c.moveToNext();
                kpis.add(fillObject(c));
            }
        }
        c.close();
        return kpis;
    }

    /**
     * Returns null both when no row matches and when several rows share the path, so a caller
     * cannot tell those two cases apart.
     */
    public Kpi getKpiByPath(String path) {
        Kpi kpi = null;
        Cursor c = instance.db.rawQuery("select * from " + getTableName() + " where path = ?", new String[]{path});
        if (c.getCount() == 1) {
            c.moveToFirst();
            kpi = fillObject(c);
            c.close();
        }else{
            c.close();
        }
        return kpi;
    }

    public void deleteByIdProjeto(int id) {
        instance.db.execSQL("delete from " + getTableName() + " where id_projeto = " + id);
    }

    public void deleteByPathProjeto(String path) {
        instance.db.execSQL("delete from " + getTableName() + " where path = ?", new Object[]{path});
    }

    /**
     * Sets the flag on every kpi row of every project, storing true as 1 and false as 0.
     */
    public void updateAvailableOnMobile(boolean availableOnMobile) {
        int isAvailableOnMobile = (availableOnMobile) ? 1 : 0;
        instance.db.execSQL("update "+getTableName()+" set availableOnMobile = "+isAvailableOnMobile);
    }

    /**
     * Resets favorite to 0 on all rows. After this, the showFavorite filter returns nothing until
     * favorites are set again.
     */
    public void updateFavorites() {
        instance.db.execSQL("update "+getTableName()+" set favorite = 0");
    }

    /**
     * Removes every row but keeps the AUTOINCREMENT counter, so new ids keep rising.
     */
    public void clearTable() {
        instance.db.execSQL("delete from " + getTableName());
    }

    /**
     * Closes the handle shared by every caller of this singleton. Later calls must go through
     * getInstance again, which sees the handle closed and reopens it.
     */
    public void close(){
        instance.db.close();
    }
}

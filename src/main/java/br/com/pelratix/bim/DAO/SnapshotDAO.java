/*
 * Converts between Snapshot objects and rows of the "snapshot" table, and lists them all, by
 * generation date, or by path and display flags. Unlike the Context-based DAOs, getInstance takes
 * its handle from DbFactory when the shared handle is null or closed. All queries read
 * instance.db, so getInstance must run before them. Each list method walks its cursor the same
 * way: it reads the first row, then steps forward until the last row.
 */
package br.com.pelratix.bim.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.pelratix.bim.API.DbFactory;
import br.com.pelratix.bim.model.Snapshot;

import java.util.ArrayList;
import java.util.List;

public class SnapshotDAO extends BaseDAO<Snapshot>{
    private static SnapshotDAO instance;

    public static SnapshotDAO getInstance(){
        if(instance == null)
            instance = new SnapshotDAO();
        if(instance.db == null || !instance.db.isOpen())
            instance.db = DbFactory.getInstance();
        return instance;
    }

    @Override
    protected String getTableName() {
        return "snapshot";
    }

    @Override
    protected ContentValues getContentValues(Snapshot snapshot) {
        ContentValues cv = new ContentValues();
        // The id is put only when nonzero, so a new object with id 0 carries no id value.
        if(snapshot.getId()!=0)
            cv.put("id", snapshot.getId());
        cv.put("title", snapshot.getTitle());
        cv.put("type", snapshot.getType());
        cv.put("dateSnapshotGeneration", snapshot.getdateSnapshotGeneration());
        cv.put("lastDataModification", snapshot.getLastDataModification());
        cv.put("path", snapshot.getPath());
        cv.put("filter", snapshot.getFilter());
        cv.put("fromDashboard", snapshot.getFromDashboard());
        // The three booleans are stored directly and read back in fillObject as ints greater than
        // 0.
        cv.put("grafico", snapshot.isGrafico());
        cv.put("card", snapshot.isCard());
        cv.put("landscape", snapshot.isLandscape());
        cv.put("url", snapshot.getUrl());
        return cv;
    }

    @Override
    protected Snapshot fillObject(Cursor c) {
        Snapshot snapshot = new Snapshot();

        snapshot.setId(c.getLong(c.getColumnIndex("id")));
        snapshot.setTitle(c.getString(c.getColumnIndex("title")));
        snapshot.setType(c.getString(c.getColumnIndex("type")));
        snapshot.setdateSnapshotGeneration(c.getLong(c.getColumnIndex("dateSnapshotGeneration")));
        snapshot.setLastDataModification(c.getLong(c.getColumnIndex("lastDataModification")));
        snapshot.setPath(c.getString(c.getColumnIndex("path")));
        snapshot.setFilter(c.getString(c.getColumnIndex("filter")));
        snapshot.setFromDashboard(c.getString(c.getColumnIndex("fromDashboard")));
        snapshot.setGrafico(c.getInt(c.getColumnIndex("grafico"))>0);
        snapshot.setCard(c.getInt(c.getColumnIndex("card"))>0);
        snapshot.setLandscape(c.getInt(c.getColumnIndex("landscape"))>0);
        snapshot.setUrl(c.getString(c.getColumnIndex("url")));
        return snapshot;
    }

    public List<Snapshot> getSnapshot(){
        List<Snapshot> list = new ArrayList<>();

        Cursor c = instance.db.rawQuery("select * from "+getTableName(),null);
        if(c.getCount()>0){
            c.moveToFirst(); list.add(fillObject(c));
            while (!c.isLast()){
                c.moveToNext(); list.add(fillObject(c));
            }
        }
        c.close();
        return list;
    }

    public List<Snapshot> getSnapshotByDateGeneration(Long dateSnapshotGeneration){
        List<Snapshot> list = new ArrayList<>();

        // The Long is joined into the SQL text, so only rows with exactly that generation time are
        // returned.
        String sql = "select * from "+getTableName()+" where dateSnapshotGeneration = "+dateSnapshotGeneration;
        Cursor c = instance.db.rawQuery(sql,null);
        if(c.getCount()>0){
            c.moveToFirst();
            Snapshot snapshot = fillObject(c);
            list.add(snapshot);

            while (!c.isLast()){
                c.moveToNext();
                list.add(fillObject(c));
            }
        }
        c.close();
        return list;
    }

    /**
     * The display flags must all match; fromDashboard must not be null, because its length is
     * read.
     */
    public List<Snapshot> getSnapshotByPath(String path, boolean grafico, boolean card, boolean landscape, String fromDashboard, boolean filter){
        List<Snapshot> list = new ArrayList<>();

        // Each flag becomes 0 or 1 inside the SQL text; only path and a non-empty fromDashboard
        // are bound arguments.
        int iGrafico = 0; if (grafico) iGrafico = 1;
        int iCard = 0; if (card) iCard = 1;
        int iLandscape = 0; if(landscape) iLandscape = 1;
        // An empty fromDashboard matches rows whose column is the empty string. Otherwise a second
        // argument is added, and the args array grows to two entries to match the extra
        // placeholder.
        String sFromDashboard = " and fromDashboard = ''";
        String[] args = new String[]{String.valueOf(path)};
        if(fromDashboard.length() > 0){
            sFromDashboard = " and fromDashboard = ?";
            args = new String[]{String.valueOf(path), fromDashboard};
        }
        // The boolean filter chooses between rows whose filter column is '' and rows whose filter
        // column is 'filter'.
        String sFilter = " and filter = ''"; if(filter) sFilter = " and filter = 'filter'";

        // For path "p", grafico true, the other flags false, empty fromDashboard and filter false,
        // this gives: where path = ? and grafico = 1 and card = 0 and landscape = 0 and
        // fromDashboard = '' and filter = ''. The newest generation comes first, so index 0 holds
        // the most recent snapshot.
        String sql = "select * from "+getTableName()+" where path = ? and grafico = "+iGrafico+" and card = "+iCard+" and landscape = "+iLandscape+sFromDashboard+sFilter+" order by dateSnapshotGeneration desc";
        Cursor c = instance.db.rawQuery(sql,args);
        if(c.getCount()>0){
            c.moveToFirst(); list.add(fillObject(c));
            while (!c.isLast()){
                c.moveToNext(); list.add(fillObject(c));
            }
        }
        c.close();
        return list;
    }

    public void clearTable() {
        instance.db.execSQL("delete from "+getTableName());
    }
}

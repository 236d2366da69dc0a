/*
 * Maps origin log entries to and from the originslogs table, each row tied to its origin through
 * id_origins. getInstance returns one shared instance whose handle is reopened when closed,
 * getContentValues builds rows for writes, and fillObject turns the current cursor row into an
 * OriginsLogs for each query method.
 */
package br.com.pelratix.bim.API.origins;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.pelratix.bim.API.DbFactory;
import br.com.pelratix.bim.API.ObjectMapperFactory;
import br.com.pelratix.bim.DAO.BaseDAO;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

public class OriginsLogsDAO extends BaseDAO<OriginsLogs> {
    private final ObjectMapper objectMapper = ObjectMapperFactory.getInstance();

    private static OriginsLogsDAO instance;

    /**
     * Reuses one instance and refreshes its handle from DbFactory whenever it is missing or has
     * been closed.
     */
    public static OriginsLogsDAO getInstance() {
        if(instance == null){
            instance = new OriginsLogsDAO();
        }

        if(instance.db==null || instance.db.isOpen()==false) {
            instance.db = DbFactory.getInstance();
        }

        return instance;
    }

    @Override
    protected String getTableName() {
        return "originslogs";
    }

    @Override
    protected ContentValues getContentValues(OriginsLogs originsLogs) {
        ContentValues cv = new ContentValues();
        // Leaves the id out when it is 0, so an unsaved entry carries no explicit id.
        if(originsLogs.getId()!=0L) {
            cv.put("id", originsLogs.getId());
        }
        cv.put("id_externo", originsLogs.getId_externo());
        cv.put("loadType", originsLogs.getLoadType());
        cv.put("endedWith", originsLogs.getEndedWith());
        // Both dates are read back with getLong in fillObject, so they keep their full long range.
        cv.put("endDate", originsLogs.getEndDate());
        cv.put("date", originsLogs.getDate());
        cv.put("user", originsLogs.getUser());
        cv.put("log", originsLogs.getLog());

        cv.put("id_origins", originsLogs.getId_origins());
        return cv;
    }

    @Override
    protected OriginsLogs fillObject(Cursor c) {
        OriginsLogs originsLogs = new OriginsLogs();
        originsLogs.setId(c.getLong(c.getColumnIndex("id")));
        originsLogs.setId_externo(c.getInt(c.getColumnIndex("id_externo")));
        originsLogs.setLoadType(c.getString(c.getColumnIndex("loadType")));
        originsLogs.setEndedWith(c.getString(c.getColumnIndex("endedWith")));
        originsLogs.setEndDate(c.getLong(c.getColumnIndex("endDate")));
        originsLogs.setDate(c.getLong(c.getColumnIndex("date")));
        originsLogs.setUser(c.getString(c.getColumnIndex("user")));
        originsLogs.setLog(c.getString(c.getColumnIndex("log")));

        originsLogs.setId_origins(c.getInt(c.getColumnIndex("id_origins")));

        return originsLogs;
    }

    public List<OriginsLogs> getOriginsLogsByIdOrigins(int id){
        List<OriginsLogs> p = new ArrayList<OriginsLogs>();
        // Returns every log of one origin, with the id bound as text; no match gives an empty
        // list, not null.
        Cursor c = instance.db.rawQuery("select * from " + getTableName() + " where id_origins = ?", new String[]{"" + id});
        if(c.getCount()>0){
            c.moveToFirst();
            p.add(fillObject(c));
            while(!c.isLast()){
                c.moveToNext();
                p.add(fillObject(c));
            }
        }
        c.close();

        return p;
    }

    public List<OriginsLogs> getOriginsAll(){
        List<OriginsLogs> p = new ArrayList<OriginsLogs>();
        // Same first-row-then-advance loop as the filtered query but with no where clause, so it
        // loads the whole table.
        Cursor c = instance.db.rawQuery("select * from " + getTableName(), null);
        if(c.getCount()>0){
            c.moveToFirst();
            p.add(fillObject(c));
            while(!c.isLast()){
                c.moveToNext();
                p.add(fillObject(c));
            }
        }
        c.close();

        return p;
    }

    public OriginsLogs getOriginsLogsById(int id){
        OriginsLogs originsLogs = null;
        // Matches on id_externo and yields null when zero or several rows match.
        Cursor c = instance.db.rawQuery("select * from " + getTableName()+ " where id_externo = ?", new String[]{"" + id});
        if(c.getCount()==1){
            c.moveToFirst();
            originsLogs = fillObject(c);
        }
        c.close();

        return originsLogs;
    }

    public void clearTable() {
        instance.db.execSQL("delete from " + getTableName());
    }

    public void clearTableByIdOrigins(int id) {
        // Deletes only the logs of one origin; the int id keeps the clause numeric.
        instance.db.execSQL("delete from " + getTableName() + " where id_origins = " + id);
    }
}

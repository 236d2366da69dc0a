/*
 * Converts between RemoveAuth objects and rows of the "removeauth" table, and offers read-all,
 * delete-by-server and delete-all on it. Every method works through one shared static instance,
 * whose database handle getInstance opens through DbHelper when none is open. getInstance must
 * therefore be called before any query method, because those methods read instance.db.
 */
package br.com.pelratix.bim.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.pelratix.bim.model.RemoveAuth;

import java.util.ArrayList;
import java.util.List;

public class RemoveAuthDAO extends BaseDAO<RemoveAuth> {

    public static RemoveAuthDAO instance;

    public static RemoveAuthDAO getInstance(Context ctx){
        if(instance == null)
            instance = new RemoveAuthDAO();

        // A handle that was closed since the last call is replaced, so a later query never runs on
        // a closed database.
        if(instance.db == null || !instance.db.isOpen())
            instance.db = new DbHelper(ctx).getWritableDatabase();

        return instance;
    }
    @Override
    protected String getTableName() {
        return "removeauth";
    }

    @Override
    protected ContentValues getContentValues(RemoveAuth removeAuth) {
        ContentValues cv = new ContentValues();
        // The id goes into the values only when it is nonzero, so an object with id 0 produces
        // values with no id column.
        if(removeAuth.getId()!=0)
            cv.put("id", removeAuth.getId());
        cv.put("urlServer", removeAuth.getUrlServer());
        cv.put("idExternoUser", removeAuth.getIdExternoUser());

        return cv;
    }

    @Override
    protected RemoveAuth fillObject(Cursor c) {
        RemoveAuth removeAuth = new RemoveAuth();

        removeAuth.setId(c.getLong(c.getColumnIndex("id")));
        removeAuth.setUrlServer(c.getString(c.getColumnIndex("urlServer")));
        removeAuth.setIdExternoUser(c.getInt(c.getColumnIndex("idExternoUser")));

        return removeAuth;
    }

    public List<RemoveAuth> getRemoveAuth() {
        List<RemoveAuth> list = new ArrayList<>();

        Cursor c = instance.db.rawQuery("select * from "+getTableName(),null);

        // The count check keeps an empty result from being read. With 3 rows, the first is added
        // after moveToFirst and the loop adds the other 2, stopping once isLast is true.
        if(c.getCount()>0){
            c.moveToFirst(); list.add(fillObject(c));
            while (!c.isLast()) {
                c.moveToNext(); list.add(fillObject(c));
            }
        }
        c.close();
        return list;
    }

    public void removeByUrlServer(String urlServer) {
        // The server URL is a bound argument, not part of the SQL text; every row with that exact
        // URL is deleted.
        instance.db.execSQL("delete from "+getTableName()+" where urlServer = ?", new Object[]{urlServer});
    }

    public void clearTable() {
        instance.db.execSQL("delete from "+getTableName());
    }
}

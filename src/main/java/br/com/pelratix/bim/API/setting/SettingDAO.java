/*
 * Maps rows of the settings table to Setting objects and back, on top of the generic insert,
 * update and lookup methods of BaseDAO. Callers get the single shared instance through
 * getInstance, which also replaces the database handle from DbFactory whenever it is missing or
 * closed. The query and delete methods then use that handle. Lookups come in two forms: an exact
 * key match that gives one setting or null, and a substring match on the key that gives a list.
 */
package br.com.pelratix.bim.API.setting;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import br.com.pelratix.bim.API.DbFactory;
import br.com.pelratix.bim.DAO.BaseDAO;

import java.util.ArrayList;
import java.util.List;

public class SettingDAO extends BaseDAO<Setting> {

    private static SettingDAO instance;

    /**
     * Synchronized, so concurrent first calls create only one instance. The handle check runs on
     * every call, so a closed database is replaced before the instance is returned.
     */
    public synchronized static SettingDAO getInstance() {
        if (instance == null) {
            instance = new SettingDAO();
        }
        if (instance.db == null
                || instance.db.isOpen() == false) {

            instance.db = DbFactory.getInstance();
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "settings";
    }

    @Override
    protected ContentValues getContentValues(Setting setting) {
        ContentValues cv = new ContentValues();
        // An id of 0 means the setting is not stored yet, so the column is left out and the insert
        // assigns a row id, which BaseDAO.Save then copies back into the object.
        if (setting.getId() != 0){
            cv.put("id", setting.getId());
        }
        cv.put("key", setting.getKey());
        cv.put("value", setting.getValue());
        return cv;
    }

    @SuppressLint("Range")
    @Override
    protected Setting fillObject(Cursor c) {
        Setting s = new Setting();
        s.setId(c.getLong(c.getColumnIndex("id")));
        s.setKey(c.getString(c.getColumnIndex("key")));
        s.setValue(c.getString(c.getColumnIndex("value")));
        return s;
    }

    public Setting getSettingByKey(String key){
        Setting setting ;
        Cursor c = instance.db.rawQuery("select * from settings where key = ?", new String[] {key});
        // Exactly one match is required: no row and duplicate rows for the same key both give
        // null.
        if (c.getCount() == 1) {
            c.moveToFirst();
            setting = fillObject(c);
            c.close();
        } else {
            c.close();
            return null;
        }
        return setting;
    }

    public List<Setting> getSetting(String key) {
        List<Setting> p = new ArrayList<>();
        // The key is wrapped in % wildcards, so "mail" also returns a setting keyed "mailServer".
        // A table with no match gives an empty list.
        Cursor c = instance.db.rawQuery("select * from " + getTableName()
                + " where key like ?", new String[] {"%" + key + "%"});
        if (c.getCount() > 0) {
            c.moveToFirst();
            p.add(fillObject(c));

            while (!c.isLast()) {
                c.moveToNext();
                p.add(fillObject(c));
            }
        }
        c.close();
        return p;
    }

    public void clearTable() {
        String sql = "delete from settings";
        instance.db.execSQL(sql);
    }

    public void deleteAllContain(String value){
        String sql = "delete FROM "+getTableName()+" where key like ?";
        // Deletes every row whose key contains value anywhere, so a short value can remove several
        // settings at once.
        instance.db.execSQL(sql, new Object[] {"%" + value + "%"});
    }

}

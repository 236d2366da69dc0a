/*
 * Reads and writes Group rows in the groups table through one shared DAO instance. getInstance
 * creates that instance once and reopens its inherited db handle whenever the handle is missing or
 * closed. The query methods use that same handle, so getInstance has to run before them.
 * getContentValues and fillObject convert between Group fields and the id, id_externo, id_projeto
 * and name columns.
 */
package br.com.pelratix.bim.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.pelratix.bim.model.Group;

import java.util.ArrayList;
import java.util.List;

public class GroupDAO extends BaseDAO<Group> {

    private static GroupDAO instance;

    /**
     * Each reopen builds a new DbHelper, so schema creation or upgrade can run inside this call.
     */
    public static GroupDAO getInstance(Context ctx) {
        if (instance == null) {
            instance = new GroupDAO();
        }
        if (instance.db == null || !instance.db.isOpen()) {
            instance.db = new DbHelper(ctx).getWritableDatabase();
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "groups";
    }

    @Override
    protected ContentValues getContentValues(Group group) {
        ContentValues cv = new ContentValues();
        // An id of 0 marks a Group that has not been stored yet. Leaving id out lets AUTOINCREMENT
        // assign the next value.
        if(group.getId() != 0){
            cv.put("id", group.getId());
        }
        cv.put("id_externo", group.getId_externo());
        cv.put("id_projeto", group.getId_projeto());
        cv.put("name",group.getName());
        return cv;
    }

    @Override
    protected Group fillObject(Cursor c) {
        Group group = new Group();
        group.setId(c.getLong(c.getColumnIndex("id")));
        group.setId_externo(c.getInt(c.getColumnIndex("id_externo")));
        group.setId_projeto(c.getInt(c.getColumnIndex("id_projeto")));
        group.setName(c.getString(c.getColumnIndex("name")));
        return group;
    }

    /**
     * Returns a blank Group rather than null when no row matches, and also when several rows
     * match. For example, two rows with id_externo 7 give a count of 2 and a blank result.
     */
    public Group getGroupByIdExterno(int id_externo){
        Group group = new Group();
        String sql = "select * from " + getTableName() +
                " where id_externo=" + id_externo;
        Cursor c = instance.db.rawQuery(sql, null);
        if(c.getCount() == 1){
            c.moveToFirst();
            group = fillObject(c);
        }
        c.close();
        return group;
    }

    public List<Group> getGroupsByIdProjeto(int id_projeto){
        List<Group> groups = new ArrayList<>();
        String sql = "select * from " + getTableName() + " where id_projeto = "+id_projeto;
        Cursor c = instance.db.rawQuery(sql, null);
        // moveToFirst and then moveToNext until isLast visit each row once. An empty result skips
        // the block and returns an empty list.
        if (c.getCount() > 0) {
            c.moveToFirst();
            groups.add(fillObject(c));
            while (!c.isLast()) {
                c.moveToNext();
                groups.add(fillObject(c));
            }
        }
        c.close();
        return groups;
    }

    /**
     * Removes all rows but keeps the AUTOINCREMENT counter, so new ids continue above the highest
     * one ever used.
     */
    public void clearTable() {
        instance.db.execSQL("delete from " + getTableName());
    }
}

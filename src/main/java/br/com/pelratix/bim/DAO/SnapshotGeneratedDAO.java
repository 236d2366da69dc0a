/*
 * Converts between SnapshotGenerated objects and rows of the "snapshotgenerated" table, which pair
 * a project id with the time of its last snapshot generation. It looks up one record by project id
 * and can clear the table. The shared static instance takes its database handle from DbFactory
 * when the handle is null or closed. getInstance must run before the other methods, which use
 * instance.db.
 */
package br.com.pelratix.bim.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.pelratix.bim.API.DbFactory;
import br.com.pelratix.bim.model.SnapshotGenerated;

public class SnapshotGeneratedDAO extends BaseDAO<SnapshotGenerated> {
    private static SnapshotGeneratedDAO instance;

    public static SnapshotGeneratedDAO getInstance(){
        if(instance == null)
            instance = new SnapshotGeneratedDAO();
        if(instance.db == null || !instance.db.isOpen())
            instance.db = DbFactory.getInstance();
        return instance;
    }

    @Override
    protected String getTableName() {
        return "snapshotgenerated";
    }

    @Override
    protected ContentValues getContentValues(SnapshotGenerated snapshotGenerated) {
        ContentValues cv = new ContentValues();
        // A zero id is left out of the values, so only a stored object carries its id.
        if(snapshotGenerated.getId()!=0)
            cv.put("id", snapshotGenerated.getId());
        cv.put("id_project", snapshotGenerated.getId_project());
        cv.put("dateLastSnapshotGeneration", snapshotGenerated.getDateLastSnapshotGeneration());
        return cv;
    }

    @Override
    protected SnapshotGenerated fillObject(Cursor c) {
        SnapshotGenerated snapshotGenerated = new SnapshotGenerated();
        snapshotGenerated.setId(c.getLong(c.getColumnIndex("id")));
        snapshotGenerated.setId_project(c.getInt(c.getColumnIndex("id_project")));
        snapshotGenerated.setDateLastSnapshotGeneration(c.getLong(c.getColumnIndex("dateLastSnapshotGeneration")));
        return snapshotGenerated;
    }

    public SnapshotGenerated getSnapshotGeneratedByIdProjeto(int idProjeto){
        SnapshotGenerated snapshotGenerated = null;
        // The project id is placed straight into the SQL text as an integer.
        String sql = "select * from "+getTableName()+" where id_project = "+idProjeto;

        Cursor c = instance.db.rawQuery(sql,null);
        // When no row matches, null is returned. When several match, only the first row the cursor
        // gives is read.
        if(c.getCount()>0){
            c.moveToFirst();
            snapshotGenerated = fillObject(c);
        }
        c.close();
        return snapshotGenerated;
    }

    public void clearTable() {
        instance.db.execSQL("delete from "+getTableName());
    }
}

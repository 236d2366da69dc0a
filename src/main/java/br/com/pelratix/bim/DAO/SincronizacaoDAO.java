/*
 * Converts between Sincronizacao objects and rows of the "sincronizacao" table, and looks up one
 * record by path and dynamic flag. A shared static instance holds the database handle, which
 * getInstance reopens through DbHelper when it is null or closed. getInstance must run first,
 * because the lookup and clear methods use instance.db.
 */
package br.com.pelratix.bim.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.pelratix.bim.model.Sincronizacao;

public class SincronizacaoDAO extends BaseDAO<Sincronizacao> {

    private static SincronizacaoDAO instance;

    public static SincronizacaoDAO getInstance(Context ctx){
        if(instance == null)
            instance = new SincronizacaoDAO();

        if(instance.db == null || !instance.db.isOpen())
            instance.db = new DbHelper(ctx).getWritableDatabase();

        return instance;
    }

    @Override
    protected String getTableName() {
        return "sincronizacao";
    }

    @Override
    protected ContentValues getContentValues(Sincronizacao sincronizacao) {
        ContentValues cv = new ContentValues();
        if(sincronizacao.getId()!=0)
            cv.put("id", sincronizacao.getId());
        cv.put("path", sincronizacao.getPath());
        cv.put("dataSync", sincronizacao.getDataSync());
        // The boolean is written as is and read back in fillObject as an int, where any value
        // above 0 counts as true.
        cv.put("dynamic", sincronizacao.isDynamic());
        return cv;
    }

    @Override
    protected Sincronizacao fillObject(Cursor c) {
        Sincronizacao sincronizacao = new Sincronizacao();

        sincronizacao.setId(c.getLong(c.getColumnIndex("id")));
        sincronizacao.setPath(c.getString(c.getColumnIndex("path")));
        sincronizacao.setDataSync(c.getLong(c.getColumnIndex("dataSync")));
        sincronizacao.setDynamic(c.getInt(c.getColumnIndex("dynamic"))>0);

        return sincronizacao;
    }

    public Sincronizacao getSincronizacaoByPathAndDynamic(String path, boolean dynamic) {
        Sincronizacao sincronizacao = null;
        // The flag is turned into 0 or 1 and placed straight into the SQL text, while the path
        // stays a bound argument.
        int sdynamic = 0;
        if(dynamic)
            sdynamic = 1;

        String sql = "select * from "+getTableName()+" where path = ? and dynamic = "+sdynamic;

        // A null path is sent as the text "null", because String.valueOf turns a null object into
        // that string.
        Cursor c = instance.db.rawQuery(sql,new String[]{String.valueOf(path)});
        // A match is returned only when exactly one row fits; zero rows or two or more rows both
        // give null. The cursor is closed on both branches.
        if(c.getCount()==1) {
            c.moveToFirst();
            sincronizacao = fillObject(c);
            c.close();
        }else
            c.close();
        return sincronizacao;
    }

    public void clearTable() {
        instance.db.execSQL("delete from "+getTableName());
    }
}

/*
 * Keeps one SQLite handle in a static field: initialize opens and stores it, while getInstance and
 * closeInstance act on whatever was stored.
 */
package br.com.pelratix.bim.API;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.pelratix.bim.DAO.DbHelper;

public abstract class DbFactory{

    protected static SQLiteDatabase db;

    public static SQLiteDatabase initialize(Context context){
        try {
            db = new DbHelper(context).getWritableDatabase();
            System.out.println("INICIOU DB FACTORY");

        }catch (Exception e){
            System.out.println("ERRO AO INICIAR DB FACTORY");
            e.printStackTrace();

        }
        // If opening failed, the field keeps its previous value, which is null on first use.
        return db;
    }

    public static SQLiteDatabase getInstance(){
        return db;
    }

    public static void closeInstance(){
        db.close();
    }

}

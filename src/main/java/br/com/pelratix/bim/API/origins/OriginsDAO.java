/*
 * Maps origin records to and from the local origins table, keeping the list of scheduling entries
 * in one column as JSON text through the shared Jackson mapper. getInstance hands out one lazily
 * created instance and makes sure its database handle is open. getContentValues builds the row for
 * writes inherited from the base class, and fillObject rebuilds an Origins from the current cursor
 * row for each read.
 */
package br.com.pelratix.bim.API.origins;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.pelratix.bim.API.DbFactory;
import br.com.pelratix.bim.API.ObjectMapperFactory;
import br.com.pelratix.bim.DAO.BaseDAO;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OriginsDAO extends BaseDAO<Origins> {
    private final ObjectMapper objectMapper = ObjectMapperFactory.getInstance();

    private static OriginsDAO instance;

    /**
     * Creates the instance on the first call and, on every call, swaps in a handle from DbFactory
     * when the current one is null or has been closed.
     */
    public static OriginsDAO getInstance() {
        if(instance == null){
            instance = new OriginsDAO();
        }

        if(instance.db==null || instance.db.isOpen()==false) {
            instance.db = DbFactory.getInstance();
        }

        return instance;
    }

    @Override
    protected String getTableName() {
        return "origins";
    }

    @Override
    protected ContentValues getContentValues(Origins origins) {
        ContentValues cv = new ContentValues();
        // An id of 0 is treated as not yet stored, so no id column is written for it.
        if(origins.getId()!=0L) {
            cv.put("id", origins.getId());
        }
        cv.put("id_externo", origins.getId_externo());
        cv.put("caption", origins.getCaption());
        cv.put("icon", origins.getIcon());
        cv.put("type", origins.getType());
        cv.put("sourceType", origins.getSourceType());
        cv.put("snapshot", origins.getSnapshot());
        cv.put("bigTable", origins.getBigTable());
        cv.put("databaseSize", origins.getDatabaseSize());

        if (String.valueOf(origins.getSchedulings()) != null && !String.valueOf(origins.getSchedulings()).equals("")) {
            try {
                // Schedulings are stored as JSON text; if serialization throws, the stack trace is
                // printed and the column is left out of the values.
                cv.put("schedulings", objectMapper.writeValueAsString(origins.getSchedulings()));
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }

        cv.put("id_projeto", origins.getId_projeto());
        return cv;
    }

    @Override
    protected Origins fillObject(Cursor c) {
        Origins origins = new Origins();
        origins.setId(c.getLong(c.getColumnIndex("id")));
        origins.setId_externo(c.getInt(c.getColumnIndex("id_externo")));
        origins.setCaption(c.getString(c.getColumnIndex("caption")));
        origins.setIcon(c.getString(c.getColumnIndex("icon")));
        origins.setType(c.getString(c.getColumnIndex("type")));
        origins.setSourceType(c.getString(c.getColumnIndex("sourceType")));
        // Flags are kept as integers: any value above 0 reads as true, so 1 gives true and 0 gives
        // false.
        origins.setSnapshot(c.getInt(c.getColumnIndex("snapshot")) > 0);
        origins.setBigTable(c.getInt(c.getColumnIndex("bigTable")) > 0);
        origins.setDatabaseSize(c.getString(c.getColumnIndex("databaseSize")));
        if(c.getString(c.getColumnIndex("schedulings"))!=null && !c.getString(c.getColumnIndex("schedulings")).equals("")) {
            String jacksonAux = c.getString(c.getColumnIndex("schedulings"));
            // The anonymous TypeReference keeps the generic list type so Jackson builds
            // OriginsSchedulings elements; a parse failure prints the trace and leaves schedulings
            // unset.
            TypeReference<List<OriginsSchedulings>> typeReference = new TypeReference<List<OriginsSchedulings>>() {
            };
            try {
                List<OriginsSchedulings> schedulings = objectMapper.readValue(jacksonAux, typeReference);
                origins.setSchedulings(schedulings);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        origins.setId_projeto(c.getInt(c.getColumnIndex("id_projeto")));

        return origins;
    }

    public List<Origins> getOriginsByIdProjeto(int id){
        List<Origins> p = new ArrayList<Origins>();
        // Binds the project id as text, e.g. 7 becomes "7"; the loop reads the first row, then
        // advances until the last, and an empty result gives an empty list.
        Cursor c = instance.db.rawQuery("select * from " + getTableName() + " where id_projeto = ?", new String[]{"" + id});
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

    public Origins getOriginsById(int id){
        Origins origins = null;
        // Looks up by the external id, not the local id, and returns null unless exactly one row
        // matches.
        Cursor c = instance.db.rawQuery("select * from " + getTableName()+ " where id_externo = ?", new String[]{"" + id});
        if(c.getCount()==1){
            c.moveToFirst();
            origins = fillObject(c);
        }
        c.close();

        return origins;
    }

    public void clearTable() {
        instance.db.execSQL("delete from " + getTableName());
    }

    public void clearTableByIdProjeto(int id) {
        // The id is an int, so the concatenated clause is a plain number such as id_projeto = 12.
        instance.db.execSQL("delete from " + getTableName() + " where id_projeto = " + id);
    }
}

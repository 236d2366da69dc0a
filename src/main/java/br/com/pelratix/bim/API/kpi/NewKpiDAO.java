/*
 * Stores NewKpi objects in the kpi table of a shared SQLite database and reads them back.
 * getContentValues maps an object to columns and fillObject maps a cursor row back to an object,
 * with the KpiRequest kept as a JSON string in the kpirequest column. The single instance comes
 * from getInstance, which reopens the database whenever it is null or closed. Callers should
 * therefore fetch the DAO through getInstance rather than keep an old reference after close.
 */
package br.com.pelratix.bim.API.kpi;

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

public class NewKpiDAO extends BaseDAO<NewKpi> {

    /**
     * Lazily created singleton; every query below goes through its db field.
     */
    private static NewKpiDAO instance;
    private final ObjectMapper objectMapper = ObjectMapperFactory.getInstance();

    public static NewKpiDAO getInstance() {
        if (instance == null) {
            instance = new NewKpiDAO();
        }
        // Runs on every call, not just the first, so a DAO whose database was closed by close()
        // gets a fresh one from DbFactory.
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
    protected ContentValues getContentValues(NewKpi kpi) {
        ContentValues cv = new ContentValues();
        // Objects with id 0 send no id column, leaving the row's id to the table.
        if (kpi.getId() != 0) {
            cv.put("id", kpi.getId());
        }
        // The title column holds getTitle, which may come from name or from kpiRequest;
        // datasourceName is stored in cubeName and lastModificationDate in lastDataUpdate.
        cv.put("title", kpi.getTitle());
        cv.put("icon", kpi.getIcon());
        cv.put("description", kpi.getDescription());
        cv.put("creationTime", kpi.getInformation().getCreationTime());
        cv.put("cubeName", kpi.getDatasourceName());
        cv.put("periodicity", kpi.getPeriodicity());
        cv.put("path", kpi.getPath());
        cv.put("id_projeto", kpi.getId_projeto());
        cv.put("dataSync", kpi.getDataSync());
        cv.put("lastDataUpdate", kpi.getLastModificationDate());
        cv.put("dynamic", kpi.getKpiRequest().isDynamic());
        cv.put("favorite", kpi.isFavorite());
        cv.put("availableOnMobile", kpi.isAvailableOnMobile());
        cv.put("name", kpi.getName());
        if (String.valueOf(kpi.getKpiRequest()) != null && !String.valueOf(kpi.getKpiRequest()).equals("")) {
            try {
                // On a serialization failure, the stack trace is printed and the values are
                // returned without a kpirequest column.
                cv.put("kpirequest", objectMapper.writeValueAsString(kpi.getKpiRequest()));
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }
        return cv;
    }

    @Override
    protected NewKpi fillObject(Cursor cursor) {
        NewKpi kpi = new NewKpi();

        // The order of these steps matters because the kpirequest JSON, read last, replaces the
        // whole KpiRequest. The title and dynamic values set on the old KpiRequest below survive
        // only when that column is null, empty or fails to parse.
        kpi.setId(cursor.getLong(cursor.getColumnIndex("id")));
        kpi.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        kpi.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
        kpi.setDescription(cursor.getString(cursor.getColumnIndex("description")));
        kpi.getInformation().setCreationTime(cursor.getLong(cursor.getColumnIndex("creationTime")));
        kpi.setDatasourceName(cursor.getString(cursor.getColumnIndex("cubeName")));
        kpi.setPeriodicity(cursor.getString(cursor.getColumnIndex("periodicity")));
        kpi.setPath(cursor.getString(cursor.getColumnIndex("path")));
        kpi.setId_projeto(cursor.getInt(cursor.getColumnIndex("id_projeto")));
        kpi.setDataSync(cursor.getLong(cursor.getColumnIndex("dataSync")));
        kpi.setLastModificationDate(cursor.getLong(cursor.getColumnIndex("lastDataUpdate")));
        // Booleans are stored as integers, and any value above 0 reads back as true.
        kpi.getKpiRequest().setDynamic(cursor.getInt(cursor.getColumnIndex("dynamic")) > 0);
        kpi.setFavorite(cursor.getInt(cursor.getColumnIndex("favorite")) > 0);
        kpi.setAvailableOnMobile(cursor.getInt(cursor.getColumnIndex("availableOnMobile")) > 0);
        kpi.setName(cursor.getString(cursor.getColumnIndex("name")));
        if (cursor.getString(cursor.getColumnIndex("kpirequest")) != null && !cursor.getString(cursor.getColumnIndex("kpirequest")).equals("")) {
            final String jacksonAux = cursor.getString(cursor.getColumnIndex("kpirequest"));
            final TypeReference<KpiRequest> typeReference = new TypeReference<KpiRequest>() {};
            try {
                final KpiRequest kpiRequest = objectMapper.readValue(jacksonAux, typeReference);
                kpi.setKpiRequest(kpiRequest);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return kpi;
    }

    /**
     * Reads every row: the first is taken after moveToFirst, then moveToNext repeats until isLast.
     * With 3 rows this adds rows 0, 1 and 2 and then stops.
     */
    public List<NewKpi> getKpis() {
        List<NewKpi> kpis = new ArrayList<>();
        Cursor cursor = instance.db.rawQuery("select * from " + getTableName(), null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            kpis.add(fillObject(cursor));
            while (!cursor.isLast()) {
                cursor.moveToNext();
                kpis.add(fillObject(cursor));
            }
        }
        cursor.close();
        return kpis;
    }

    public List<NewKpi> getKpisByIdProjeto(int id_projeto, boolean favorites) {
        List<NewKpi> kpis = new ArrayList<>();

        String qfav = "";
        // With favorites set, the query also requires favorite = 1; for id_projeto 7 it becomes
        // select * from kpi where id_projeto = 7 and favorite = 1.
        if(favorites) {
            qfav = " and favorite = 1 ";
        }

        String sql = "select * from " + getTableName() + " where id_projeto = " + id_projeto + qfav;
        Cursor cursor = instance.db.rawQuery(sql, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            kpis.add(fillObject(cursor));
            while (!cursor.isLast()) {
                cursor.moveToNext();
                kpis.add(fillObject(cursor));
            }
        }
        cursor.close();
        return kpis;
    }

    public List<NewKpi> getKpiSearch(String key, int id_projeto) {
        List<NewKpi> kpis = new ArrayList<>();
        String sql = "select * from " + getTableName() + " where title like ?" + " and id_projeto = " + id_projeto;
        // The key is bound as an argument and wrapped in % so it matches anywhere in the title;
        // any % or _ inside key still act as LIKE wildcards.
        Cursor cursor = instance.db.rawQuery(sql, new String[]{"%" + key + "%"});
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            kpis.add(fillObject(cursor));
            while (!cursor.isLast()) {
                cursor.moveToNext();
                kpis.add(fillObject(cursor));
            }
        }
        cursor.close();
        return kpis;
    }

    public NewKpi getKpiByPath(String path) {
        NewKpi kpi = null;
        Cursor cursor = instance.db.rawQuery("select * from " + getTableName() + " where path = ?", new String[]{path});
        // Returns null when no row or more than one row has this path; the cursor is closed on
        // both branches.
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            kpi = fillObject(cursor);
            cursor.close();
        } else {
            cursor.close();
        }
        return kpi;
    }

    public void deleteByIdProjeto(int id) {
        instance.db.execSQL("delete from " + getTableName() + " where id_projeto = " + id);
    }

    public void deleteByPath(String path) {
        instance.db.execSQL("delete from " + getTableName() + " where path = ?", new Object[]{path});
    }

    public void updateAvailableOnMobile(boolean availableOnMobile) {
        // There is no where clause, so every KPI row gets the same flag.
        instance.db.execSQL("update " + getTableName() + " set availableOnMobile = " + (availableOnMobile ? 1 : 0));
    }

    public void updateFavorites() {
        // Clears the favorite flag on every row of the table.
        instance.db.execSQL("update " + getTableName() + " set favorite = 0 ");
    }

    public void clearTable() {
        instance.db.execSQL("delete from " + getTableName());
    }

    public void close() {
        // Closes the shared database; the next getInstance call reopens it.
        instance.db.close();
    }

}

/*
 * Stores Analysis objects in the analysis table and reads them back, adding queries by project,
 * path and title, plus bulk flag updates, to the generic BaseDAO operations. getInstance hands out
 * one shared DAO whose database handle comes from DbFactory and is replaced when missing or
 * closed. Every query and update here goes through that handle. getContentValues and fillObject
 * are the two halves of the column mapping, and the bulk update methods change every row, while
 * BaseDAO.updateFavorite marks a single path.
 */
package br.com.pelratix.bim.DAO;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import br.com.pelratix.bim.API.DbFactory;
import br.com.pelratix.bim.model.Analysis;

import java.util.ArrayList;
import java.util.List;

public class AnalysisDAO extends BaseDAO<Analysis> {

    private static AnalysisDAO instance;

    public static AnalysisDAO getInstance(){
        if (instance == null){
            instance = new AnalysisDAO();
        }
        if (instance.db == null
                || instance.db.isOpen() == false){

            instance.db = DbFactory.getInstance();
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "analysis";
    }

    @Override
    protected ContentValues getContentValues(Analysis analysis) {
        ContentValues cv = new ContentValues();
        // Leaving id out when it is 0 lets the insert take a new row id, which BaseDAO.Save copies
        // back into the object. A nonzero id is written exactly as given.
        if (analysis.getId() != 0){
            cv.put("id", analysis.getId());
        }
        cv.put("title", analysis.getTitle());
        cv.put("icon", analysis.getIcon());
        cv.put("description", analysis.getDescription());
        cv.put("creationTime", analysis.getCreationTime());
        cv.put("periodicity", analysis.getPeriodicity());
        cv.put("cubeName", analysis.getCubeName());
        // These Boolean flags are stored by SQLite as 1 or 0, and fillObject turns each one back
        // with getInt(...) > 0. For example, a stored 1 for showTable reads back as true.
        cv.put("showTable", analysis.isShowTable());
        cv.put("showChart", analysis.isShowChart());
        // Saved as the toString() form of the comment list and read back through setCommentList
        // with that same string, so the two formats have to match for a save and reload to
        // round-trip.
        cv.put("commentList", analysis.getCommentList().toString());
        cv.put("path", analysis.getPath());
        cv.put("id_projeto", analysis.getId_projeto());
        cv.put("dataSync", analysis.getDataSync());
        cv.put("dynamic", analysis.isDynamic());
        cv.put("lastDataUpdate", analysis.getLastDataUpdate());
        cv.put("availableOnMobile", analysis.isAvailableOnMobile());
        cv.put("favorite", analysis.isFavorite());
        return cv;
    }

    @SuppressLint("Range")
    @Override
    protected Analysis fillObject(Cursor c) {
        Analysis analysis = new Analysis();
        analysis.setId(c.getLong(c.getColumnIndex("id")));
        analysis.setTitle(c.getString(c.getColumnIndex("title")));
        analysis.setIcon(c.getString(c.getColumnIndex("icon")));
        analysis.setDescription(c.getString(c.getColumnIndex("description")));
        analysis.setCreationTime(c.getString(c.getColumnIndex("creationTime")));
        analysis.setPeriodicity(c.getString(c.getColumnIndex("periodicity")));
        analysis.setCubeName(c.getString(c.getColumnIndex("cubeName")));
        analysis.setShowTable(c.getInt(c.getColumnIndex("showTable")) > 0);
        analysis.setShowChart(c.getInt(c.getColumnIndex("showChart")) > 0);
        analysis.setCommentList(c.getString(c.getColumnIndex("commentList")));
        analysis.setPath(c.getString(c.getColumnIndex("path")));
        analysis.setId_projeto(c.getInt(c.getColumnIndex("id_projeto")));
        analysis.setDataSync(c.getString(c.getColumnIndex("dataSync")));
        analysis.setDynamic(c.getInt(c.getColumnIndex("dynamic")) > 0);
        analysis.setLastDataUpdate(c.getString(c.getColumnIndex("lastDataUpdate")));
        analysis.setAvailableOnMobile((c.getInt(c.getColumnIndex("availableOnMobile")) > 0));
        analysis.setFavorite(c.getInt(c.getColumnIndex("favorite")) > 0);
        return analysis;
    }

    public List<Analysis> getAnalysis(){
        List<Analysis> p = new ArrayList<Analysis>();
        Cursor c = instance.db.rawQuery("select * from "+getTableName(), null);
        // Reads the first row, then steps forward until isLast, so each row is added once in
        // cursor order.
        if (c.getCount()>0){
            c.moveToFirst();
            p.add(fillObject(c));

            while (!c.isLast()){
                c.moveToNext();
                p.add(fillObject(c));
            }
        }
        c.close();
        return  p;
    }

    public List<Analysis> getAnalysisByIdProjeto(int id_projeto, boolean favorite){
        List<Analysis> p = new ArrayList<Analysis>();
        String f = "";
        // With favorite true the clause " and favorite = 1 " is appended, so project 7 gives "...
        // where id_projeto = 7 and favorite = 1 ". With favorite false, every analysis of the
        // project is returned.
        if (favorite) {
            f = " and favorite = 1 ";
        }
        String sql = "select * from "+getTableName() + " where id_projeto = " + id_projeto + f;
        Cursor c = instance.db.rawQuery(sql,null);
        if (c.getCount()>0){
            c.moveToFirst();
            p.add(fillObject(c));

            while (!c.isLast()){
                c.moveToNext();
                p.add(fillObject(c));
            }
        }
        c.close();
        return  p;
    }

    public List<Analysis> getAnalysisSearch(String search, int id_projeto){
        List<Analysis> p = new ArrayList<Analysis>();
        String sql = "select * from "+getTableName() + " where title like ? and id_projeto = " + id_projeto;
        // The search text is wrapped in % wildcards and bound as a parameter, so "sales" matches
        // any title that contains it. id_projeto limits the results to one project.
        Cursor c = instance.db.rawQuery(sql, new String[] {"%" + search + "%"});
        if (c.getCount()>0){
            c.moveToFirst();
            p.add(fillObject(c));

            while (!c.isLast()){
                c.moveToNext();
                p.add(fillObject(c));
            }
        }
        c.close();
        return  p;
    }

    public Analysis getAnalysisByPath(String path){
        Analysis analysis ;
        Cursor c = instance.db.rawQuery("select * from analysis where path = ?", new String[] {path});
        // Returns null unless exactly one row has this path, so two rows with the same path also
        // give null.
        if (c.getCount() == 1) {
            c.moveToFirst();
            analysis = fillObject(c);
            c.close();
        } else {
            c.close();
            return null;
        }
        return analysis;
    }

    public void deleteByIdProjeto(int id) {
        instance.db.execSQL("delete from " + getTableName() + " where id_projeto = " + id);
    }

    public void deleteByPathProjeto(String path) {
        // String.valueOf turns a null path into the text "null", which is then matched literally.
        instance.db.execSQL("delete from " + getTableName() + " where path = ?", new Object[] {String.valueOf(path)});
    }

    public void updateAvailableOnMobile(boolean availableOnMobile) {
        int a = 0;
        if (availableOnMobile) {
            a = 1;
        }
        // There is no where clause, so every analysis row gets availableOnMobile set to 1 or 0.
        instance.db.execSQL("update " + getTableName()  + " set availableOnMobile = " + a);
    }

    public void updateFavorites() {
        // Clears favorite on all rows. Calling BaseDAO.updateFavorite(path) afterwards sets it for
        // one path, so resetting first and then marking leaves only the chosen paths flagged.
        instance.db.execSQL("update " + getTableName() + " set favorite = 0");
    }

    public void clearTable() {
        instance.db.execSQL("delete from " + getTableName());
    }

    public void close() {
        // Closes the shared handle. The next getInstance call sees it closed and takes a new one
        // from DbFactory.
        instance.db.close();
    }
}

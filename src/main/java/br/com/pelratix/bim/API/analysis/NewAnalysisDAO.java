/*
 * Maps NewAnalysis objects to rows of the analysis table and back, reusing one shared instance
 * whose database handle comes from DbFactory. getContentValues and fillObject name the same
 * columns, so a column added to one must be added to the other; flags written as booleans are read
 * back as ints, where any value above 0 means true. Each query walks its cursor into a new list
 * and closes the cursor before returning, while the delete and update methods run plain SQL with
 * no result.
 */
package br.com.pelratix.bim.API.analysis;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.pelratix.bim.API.DbFactory;
import br.com.pelratix.bim.DAO.BaseDAO;

import java.util.ArrayList;
import java.util.List;

public class NewAnalysisDAO extends BaseDAO <NewAnalysis>{

    private static NewAnalysisDAO instance;

    /**
     * Creates the instance on first use and picks up the DbFactory handle again whenever the
     * stored one is missing or closed, so DbFactory.initialize must have run first or the handle
     * stays null.
     */
    public  static  NewAnalysisDAO getInstance(){

        if(instance == null)
            instance = new NewAnalysisDAO();

        if((instance.db == null) || !instance.db.isOpen())
            instance.db = DbFactory.getInstance();

        return instance;
    }


    @Override
    protected  String getTableName(){
        return "analysis";
    }

    @Override
    protected ContentValues getContentValues(NewAnalysis object) {

        ContentValues cv = new ContentValues();

        // An id of 0 marks an object not yet stored, so the id column is left out and only a set
        // id is written.
        if(object.getId() != 0)
            cv.put("id", object.getId());

        cv.put("title", object.getTitle());
        cv.put("icon", object.getIcon());
        cv.put("description", object.getDescription());
        cv.put("creationTime",object.getInformation().getCreationTime());
        cv.put("periodicity", object.getPeriodicity());
        cv.put("showTable", object.isShowTable());
        cv.put("showChart", object.isShowChart());
        cv.put("cubeName", object.getCubeName());
        cv.put("commentList", object.getCommentList());
        cv.put("path", object.getPath());
        cv.put("id_projeto", object.getIdProjeto());
        cv.put("dataSync", object.getDataSync());
        cv.put("dynamic", object.isDynamic());
        cv.put("lastDataUpdate", object.getLastDataUpdate());
        cv.put("availableOnMobile", object.isAvailableOnMobile());
        cv.put("favorite", object.isFavorite());

        return cv;
    }

    @Override
    protected NewAnalysis fillObject(Cursor c) {

        NewAnalysis object = new NewAnalysis();
        object.setId(c.getLong(c.getColumnIndex("id")));
        object.setTitle(c.getString(c.getColumnIndex("title")));
        object.setIcon(c.getString(c.getColumnIndex("icon")));
        object.setDescription(c.getString(c.getColumnIndex("description")));
        object.getInformation().setCreationTime(c.getLong(c.getColumnIndex("creationTime")));
        object.setPeriodicity(c.getString(c.getColumnIndex("periodicity")));
        // Any stored value above 0 turns into true and 0 into false, so the Boolean fields come
        // back non-null.
        object.setShowTable(c.getInt(c.getColumnIndex("showTable")) > 0 ? true : false);
        object.setShowChart(c.getInt(c.getColumnIndex("showChart")) > 0 ? true : false);
        object.setCubeName(c.getString(c.getColumnIndex("cubeName")));
        object.setCommentList(c.getString(c.getColumnIndex("commentList")));
        object.setPath(c.getString(c.getColumnIndex("path")));
        object.setIdProjeto(c.getInt(c.getColumnIndex("id_projeto")));
        object.setDataSync(c.getLong(c.getColumnIndex("dataSync")));
        object.setDynamic(c.getInt(c.getColumnIndex("dynamic")) > 0 ? true : false);
        object.setLastDataUpdate(c.getLong(c.getColumnIndex("lastDataUpdate")));
        object.setAvailableOnMobile(c.getInt(c.getColumnIndex("availableOnMobile")) > 0 ? true : false);
        object.setFavorite(c.getInt(c.getColumnIndex("favorite")) > 0 ? true : false);
        return object;
    }

    public List<NewAnalysis> getAnalysis() {

        List<NewAnalysis> listObject = new ArrayList<NewAnalysis>();

        String sql = "select * from " + getTableName();
        Cursor c = instance.db.rawQuery(sql, null);
        // The count check keeps moveToFirst off an empty result; with three rows, the first is
        // added, then the loop moves and adds twice until isLast holds.
        if (c.getCount() > 0) {

            c.moveToFirst();
            listObject.add(fillObject(c));

            while (!c.isLast()) {

                c.moveToNext();
                listObject.add(fillObject(c));
            }
        }
        c.close();

        return listObject;
    }

    public List<NewAnalysis> getAnalysisByIdProjeto(int id_project, boolean listAllOrJustFavorite) {

        List<NewAnalysis> listObject = new ArrayList<NewAnalysis>();
        String filterFavorites = "";
        // True means favorites only: for project 5 the query becomes select * from analysis where
        // id_projeto = 5 and favorite = 1, while false lists every analysis of the project.
        if(listAllOrJustFavorite){
            filterFavorites = " and favorite = 1 ";
        }

        String sql = "select * from " + getTableName() + " where id_projeto = " + id_project + filterFavorites;
        Cursor c = instance.db.rawQuery(sql, null);
        if (c.getCount() > 0) {

            c.moveToFirst();
            listObject.add(fillObject(c));

            while (!c.isLast()) {

                c.moveToNext();
                listObject.add(fillObject(c));
            }
        }
        c.close();

        return listObject;
    }

    public List<NewAnalysis> getAnalysisSearch(String toSearch, int id_project) {

        List<NewAnalysis> listObject = new ArrayList<NewAnalysis>();

        String sql = "select * from " + getTableName() + " where title like ? and id_projeto = " + id_project;
        // The search text is wrapped in percent signs and bound as an argument, so sales matches
        // any title containing it, such as Monthly sales.
        Cursor c = instance.db.rawQuery(sql, new String[]{"%" + toSearch + "%"});
        if (c.getCount() > 0) {

            c.moveToFirst();
            listObject.add(fillObject(c));

            while (!c.isLast()) {

                c.moveToNext();
                listObject.add(fillObject(c));
            }
        }
        c.close();

        return listObject;
    }

    public NewAnalysis getAnalysisByPath(String path){
        NewAnalysis obj = null;
        String sql = "select * from analysis where path = ?";
        Cursor c = instance.db.rawQuery(sql, new String[]{path});

        // Only an exact single match is returned; no row, or several rows with the same path, give
        // null.
        if(c.getCount() == 1){
            c.moveToFirst();
            obj = fillObject(c);
        }
        c.close();

        return obj;
    }

    public void deleteByIdProjeto(int id_projeto) {
        // Removes every analysis of one project, leaving other projects untouched.
        String sql = "delete from " + getTableName() + " where id_projeto = " + id_projeto;
        instance.db.execSQL(sql);
    }

    public void deleteByPath(String path) {
        String sql = "delete from " + getTableName() + " where path = ?" ;
        instance.db.execSQL(sql, new Object[]{path});
    }

    /**
     * Sets the flag on every row of the table at once, across all projects.
     */
    public void updateAvailableOnMobile(boolean value) {

        int available = value ? 1 : 0;
        String sql = "update " + getTableName()  +" set availableOnMobile = "+  available;
        instance.db.execSQL(sql);
    }

    /**
     * Clears the favorite flag on every row, whatever the project.
     */
    public void updateFavorites() {

        String sql = "update " + getTableName()  +" set favorite = 0" ;
        instance.db.execSQL(sql);
    }

    public void clearTable(){

        // Deletes every row, so a later getAnalysis returns an empty list.
        String sql = "delete from " + getTableName();
        instance.db.execSQL(sql);

    }

}

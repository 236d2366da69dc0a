/*
 * Persists the query parameters of maps in the mapsqueryparams table, one row per parameter tagged
 * with its map's path. getInstance lazily creates the singleton and reopens its database handle
 * from DbFactory when it is missing or closed. The query methods use that static instance, so it
 * must be obtained first. getQueryParamsByPath collects all parameters of one path, while
 * deleteByPath and clearTable remove them.
 */
package br.com.pelratix.bim.API.maps;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.pelratix.bim.API.DbFactory;
import br.com.pelratix.bim.DAO.BaseDAO;

import java.util.ArrayList;
import java.util.List;

public class NewMapsQueryParamsDAO extends BaseDAO<QueryParam> {

	private static NewMapsQueryParamsDAO instance;
	
	public static NewMapsQueryParamsDAO getInstance() {
		if(instance == null) {
			instance = new NewMapsQueryParamsDAO();
		}
		if(instance.db == null || !instance.db.isOpen()) {
			instance.db = DbFactory.getInstance();
		}
		return instance;
	}
	
	@Override
	protected String getTableName() {
		return "mapsqueryparams";
	}

	@Override
	protected ContentValues getContentValues(QueryParam newMapsQueryParams) {
		ContentValues cv = new ContentValues();
		// A zero id omits the column so the database assigns a new one; non-zero ids are written
		// as given.
		if(newMapsQueryParams.getId() != 0) {
			cv.put("id", newMapsQueryParams.getId());
		}
		cv.put("name", newMapsQueryParams.getName());
		cv.put("caption", newMapsQueryParams.getCaption());
		cv.put("description", newMapsQueryParams.getDescription());
		cv.put("captionSafe", newMapsQueryParams.getCaptionSafe());
		cv.put("path", newMapsQueryParams.getPath());
		return cv;
	}	
	
	@Override
	protected QueryParam fillObject(Cursor c) {
		QueryParam newMapsQueryParams = new QueryParam();
		
		newMapsQueryParams.setId(c.getLong(c.getColumnIndex("id")));
		newMapsQueryParams.setName(c.getString(c.getColumnIndex("name")));
		newMapsQueryParams.setCaption(c.getString(c.getColumnIndex("caption")));
		newMapsQueryParams.setDescription(c.getString(c.getColumnIndex("description")));
		newMapsQueryParams.setCaptionSafe(c.getString(c.getColumnIndex("captionSafe")));
		newMapsQueryParams.setPath(c.getString(c.getColumnIndex("path")));
				
		return newMapsQueryParams;
	}

	public List<QueryParam> getQueryParamsByPath(String path) {
		List<QueryParam> queryParams = new ArrayList<QueryParam>();
		// Walks every matching row in order and returns an empty list when the path has none. A
		// null path is sent as the text "null".
		Cursor c = instance.db.rawQuery("select * from " + getTableName() + " where path = ?",
				new String[]{String.valueOf(path)});
		if(c.getCount() > 0) {
			c.moveToFirst();
			queryParams.add(fillObject(c));
			while(!c.isLast()) {
				c.moveToNext();
				queryParams.add(fillObject(c));
			}
		}
		c.close();
		return queryParams;
	}
	
	public void deleteByPath(String path) {
		instance.db.execSQL("delete from " + getTableName() + " where path = ?", new Object[]{path});
	}
	
	public void clearTable() {		
		instance.db.execSQL("delete from " + getTableName());
	}
}

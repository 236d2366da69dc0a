/*
 * Maps rows in the "maps" table are converted to and from Maps objects, looked up by path or by
 * title within a project, and bulk-updated or deleted. One shared MapsDAO holds the database
 * handle in its inherited db field. Every method reads that handle through the static instance, so
 * getInstance(ctx) must run before any query. close() shuts the shared handle, and the next
 * getInstance call reopens it through DbHelper.
 */
package br.com.pelratix.bim.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.pelratix.bim.model.Maps;

import java.util.ArrayList;
import java.util.List;

public class MapsDAO extends BaseDAO<Maps>{

	/**
	 * Shared by all callers; created on the first getInstance call and never replaced afterwards.
	 */
	private static MapsDAO instance = null;
	
	public static MapsDAO getInstance(Context ctx){
		if(instance == null){
			instance = new MapsDAO();
		}
		
		// Runs on every call, so a handle that is missing or was closed by close() is reopened
		// before the DAO is used again.
		if(instance.db == null || !instance.db.isOpen())
			instance.db = new DbHelper(ctx).getWritableDatabase();
		
		return instance;
	}
	
	@Override
	protected String getTableName() {
		return "maps";
	}

	@Override
	protected ContentValues getContentValues(Maps maps) {
		ContentValues cv = new ContentValues();
		// A zero id counts as unset, and the id column is left out of the values.
		if(maps.getId() != 0)
			cv.put("id", maps.getId());
		
		cv.put("id_externo", maps.getId_externo());
		cv.put("title", maps.getTitle());
		cv.put("icon", maps.getIcon());
		cv.put("description", maps.getDescription());
		cv.put("creationTime", maps.getCreationTime());
		cv.put("cubeName", maps.getCubeName());
		cv.put("path", maps.getPath());
		cv.put("id_projeto", maps.getId_projeto());
		cv.put("dataSync", maps.getDataSync());
		cv.put("lastDataUpdate", maps.getLastDataUpdate());
		cv.put("positionStart", maps.getPositionStart());
		cv.put("zoomStart", maps.getZoomStart());
		// fillObject reads this back as an integer, where any value above zero means true: stored
		// 1 gives true and 0 gives false.
		cv.put("availableOnMobile", maps.isAvailableOnMobile());
		cv.put("favorite", maps.isFavorite());
	    return cv;
	}

	@Override
	protected Maps fillObject(Cursor c) {
		Maps maps = new Maps();
	
		maps.setId(c.getLong(c.getColumnIndex("id")));
		maps.setId_externo(c.getInt(c.getColumnIndex("id_externo")));
		maps.setTitle(c.getString(c.getColumnIndex("title")));
		maps.setIcon(c.getString(c.getColumnIndex("icon")));
		maps.setDescription(c.getString(c.getColumnIndex("description")));
		maps.setCreationTime(c.getLong(c.getColumnIndex("creationTime")));
		maps.setCubeName(c.getString(c.getColumnIndex("cubeName")));
		maps.setPath(c.getString(c.getColumnIndex("path")));
		maps.setId_projeto(c.getInt(c.getColumnIndex("id_projeto")));
		maps.setDataSync(c.getLong(c.getColumnIndex("dataSync")));
		maps.setLastDataUpdate(c.getLong(c.getColumnIndex("lastDataUpdate")));
		maps.setPositionStart(c.getString(c.getColumnIndex("positionStart")));
		maps.setZoomStart(c.getInt(c.getColumnIndex("zoomStart")));
		maps.setAvailableOnMobile(c.getInt(c.getColumnIndex("availableOnMobile")) > 0);
		maps.setFavorite(c.getInt(c.getColumnIndex("favorite")) > 0);
		
		return maps;
	}

	public Maps getMapsByPath(String path) {
		Maps p = null;
		Cursor c = instance.db.rawQuery("select * from "+getTableName()+" where path = ?", new String[] {path});
		// Only an exact single match is returned; zero rows or two rows with the same path both
		// give null.
		if(c.getCount() == 1){
			c.moveToFirst();
			p = fillObject(c);
			c.close();
		}
		else c.close();
		
		return p;
	}
	
	public List<Maps> getMapsSearch(String search, int id_projeto) {
		List<Maps> p = new ArrayList<Maps>();
		String sql = "select * from "+getTableName()+" where title like ? and id_projeto = "+id_projeto;
		// The search text is wrapped in wildcards, so "hub" matches a title such as "Main hub".
		// The int project id is appended to the SQL directly.
		Cursor c = instance.db.rawQuery(sql, new String[] {"%"+search+"%"});
		if(c.getCount() > 0){
			c.moveToFirst();
			p.add(fillObject(c));
			// Three rows give one add before the loop and two inside it; an empty result gives an
			// empty list.
			while (!c.isLast()) {
				c.moveToNext();
				p.add(fillObject(c));
			}
		}
		c.close();
		return p;
	}
	
	public void deleteByIdProjeto(int id){
		instance.db.execSQL("delete from "+getTableName()+" where id_projeto = "+id);
	}

	public void deleteByPathProjeto(String path){
		instance.db.execSQL("delete from "+getTableName()+" where path = ?", new Object[] {path});
	}

	public void updateAvailableOnMobile(boolean availableOnMobile) {
		int value = 0;
		if(availableOnMobile) value = 1;
		// There is no where clause, so every row gets the same flag.
		instance.db.execSQL("update "+getTableName()+" set availableOnMobile = "+value);
	}
	
	public void updateFavorites() {
		instance.db.execSQL("update "+getTableName()+" set favorite = 0");
	}
	
	public void clearTable() {
		instance.db.execSQL("delete from "+getTableName());
	}

	public void close() {
		instance.db.close();
	}
}

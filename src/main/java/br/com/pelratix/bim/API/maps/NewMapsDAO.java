/*
 * Reads and writes map entries in the local maps table through a lazily created singleton that
 * uses BaseDAO's database handle. getInstance must be called before any query method, since every
 * query goes through the static instance's db. getInstance also reopens that handle from DbFactory
 * when it is missing or closed. getContentValues and fillObject are the two directions of one
 * column mapping, so a column added to one must be added to the other. The lookups by path,
 * project and title build on fillObject, and the bulk updates and deletes act on the whole table
 * or on one path or project.
 */
package br.com.pelratix.bim.API.maps;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.pelratix.bim.API.DbFactory;
import br.com.pelratix.bim.DAO.BaseDAO;

import java.util.ArrayList;
import java.util.List;

public class NewMapsDAO extends BaseDAO<NewMaps>{

	private static NewMapsDAO instance;
	
	/**
	 * Recreates the handle after close(), so callers may close and later call getInstance again to
	 * resume.
	 */
	public static NewMapsDAO getInstance() {
		if(instance == null) {
			instance = new NewMapsDAO();
		}
		if(instance.db == null || !instance.db.isOpen()) {
			instance.db = DbFactory.getInstance();
		}
		return instance;
	}
	
	@Override
	protected String getTableName() {
		return "maps";
	}

	@Override
	protected ContentValues getContentValues(NewMaps maps) {
		ContentValues cv = new ContentValues();
		// An id of 0 means a new row: leaving the column out lets the database assign an id. Any
		// other id is written, so the row keeps it.
		if(maps.getId() != 0) {
			cv.put("id", maps.getId());
		}
		cv.put("id_externo", maps.getId_externo());
		// Caption is stored under title and read back into caption by fillObject, so getMapsSearch
		// matches captions.
		cv.put("title", maps.getCaption());
		cv.put("icon", maps.getIcon());
		cv.put("description", maps.getDescription());
		cv.put("creationTime", maps.getCreationTime());
		cv.put("cubeName", maps.getDatasourceName());
		cv.put("path", maps.getPath());
		cv.put("id_projeto", maps.getId_projeto());
		cv.put("dataSync", maps.getDataSync());
		cv.put("lastDataUpdate", maps.getLastDataUpdate());
		cv.put("positionStart", maps.getPositionStart());
		// Throws NumberFormatException if zoomStart is null or not decimal integer text: "12" is
		// stored as 12, but "12.5" fails.
		cv.put("zoomStart", Integer.valueOf(maps.getZoomStart()));
		cv.put("favorite", maps.isFavorite());
		cv.put("availableOnMobile", maps.isAvailableOnMobile());
		return cv;
	}	
	
	@Override
	protected NewMaps fillObject(Cursor c) {
		NewMaps maps = new NewMaps();
		
		maps.setId(c.getLong(c.getColumnIndex("id")));
		maps.setId_externo(c.getInt(c.getColumnIndex("id_externo")));
		maps.setCaption(c.getString(c.getColumnIndex("title")));
		maps.setIcon(c.getString(c.getColumnIndex("icon")));
		maps.setDescription(c.getString(c.getColumnIndex("description")));
		maps.setCreationTime(c.getLong(c.getColumnIndex("creationTime")));
		maps.setDatasourceName(c.getString(c.getColumnIndex("cubeName")));
		maps.setPath(c.getString(c.getColumnIndex("path")));
		maps.setId_projeto(c.getInt(c.getColumnIndex("id_projeto")));
		maps.setDataSync(c.getLong(c.getColumnIndex("dataSync")));
		maps.setLastDataUpdate(c.getLong(c.getColumnIndex("lastDataUpdate")));
		maps.setPositionStart(c.getString(c.getColumnIndex("positionStart")));
		maps.setZoomStart(String.valueOf(c.getInt(c.getColumnIndex("zoomStart"))));
		
		// Booleans come back as integers, so any positive value is true and 0 is false.
		maps.setFavorite(c.getInt(c.getColumnIndex("favorite")) > 0);
		maps.setAvailableOnMobile(c.getInt(c.getColumnIndex("availableOnMobile")) > 0);
		
		return maps;
	}

	public List<NewMaps> getMaps() {
		List<NewMaps> maps = new ArrayList<NewMaps>();
		// Steps the cursor from the first row to the last one by one; an empty result gives an
		// empty list.
		Cursor c = instance.db.rawQuery("select * from " + getTableName(), null);
		if(c.getCount() > 0) {
			c.moveToFirst();
			maps.add(fillObject(c));
			while(!c.isLast()) {
				c.moveToNext();
				maps.add(fillObject(c));
			}
		}
		c.close();
		return maps;
	}

	public NewMaps getMapsByPath(String path) {
		NewMaps maps = null;
		Cursor c = instance.db.rawQuery("select * from " + getTableName() + " where path = ?", new String[]{path});
		// Returns null both when no row matches and when several rows share the path; only a
		// single match is mapped.
		if(c.getCount() == 1) {
			c.moveToFirst();
			maps = fillObject(c);
		}
		c.close();
		return maps;
	}
	
	public List<NewMaps> getMapsSearch(String search, int id_projeto) {
		List<NewMaps> maps = new ArrayList<NewMaps>();
		// Matches the search text anywhere in the title column, and % or _ inside the search act
		// as wildcards. Results are limited to the given project.
		String sql = "select * from " + getTableName() + " where title like ? and id_projeto = " + id_projeto;
		Cursor c = instance.db.rawQuery(sql, new String[]{"%" + search + "%"});
		if(c.getCount() > 0) {
			c.moveToFirst();
			maps.add(fillObject(c));
			while(!c.isLast()) {
				c.moveToNext();
				maps.add(fillObject(c));
			}
		}
		c.close();
		return maps;
	}

	public void deleteByIdProjeto(int id) {
		instance.db.execSQL("delete from " + getTableName() + " where id_projeto = " + id);
	}
	
	public void deleteByPath(String path) {
		instance.db.execSQL("delete from " + getTableName() + " where path = ?", new Object[]{path});
	}
	
	public void updateAvailableOnMobile(boolean availableOnMobile) {
		int available = 0;
		if(availableOnMobile) {
			available = 1;
		}
		// Has no where clause, so it sets the flag on every row of the table.
		instance.db.execSQL("update " + getTableName() + " set availableOnMobile = " + available);
	}

	public void updateFavorites() {
		// Clears the favorite flag on every row, not just one map.
		instance.db.execSQL("update " + getTableName() + " set favorite = 0");
	}
	
	public void clearTable() {		
		instance.db.execSQL("delete from " + getTableName());
	}
	
	/**
	 * Closes the shared handle; the next getInstance call opens a new one from DbFactory.
	 */
	public void close() {
		instance.db.close();
	}
}

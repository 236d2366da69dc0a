/*
 * Stores named key/value filter entries for each map path in the mapsfilters table, using the same
 * lazily created singleton pattern as the maps DAO. getInstance reopens the database handle from
 * DbFactory when it is missing or closed. It must run before the query methods, which all go
 * through the static instance. Filters are grouped by path, so deleteByPath removes one map's
 * filters, and the lookups narrow by path plus name or value.
 */
package br.com.pelratix.bim.API.maps;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.pelratix.bim.API.DbFactory;
import br.com.pelratix.bim.DAO.BaseDAO;

import java.util.ArrayList;
import java.util.List;

public class NewMapsFiltersDAO extends BaseDAO<NewMapsFilters> {

private static NewMapsFiltersDAO instance;
	
	public static NewMapsFiltersDAO getInstance() {
		if(instance == null) {
			instance = new NewMapsFiltersDAO();
		}
		if(instance.db == null || !instance.db.isOpen()) {
			instance.db = DbFactory.getInstance();
		}
		return instance;
	}
	
	@Override
	protected String getTableName() {
		return "mapsfilters";
	}

	@Override
	protected ContentValues getContentValues(NewMapsFilters newMapsFilters) {
		ContentValues cv = new ContentValues();
		// An id of 0 leaves the id column out so the database assigns one; other ids are written
		// as given.
		if(newMapsFilters.getId() != 0) {
			cv.put("id", newMapsFilters.getId());
		}
		cv.put("name", newMapsFilters.getName());
		cv.put("key", newMapsFilters.getKey());
		cv.put("value", newMapsFilters.getValue());
		cv.put("path", newMapsFilters.getPath());
		return cv;
	}	
	
	@Override
	protected NewMapsFilters fillObject(Cursor c) {
		NewMapsFilters newMapsFilters = new NewMapsFilters();
		
		newMapsFilters.setId(c.getLong(c.getColumnIndex("id")));
		newMapsFilters.setName(c.getString(c.getColumnIndex("name")));
		newMapsFilters.setKey(c.getString(c.getColumnIndex("key")));
		newMapsFilters.setValue(c.getString(c.getColumnIndex("value")));
		newMapsFilters.setPath(c.getString(c.getColumnIndex("path")));
			
		return newMapsFilters;
	}

	public List<NewMapsFilters> getFiltersByPathAndName(String path, String name) {
		List<NewMapsFilters> filters = new ArrayList<NewMapsFilters>();
		// String.valueOf turns a null argument into the text "null", so a null path or name
		// matches only rows holding that literal text instead of failing.
		Cursor c = instance.db.rawQuery("select * from " + getTableName() + " where path = ? and name = ?",
				new String[]{String.valueOf(path), String.valueOf(name)});
		if(c.getCount() > 0) {
			c.moveToFirst();
			filters.add(fillObject(c));
			while(!c.isLast()) {
				c.moveToNext();
				filters.add(fillObject(c));
			}
		}
		c.close();
		return filters;
	}	
	
	public NewMapsFilters getFiltersByPathAndValue(String path, String value) {
		// Never returns null: with no match the caller gets a fresh empty filter, and with several
		// matches only the first row is mapped.
		NewMapsFilters filter = new NewMapsFilters();
		Cursor c = instance.db.rawQuery("select * from " + getTableName() + " where path = ? and value = ?",
				new String[]{String.valueOf(path), String.valueOf(value)});
		if(c.getCount() > 0) {
			c.moveToFirst();
			filter = fillObject(c);
		}
		c.close();
		return filter;
	}
	
	public void deleteByPath(String path) {
		instance.db.execSQL("delete from " + getTableName() + " where path = ?", new Object[]{path});
	}
	
	public void clearTable() {		
		instance.db.execSQL("delete from " + getTableName());
	}	
}

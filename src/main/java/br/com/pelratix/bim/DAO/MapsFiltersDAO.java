/*
 * Filter entries (name, key, value, path) in "mapsfilters" are mapped to MapsFilters objects and
 * fetched or removed by path. One shared instance holds the db handle, opened either through
 * DbHelper with a Context or through DbFactory with no arguments. Whichever overload first finds
 * the handle missing or closed decides where it comes from, and later calls keep that open handle.
 */
package br.com.pelratix.bim.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.pelratix.bim.API.DbFactory;
import br.com.pelratix.bim.model.MapsFilters;

import java.util.ArrayList;
import java.util.List;

public class MapsFiltersDAO extends BaseDAO<MapsFilters>{
	
	private static MapsFiltersDAO instance = null;
	
	public static MapsFiltersDAO getInstance(Context ctx){
		if(instance == null){
			instance = new MapsFiltersDAO();
		}
		
		if(instance.db == null || !instance.db.isOpen()){
			instance.db = new DbHelper(ctx).getWritableDatabase();
		}
		
		return instance;
	}
	
	public static MapsFiltersDAO getInstance(){
		if(instance == null){
			instance = new MapsFiltersDAO();
		}
		
		if(instance.db == null || !instance.db.isOpen()){
			instance.db = DbFactory.getInstance();
		}

		return instance;
	}
	
	@Override
	protected String getTableName() {
		return "mapsfilters";
	}

	@Override
	protected ContentValues getContentValues(MapsFilters mapsFilters) {
		ContentValues cv = new ContentValues();
		// A zero id counts as unset and is left out of the values.
		if(mapsFilters.getId() != 0){
			cv.put("id", mapsFilters.getId());
		}
		cv.put("name", mapsFilters.getName());
		cv.put("key", mapsFilters.getKey());
		cv.put("value", mapsFilters.getValue());
		cv.put("path", mapsFilters.getPath());
	    return cv;
	}

	@Override
	protected MapsFilters fillObject(Cursor c) {
		MapsFilters mapsFilters = new MapsFilters();
		mapsFilters.setId(c.getLong(c.getColumnIndex("id")));
		mapsFilters.setName(c.getString(c.getColumnIndex("name")));
		mapsFilters.setKey(c.getString(c.getColumnIndex("key")));
		mapsFilters.setValue(c.getString(c.getColumnIndex("value")));
		mapsFilters.setPath(c.getString(c.getColumnIndex("path")));
		return mapsFilters;
	}

	public List<MapsFilters> getFiltersByPathAndName(String path, String name) {
		List<MapsFilters> p = new ArrayList<MapsFilters>();
		// String.valueOf turns a null path or name into the text "null", which is then matched as
		// a literal value.
		Cursor c = instance.db.rawQuery("select * from "+getTableName()+" where path = ? and name = ?",
				new String[] {String.valueOf(path), String.valueOf(name)});
		if(c.getCount() > 0){
			c.moveToFirst();
			p.add(fillObject(c));
			// Walks from the first row until isLast, adding every row in the order returned; no
			// rows give an empty list.
			while (!c.isLast()) {
				c.moveToNext();
				p.add(fillObject(c));
			}
		}
		c.close();
		return p;
	}

	public MapsFilters getFiltersByPathAndValue(String path, String value) {
		// Starts as an empty MapsFilters, so callers get a blank object rather than null when
		// nothing matches; with several matches only the first row is kept.
		MapsFilters p = new MapsFilters();
		Cursor c = instance.db.rawQuery("select * from "+getTableName()+" where path = ? and value = ?",
				new String[] {String.valueOf(path), String.valueOf(value)});
		if(c.getCount() > 0){
			c.moveToFirst();
			p = fillObject(c);
		}
		c.close();
		return p;
	}

	public void deleteByPath(String path) {
		instance.db.execSQL("delete from "+getTableName()+" where path = ?", new Object[] {path});
	}
	
	public void clearTable() {
		instance.db.execSQL("delete from "+getTableName());
	}

}

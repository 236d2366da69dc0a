/*
 * Rows of "mapspointsfilters" pair a urlKeys string with an idmapspoints integer, and they are
 * stored, listed and deleted by urlKeys. The shared instance opens its db handle only through
 * DbHelper, so getInstance(ctx) must be called before the query and delete methods.
 */
package br.com.pelratix.bim.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.pelratix.bim.model.MapsPointsFilters;

import java.util.ArrayList;
import java.util.List;

public class MapsPointsFiltersDAO extends BaseDAO<MapsPointsFilters>{
	
	private static MapsPointsFiltersDAO instance = null;
	
	public static MapsPointsFiltersDAO getInstance(Context ctx){
		if(instance == null){
			instance = new MapsPointsFiltersDAO();
		}
		
		if(instance.db == null || !instance.db.isOpen()){
			instance.db = new DbHelper(ctx).getWritableDatabase();
		}
		
		return instance;
	}
	
	@Override
	protected String getTableName() {
		return "mapspointsfilters";
	}

	@Override
	protected ContentValues getContentValues(MapsPointsFilters mapsPointsFilters) {
		ContentValues cv = new ContentValues();
		// A zero id counts as unset and is left out of the values.
		if(mapsPointsFilters.getId() != 0){
			cv.put("id", mapsPointsFilters.getId());
		}
		cv.put("urlKeys", mapsPointsFilters.getUrlKeys());
		cv.put("idmapspoints", mapsPointsFilters.getIdMapsPoint());
	    return cv;
	}

	@Override
	protected MapsPointsFilters fillObject(Cursor c) {
		MapsPointsFilters mapsPointsFilters = new MapsPointsFilters();
		mapsPointsFilters.setId(c.getLong(c.getColumnIndex("id")));
		mapsPointsFilters.setUrlKeys(c.getString(c.getColumnIndex("urlKeys")));
		mapsPointsFilters.setIdMapsPoint(c.getInt(c.getColumnIndex("idmapspoints")));
		return mapsPointsFilters;
	}

	public List<MapsPointsFilters> getMapsPointsByUrlKeys(String urlKeys) {
		List<MapsPointsFilters> p = new ArrayList<MapsPointsFilters>();
		String sql = "select * from "+getTableName()+" where urlKeys = ?";
				// urlKeys must equal the stored text exactly. A null argument is bound as the text
				// "null" through String.valueOf.
				Cursor c = instance.db.rawQuery(sql, new String[] {String.valueOf(urlKeys)});
		if(c.getCount() > 0){
			c.moveToFirst();
			p.add(fillObject(c));
			// Adds the first row, then each following row until isLast; no matches give an empty
			// list.
			while (!c.isLast()) {
				c.moveToNext();
				p.add(fillObject(c));
			}
		}
		c.close();
		return p;
	}
	
	public void deleteByUrlKeys(String urlKeys) {
		instance.db.execSQL("delete from "+getTableName()+" where urlKeys = ?", new Object[] {urlKeys});	
	}

}

/*
 * Query parameters (name, caption, description, captionSafe, path) are kept in "mapsqueryparams"
 * and converted to and from MapsQueryParams objects. They are listed by path and deleted by path
 * or all at once. The single shared instance gets its db handle from DbHelper when given a
 * Context, or from DbFactory otherwise. Only a null or closed handle is replaced, so whichever
 * overload opens it first supplies the handle that later calls share.
 */
package br.com.pelratix.bim.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.pelratix.bim.API.DbFactory;
import br.com.pelratix.bim.model.MapsQueryParams;

import java.util.ArrayList;
import java.util.List;

public class MapsQueryParamsDAO extends BaseDAO<MapsQueryParams>{
	
	private static MapsQueryParamsDAO instance = null;

	public static MapsQueryParamsDAO getInstance(Context ctx){
		if(instance == null){
			instance = new MapsQueryParamsDAO();
		}
		
		if(instance.db == null || !instance.db.isOpen()){
			instance.db = new DbHelper(ctx).getWritableDatabase();
		}
		
		return instance;
	}
	
	public static MapsQueryParamsDAO getInstance(){
		if(instance == null){
			instance = new MapsQueryParamsDAO();
		}
		
		if(instance.db == null || !instance.db.isOpen()){
			instance.db = DbFactory.getInstance();
		}

		return instance;
	}
	
	@Override
	protected String getTableName() {
		return "mapsqueryparams";
	}

	@Override
	protected ContentValues getContentValues(MapsQueryParams mapsQueryParams) {
		ContentValues cv = new ContentValues();
		// A zero id counts as unset and is left out of the values.
		if(mapsQueryParams.getId() != 0){
			cv.put("id", mapsQueryParams.getId());
		}
		cv.put("name", mapsQueryParams.getName());
		cv.put("caption", mapsQueryParams.getCaption());
		cv.put("description", mapsQueryParams.getDescription());
		cv.put("captionSafe", mapsQueryParams.getCaptionSafe());
		cv.put("path", mapsQueryParams.getPath());
	    return cv;
	}

	@Override
	protected MapsQueryParams fillObject(Cursor c) {
		MapsQueryParams mapsQueryParams = new MapsQueryParams();
		mapsQueryParams.setId(c.getLong(c.getColumnIndex("id")));
		mapsQueryParams.setName(c.getString(c.getColumnIndex("name")));
		mapsQueryParams.setCaption(c.getString(c.getColumnIndex("caption")));
		mapsQueryParams.setDescription(c.getString(c.getColumnIndex("description")));
		mapsQueryParams.setCaptionSafe(c.getString(c.getColumnIndex("captionSafe")));
		mapsQueryParams.setPath(c.getString(c.getColumnIndex("path")));
		return mapsQueryParams;
	}

	public List<MapsQueryParams> getQueryParamsByPath(String path) {
		List<MapsQueryParams> p = new ArrayList<MapsQueryParams>();
		// String.valueOf binds a null path as the text "null", so a null argument matches only
		// rows stored with that literal.
		Cursor c = instance.db.rawQuery("select * from "+getTableName()+" where path = ?",
				new String[] {String.valueOf(path)});
		if(c.getCount() > 0){
			c.moveToFirst();
			p.add(fillObject(c));
			// From the first row onward, every row is added until isLast; zero rows give an empty
			// list.
			while (!c.isLast()) {
				c.moveToNext();
				p.add(fillObject(c));
			}
		}
		c.close();
		return p;
	}

	public void deleteByPath(String path) {
		// Removes every parameter row for that path. The path is bound as an argument, so the text
		// is matched exactly.
		instance.db.execSQL("delete from "+getTableName()+" where path = ?", new Object[] {path});
	}
	
	public void clearTable() {
		instance.db.execSQL("delete from "+getTableName());
	}

}

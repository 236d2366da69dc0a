/*
 * Map points with x/y coordinates, title, icon, escaped content and path live in "mapspoints" and
 * are read back as MapsPoints objects, listed by path or by id_externo_maps, or looked up singly.
 * The shared instance's db handle comes from DbFactory with the no-argument getInstance, or from
 * DbHelper with a Context, whichever first finds it missing or closed. The single-row lookups
 * differ on no match: getMapsPointsById returns null, getMapsPoints returns an empty MapsPoints
 * and getEscapedContent returns an empty string. close() closes the shared handle until a
 * getInstance call reopens it.
 */
package br.com.pelratix.bim.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.pelratix.bim.API.DbFactory;
import br.com.pelratix.bim.model.MapsPoints;

import java.util.ArrayList;
import java.util.List;

public class MapsPointsDAO extends BaseDAO<MapsPoints>{

	private static MapsPointsDAO instance = null;
	
	public static MapsPointsDAO getInstance(){
		if(instance == null){
			instance = new MapsPointsDAO();
		}
		
		// Only a null or closed handle is replaced, so an open handle from the other overload is
		// kept.
		if(instance.db == null || (!instance.db.isOpen())){
			instance.db = DbFactory.getInstance();
		}
		return instance;
	}
	public static MapsPointsDAO getInstance(Context ctx){
		if(instance == null){
			instance = new MapsPointsDAO();
		}
		
		if(instance.db == null || !instance.db.isOpen()){
			instance.db = new DbHelper(ctx).getWritableDatabase();
		}
		return instance;
	}
	
	@Override
	protected String getTableName() {
		return "mapspoints";
	}

	@Override
	protected ContentValues getContentValues(MapsPoints point) {
		ContentValues cv = new ContentValues();
		// A zero id counts as unset and is left out of the values.
		if(point.getId() != 0)
			cv.put("id", point.getId());
					
		cv.put("coordinate_x", point.getCoordinate_x());
		cv.put("coordinate_y", point.getCoordinate_y());
		cv.put("title", point.getTitle());
		cv.put("icon", point.getIcon());
		// escapedContent is written here, but fillObject leaves it unset. Read it through
		// getEscapedContent.
		cv.put("escapedContent", point.getEscapedContent());
		cv.put("path", point.getPath());
		return cv;
	}

	@Override
	protected MapsPoints fillObject(Cursor c) {
		MapsPoints point = new MapsPoints();
		point.setId(c.getLong(c.getColumnIndex("id")));
		
		// Coordinates are read as doubles; the title, icon and path follow as strings.
		point.setCoordinate_x(c.getDouble(c.getColumnIndex("coordinate_x")));
		point.setCoordinate_y(c.getDouble(c.getColumnIndex("coordinate_y")));
		point.setTitle(c.getString(c.getColumnIndex("title")));
		point.setIcon(c.getString(c.getColumnIndex("icon")));
		point.setPath(c.getString(c.getColumnIndex("path")));
		return point;
	}

	public List<MapsPoints> getPointsByIdExternoMaps(int id_externo_maps) {
		List<MapsPoints> p = new ArrayList<MapsPoints>();
		// The int id is appended to the SQL directly, so no bind arguments are passed.
		Cursor c = instance.db.rawQuery("select * from "+getTableName()+" where id_externo_maps = "+id_externo_maps, null);
		if(c.getCount() > 0){
			c.moveToFirst();
			p.add(fillObject(c));
			// From the first row, the loop reads on until the last row; an empty result gives an
			// empty list.
			while (!c.isLast()) {
				c.moveToNext();
				p.add(fillObject(c));
			}
		}
		c.close();
		return p;
	}
	
	public List<MapsPoints> getPointsByPath(String path) {
		List<MapsPoints> p = new ArrayList<MapsPoints>();
		Cursor c = instance.db.rawQuery("select * from "+getTableName()+" where path = ?",
				new String[] {String.valueOf(path)});
		if(c.getCount() > 0){
			c.moveToFirst();
			p.add(fillObject(c));
			while (!c.isLast()) {
				c.moveToNext();
				p.add(fillObject(c));
			}
		}
		c.close();
		return p;
	}
	
	public MapsPoints getMapsPointsById(int id) {
		MapsPoints p = null;
		Cursor c = instance.db.rawQuery("select * from "+getTableName()+" where id = "+id, null);
		// Any match count above zero returns the first row; no match returns null.
		if(c.getCount() > 0){
			c.moveToFirst();
			p = fillObject(c);
			c.close();
		} else {
			c.close();
		}
		return p;
	}
	
	public String getEscapedContent(String title, String path){
		String escapedContent = "";
		// Only the escapedContent column is selected. When several points share a title and path,
		// the first row wins.
		Cursor c = instance.db.rawQuery("select escapedContent from "+getTableName()+" where path = ? and " +
																"title = ?", new String[] {String.valueOf(path), String.valueOf(title)});
		if(c.getCount() > 0){
			c.moveToFirst();
			escapedContent = c.getString(c.getColumnIndex("escapedContent"));
		}
		c.close();
		return escapedContent;
	}
	
	public MapsPoints getMapsPoints(String title, String path){
		// An empty MapsPoints is returned when no row matches both path and title.
		MapsPoints point = new MapsPoints();
		Cursor c = instance.db.rawQuery("select * from "+getTableName()+" where path = ? and " +
																"title = ?", new String[] {String.valueOf(path), String.valueOf(title)});
		if(c.getCount() > 0){
			c.moveToFirst();
			point = fillObject(c);
		}
		c.close();
		return point;
	}

	public void deleteByIdExternoMaps(int id) {
		instance.db.execSQL("delete from "+getTableName()+" where id_externo_maps = "+id);
	}
	
	public void deleteByPathProjeto(String path) {
		instance.db.execSQL("delete from "+getTableName()+" where path = ?", new Object[] {path});
	}
	
	public void clearTable() {
		instance.db.execSQL("delete from "+getTableName());
	}

	public void close() {
		instance.db.close();
	}
}

/*
 * User profiles in "profile" are mapped to Profile objects and looked up as the puppet-master
 * profile or by email, id_externo, project or display name. One shared instance holds a db handle
 * opened through DbHelper. getInstance(ctx) must come first, and close() closes that handle until
 * the next getInstance reopens it. Lookups return an empty Profile rather than null when nothing
 * matches, except getProfile, whose outcomes depend on what the table holds.
 */
package br.com.pelratix.bim.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.pelratix.bim.model.Profile;

import java.util.ArrayList;
import java.util.List;

public class ProfileDAO extends BaseDAO<Profile>{
	
	private static ProfileDAO instance = null;

	
	public static ProfileDAO getInstance(Context ctx){
		if(instance == null){
			instance = new ProfileDAO();
		}
		
		if(instance.db == null || !instance.db.isOpen()){
			instance.db = new DbHelper(ctx).getWritableDatabase();
		}
		
		return instance;
	}
	
	@Override
	protected String getTableName() {
		return "profile";
	}

	@Override
	protected ContentValues getContentValues(Profile profile) {
		ContentValues cv = new ContentValues();		
		
		// A zero id counts as unset and is left out of the values.
		if(profile.getId() != 0)
			cv.put("id", profile.getId());
		
		cv.put("id_externo", profile.getId_externo());
		cv.put("username", profile.getUsername());
		cv.put("email", profile.getEmail());
		cv.put("avatarLink", profile.getAvatarLink());
		cv.put("displayName", profile.getDisplayName());
		cv.put("preferredLanguage", profile.getPreferredLanguage());		
		cv.put("id_projeto", profile.getId_projeto());
		// fillObject reads this back as an integer greater than zero, so stored 1 gives true.
		cv.put("puppetMaster", profile.isPuppetMaster());
		
	    return cv;
	}

	@Override
	protected Profile fillObject(Cursor c) {
		Profile p = new Profile();
		
		p.setId(c.getLong(c.getColumnIndex("id")));
		p.setId_externo(c.getInt(c.getColumnIndex("id_externo")));
		p.setUsername(c.getString(c.getColumnIndex("username")));
		p.setEmail(c.getString(c.getColumnIndex("email")));
		p.setAvatarLink(c.getString(c.getColumnIndex("avatarLink")));
		p.setDisplayName(c.getString(c.getColumnIndex("displayName")));
		p.setPreferredLanguage(c.getString(c.getColumnIndex("preferredLanguage")));
		p.setId_projeto(c.getInt(c.getColumnIndex("id_projeto")));
		p.setPuppetMaster(c.getInt(c.getColumnIndex("puppetMaster")) > 0);
		
		return p;
	}
	
	// Returns the puppet master profile, null if other profiles exist but none is the master,
	// or an empty profile if the table is empty.
	public Profile getProfile() {
		Profile p = null;
		// With more than one master row, the first one returned is used.
		Cursor c = instance.db.rawQuery("select * from "+getTableName()+" where puppetMaster = 1", null);
		if(c.getCount() > 0){
			c.moveToFirst();
			p = fillObject(c);
		}
		else{
			// The first cursor is closed before the second query reuses the variable, so only one
			// cursor is open at a time.
			c.close();
			c = instance.db.rawQuery("select * from "+getTableName(), null);
			if(c.getCount() > 0){
				// p is still null here, so a table holding only non-master profiles yields null.
				c.close();
				return p;
			}
			else p = new Profile();
		}
		c.close();
		return p;
	}
	
	public Profile getProfileByEmail(String email){
		Profile p = new Profile();
		String sql = "select * from "+getTableName()+" where email=?";
		Cursor c = instance.db.rawQuery(sql, new String[] {String.valueOf(email)});
		// Exactly one match is required; no match or a duplicate email both give the empty
		// Profile.
		if(c.getCount() == 1){
			c.moveToFirst();
			p = fillObject(c);
		}
		c.close();
		return p;
	}


	public Profile getProfileByIdExterno(int id_externo){
		Profile p = new Profile();
		String sql = "select * from "+getTableName()+" where id_externo="+id_externo;
		Cursor c = instance.db.rawQuery(sql, null);
		// Same single-match rule as the email lookup: two rows with this id_externo give an empty
		// Profile.
		if(c.getCount() == 1){
			c.moveToFirst();
			p = fillObject(c);
		}
		c.close();
		return p;
	}

	public List<Profile> getProfileByIdProjeto(int id_projeto){
		List<Profile> p = new ArrayList<Profile>();
		// Rows are sorted by displayName ascending, and the int project id is appended directly.
		String sql = "select * from "+getTableName()+" where id_projeto="+id_projeto+" order by displayName asc";
		Cursor c = instance.db.rawQuery(sql, null);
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
	
	public Profile getProfileByDisplayName(String displayName){
		Profile p = new Profile();
		String sql = "select * from "+getTableName()+" where displayName=?";
		Cursor c = instance.db.rawQuery(sql, new String[] {String.valueOf(displayName)});
		// Unlike the email lookup, several matches still return the first row.
		if(c.getCount() > 0){
			c.moveToFirst();
			p = fillObject(c);
		}
		c.close();
		return p;
	}
	
	public void clearTable() {
		instance.db.execSQL("delete from "+getTableName());
	}
	
	public void close() {
		instance.db.close();
	}
}

/*
 * Stores user profiles in the profile table, with the Preferences object kept in one column as
 * Jackson JSON and a puppetMaster flag that getProfile searches for. getInstance returns one
 * shared instance and fetches a new database handle after close() has closed it, so close followed
 * by getInstance works. Lookups build each NewProfile through fillObject; the lookups by email,
 * external id and display name return a blank NewProfile when nothing matches, while getProfile
 * can return null.
 */
package br.com.pelratix.bim.API.profile;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.pelratix.bim.API.DbFactory;
import br.com.pelratix.bim.API.ObjectMapperFactory;
import br.com.pelratix.bim.API.common.Preferences;
import br.com.pelratix.bim.DAO.BaseDAO;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NewProfileDAO extends BaseDAO<NewProfile> {

    private static NewProfileDAO instance;

    private final ObjectMapper objectMapper = ObjectMapperFactory.getInstance();

    /**
     * Creates the instance once and replaces its handle from DbFactory whenever it is null or
     * closed.
     */
    public static NewProfileDAO getInstance() {
        if(instance == null){
            instance = new NewProfileDAO();
        }

        if(instance.db==null || instance.db.isOpen()==false) {
            instance.db = DbFactory.getInstance();
        }

        return instance;
    }

    @Override
    protected String getTableName() {
        return "profile";
    }

    @Override
    protected ContentValues getContentValues(NewProfile profile) {
        ContentValues cv = new ContentValues();
        // A zero id means the profile has no stored id yet, so the column is omitted.
        if(profile.getId()!=0L) {
            cv.put("id", profile.getId());
        }
        cv.put("id_externo", profile.getId_externo());
        cv.put("username", profile.getUsername());
        cv.put("email", profile.getEmail());
        cv.put("avatarLink", profile.getAvatarLink());
        cv.put("displayName", profile.getDisplayName());
        cv.put("preferredLanguage", profile.getPreferredLanguage());

        // Preferences are written as JSON only when present; a serialization error is printed and
        // the column is left out.
        if (profile.getPreferences() != null && !profile.getPreferences().toString().equals("")) {
            try {
                cv.put("preferences", objectMapper.writeValueAsString(profile.getPreferences()));
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }

        cv.put("id_projeto", profile.getId_projeto());
        // The flag is read back as an integer in fillObject, where any positive value means true.
        cv.put("puppetMaster", profile.isPuppetMaster());
        return cv;
    }

    @Override
    protected NewProfile fillObject(Cursor c) {
        NewProfile p = new NewProfile();
        p.setId(c.getLong(c.getColumnIndex("id")));
        p.setId_externo(c.getInt(c.getColumnIndex("id_externo")));
        p.setUsername(c.getString(c.getColumnIndex("username")));
        p.setEmail(c.getString(c.getColumnIndex("email")));
        p.setAvatarLink(c.getString(c.getColumnIndex("avatarLink")));
        p.setDisplayName(c.getString(c.getColumnIndex("displayName")));
        p.setPreferredLanguage(c.getString(c.getColumnIndex("preferredLanguage")));
        if(c.getString(c.getColumnIndex("preferences"))!=null && !c.getString(c.getColumnIndex("preferences")).equals("")) {
            String jacksonAux = c.getString(c.getColumnIndex("preferences"));
            // The TypeReference tells Jackson to build a Preferences object; unreadable JSON
            // leaves preferences unset instead of failing the read.
            TypeReference<Preferences> typeReference = new TypeReference<Preferences>() {
            };
            try {
                Preferences preferences = objectMapper.readValue(jacksonAux, typeReference);
                p.setPreferences(preferences);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        p.setId_projeto(c.getInt(c.getColumnIndex("id_projeto")));
        p.setPuppetMaster(c.getInt(c.getColumnIndex("puppetMaster")) > 0);

        return p;
    }

    /**
     * Picks the first row with puppetMaster = 1. Without one it checks the whole table: if other
     * profiles exist it returns null, and if the table is empty it returns a new blank NewProfile.
     */
    public NewProfile getProfile(){
        NewProfile p = null;
        Cursor c = instance.db.rawQuery("select * from " + getTableName()+ " where puppetMaster = 1", null);
        if(c.getCount()>0){
            c.moveToFirst();
            p = fillObject(c);
        } else {
            // The first cursor is closed before it is replaced by the full-table query, and the
            // early return closes that second cursor itself.
            c.close();
            c = instance.db.rawQuery("select * from " + getTableName(), null);
            if (c.getCount() > 0) {
                c.close();
                return p;
            } else {
                p = new NewProfile();
            }
        }
        c.close();

        return p;
    }

    public NewProfile getProfileByEmail(String email){
        NewProfile p = new NewProfile();
        String sql = "select * from " + getTableName() + " where email = ?";
        // String.valueOf turns a null email into the text "null" before binding; any count other
        // than one returns the blank profile made above.
        Cursor c = instance.db.rawQuery(sql, new String[]{String.valueOf(email)});
        if(c.getCount()==1){
            c.moveToFirst();
            p = fillObject(c);
        }
        c.close();
        return p;
    }

    public NewProfile getProfileByIdExterno(int id_externo){
        NewProfile p = new NewProfile();
        // Any result count other than one leaves the blank profile in place.
        String sql = "select * from " + getTableName() + " where id_externo=" + id_externo;
        Cursor c = instance.db.rawQuery(sql, null);
        if(c.getCount()==1){
            c.moveToFirst();
            p = fillObject(c);
        }
        c.close();
        return p;
    }

    public List<NewProfile> getProfileByIdProjeto(int id_projeto){
        List<NewProfile> p = new ArrayList<NewProfile>();
        // Results come sorted by displayName ascending; no match gives an empty list.
        String sql = "select * from " + getTableName() + " where id_projeto=" + id_projeto + " order by displayName asc";
        Cursor c = instance.db.rawQuery(sql, null);
        if(c.getCount()>0){
            c.moveToFirst();
            p.add(fillObject(c));
            while(!c.isLast()){
                c.moveToNext();
                p.add(fillObject(c));
            }
        }
        c.close();
        return p;
    }

    public NewProfile getProfileByDisplayName(String displayName){
        NewProfile p = new NewProfile();
        String sql = "select * from " + getTableName() + " where displayName = ?";
        Cursor c = instance.db.rawQuery(sql, new String[]{String.valueOf(displayName)});
        // With several matching rows only the first is used.
        if(c.getCount()>0){
            c.moveToFirst();
            p = fillObject(c);
        }
        c.close();
        return p;
    }

    public void clearTable() {
        instance.db.execSQL("delete from " + getTableName());
    }

    /**
     * Closes the shared handle; the next getInstance call sees it closed and fetches a new one
     * from DbFactory.
     */
    public void close(){
        instance.db.close();
    }
}

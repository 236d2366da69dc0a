/*
 * Persists NewProjeto objects in the "projeto" SQLite table through BaseDAO. getContentValues maps
 * fields to columns and fillObject maps them back. The child tree, the favorites and the user role
 * are stored as JSON text through one shared Jackson mapper. Booleans go in through ContentValues
 * and are read back as integers above 0. getInstance hands out one shared instance and replaces
 * its database handle when that handle is null or closed. The query methods read through that
 * instance's db, so callers get the DAO from getInstance before querying.
 */
package br.com.pelratix.bim.API.projeto;

import android.content.ContentValues;
import android.database.Cursor;

import br.com.pelratix.bim.API.DbFactory;
import br.com.pelratix.bim.API.ObjectMapperFactory;
import br.com.pelratix.bim.DAO.BaseDAO;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NewProjetoDAO extends BaseDAO<NewProjeto>{
   /**
    * The same mapper writes and reads the JSON columns, so the stored text and the parsing agree.
    */
   private final ObjectMapper objectMapper = ObjectMapperFactory.getInstance();
    private static NewProjetoDAO instance;

    /**
     * Each call also checks the connection and fetches a new one from DbFactory if it is missing
     * or closed, so a closed handle is replaced on the next getInstance.
     */
    public static NewProjetoDAO getInstance() {
        if (instance == null)
            instance = new NewProjetoDAO();
        if (instance.db == null || !instance.db.isOpen())
            instance.db = DbFactory.getInstance();

        return instance;
    }

    @Override
    protected String getTableName() {
        return "projeto";
    }

    @Override
    protected ContentValues getContentValues(NewProjeto newProjeto) {
        ContentValues cv = new ContentValues();

        // An id of 0 leaves the id column out of the values. Any other id is written with the row.
        if (newProjeto.getId() != 0)
            cv.put("id", newProjeto.getId());
        cv.put("id_externo", newProjeto.getId_externo());
        cv.put("projectIcon", newProjeto.getProjectIcon());
        cv.put("lastActivity", newProjeto.getLastActivity());
        cv.put("availableOnMobile", newProjeto.isAvailableOnMobile());
        cv.put("displayName", newProjeto.getDisplayName());
        cv.put("name", newProjeto.getName());

        if (String.valueOf(newProjeto.getChildList()) != null && !String.valueOf(newProjeto.getChildList()).equals("")) {
            try {
                // The child tree is written as a JSON array. If serialization fails, the error is
                // printed and estrutura is left out of the values.
                cv.put("estrutura", objectMapper.writeValueAsString(newProjeto.getChildList()));
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }

        cv.put("sync", newProjeto.isSync());

        if (String.valueOf(newProjeto.getFavoritoList()) != null && !String.valueOf(newProjeto.getFavoritoList()).equals("")) {
            try {
                // Favorites are stored the same way in the favoritos column.
                cv.put("favoritos", objectMapper.writeValueAsString(newProjeto.getFavoritoList()));
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }

        if (String.valueOf(newProjeto.getUserRole()) != null) {
            try {
                // The user role is stored as a JSON object. Any exception is printed and leaves
                // userRole out of the values.
                cv.put("userRole", objectMapper.writeValueAsString(newProjeto.getUserRole()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        cv.put("dateSync", newProjeto.getDateSync());
        cv.put("eTag", newProjeto.geteTag());
        cv.put("permission", newProjeto.getPermission());
        cv.put("onlyCockpit", newProjeto.isOnlyCockpit());
        cv.put("withoutCockpit", newProjeto.isWithoutCockpit());
        cv.put("expired", newProjeto.isExpired());

        return cv;
    }

    @Override
    protected NewProjeto fillObject(Cursor c) {
        NewProjeto projeto = new NewProjeto();

        // Columns are looked up by name, so the table must have every column read here.
        // getColumnIndex returns -1 for a missing column.
        projeto.setId(c.getLong(c.getColumnIndex("id")));
        projeto.setId_externo(c.getInt(c.getColumnIndex("id_externo")));
        projeto.setProjectIcon(c.getString(c.getColumnIndex("projectIcon")));
        projeto.setLastActivity(c.getLong(c.getColumnIndex("lastActivity")));
        // Booleans come back as integers, and any value above 0 counts as true.
        projeto.setAvailableOnMobile(c.getInt(c.getColumnIndex("availableOnMobile")) > 0);
        projeto.setDisplayName(c.getString(c.getColumnIndex("displayName")));
        projeto.setName(c.getString(c.getColumnIndex("name")));

        // Only non-empty estrutura text is parsed. The TypeReference keeps the List<Child> element
        // type, so Jackson builds Child objects rather than maps. On a parse error, childList
        // stays null.
        if (c.getString(c.getColumnIndex("estrutura")) != null && !c.getString(c.getColumnIndex("estrutura")).equals("")) {
            String jacksonAux = c.getString(c.getColumnIndex("estrutura"));
            TypeReference<List<Child>> typeReference = new TypeReference<List<Child>>(){};
            try {
                List<Child> childList = objectMapper.readValue(jacksonAux, typeReference);
                projeto.setChildList(childList);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        projeto.setSync(c.getInt(c.getColumnIndex("sync"))> 0);

        // A null or empty favoritos column leaves favoritoList null. In that case
        // getFavoritePathList prints the exception and returns an empty list.
        if (c.getString(c.getColumnIndex("favoritos")) != null && !c.getString(c.getColumnIndex("favoritos")).equals("")) {
            String jacksonAux = c.getString(c.getColumnIndex("favoritos"));
            TypeReference<List<Favorito>> typeReference = new TypeReference<List<Favorito>>(){};
            try {
                List<Favorito> favoritoList = objectMapper.readValue(jacksonAux, typeReference);
                projeto.setFavoritoList(favoritoList);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Unlike the lists, the user role is parsed whenever the column is non-null. Any exception
        // during parsing leaves userRole null.
        if (c.getString(c.getColumnIndex("userRole")) != null) {
            String jacksonAux = c.getString(c.getColumnIndex("userRole"));
            TypeReference<UserRole> userRoleTypeReference = new TypeReference<UserRole>(){};
            try {
                UserRole userRole = objectMapper.readValue(jacksonAux, userRoleTypeReference);
                projeto.setUserRole(userRole);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        projeto.setDateSync(c.getString(c.getColumnIndex("dateSync")));

        projeto.seteTag(c.getString(c.getColumnIndex("eTag")));

        projeto.setPermission(c.getInt(c.getColumnIndex("permission")));

        projeto.setOnlyCockpit(c.getInt(c.getColumnIndex("onlyCockpit")) > 0);

        projeto.setWithoutCockpit(c.getInt(c.getColumnIndex("withoutCockpit")) > 0);

        projeto.setExpired(c.getInt(c.getColumnIndex("expired")) > 0);

        return projeto;
    }

    /**
     * The getCount check must come first because the loop calls moveToFirst and then moveToNext
     * until isLast. An empty table yields an empty list. No order is requested, so rows come in
     * whatever order the database returns them.
     */
    public List<NewProjeto> getProjetos(){
        List<NewProjeto> p = new ArrayList<>();
        String sql = "select * from "+getTableName();
        Cursor c = instance.db.rawQuery(sql, null);
        if (c.getCount() > 0){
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

    /**
     * Same cursor walk as getProjetos, but ordered by lastActivity with the most recent first.
     */
    public List<NewProjeto> getProjetosDesc(){
        List<NewProjeto> p = new ArrayList<>();
        String sql = "select * from "+getTableName()+" order by lastActivity desc";
        Cursor c = instance.db.rawQuery(sql, null);
        if (c.getCount() > 0){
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

    /**
     * Matches on id_externo, the external id, not on the local row id. Returns null unless exactly
     * one row matches, so two rows with the same id give null just as no row does. The cursor is
     * closed on both branches.
     */
    public NewProjeto getProjetoById(int id){
        String sql = "select * from projeto where id_externo = ?";
        Cursor c = instance.db.rawQuery(sql, new String[]{id+""});
        NewProjeto projeto = null;
        if (c.getCount() == 1) {
            c.moveToFirst();
            projeto = fillObject(c);
            c.close();
        } else {
            c.close();
        }

        return projeto;
    }

    /**
     * Same single-match rule as getProjetoById, but keyed on name, with the value passed as a
     * bound argument.
     */
    public NewProjeto getProjetoByName(String name){
        String sql = "select * from projeto where name = ?";
        Cursor c = instance.db.rawQuery(sql, new String[]{name+""});
        NewProjeto projeto = null;
        if (c.getCount() == 1) {
            c.moveToFirst();
            projeto = fillObject(c);
            c.close();
        } else {
            c.close();
        }

        return projeto;
    }

    /**
     * Substring match on displayName. For example, search "abc" becomes the bound LIKE pattern
     * %abc%. SQLite LIKE ignores case for ASCII letters by default, and any % or _ inside search
     * acts as a wildcard.
     */
    public List<NewProjeto> getNewProjetoSearch(String search){
        List<NewProjeto> p = new ArrayList<>();
        String sql = "select * from "+getTableName()+" where displayName like ?";
        Cursor c = instance.db.rawQuery(sql, new String[]{"%"+search+"%"});
        if (c.getCount() > 0){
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

    /**
     * Deletes every row but keeps the table itself.
     */
    public  void clearTable(){
        instance.db.execSQL("delete from "+getTableName());
    }

}

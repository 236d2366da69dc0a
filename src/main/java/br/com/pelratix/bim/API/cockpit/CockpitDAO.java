/*
 * Maps Cockpit objects to and from rows of the cockpit table through a single shared DAO.
 * getInstance creates that DAO once and reattaches a database from DbFactory whenever the held one
 * is missing or closed. The query methods read the static instance's handle, so getInstance must
 * run before them. getContentValues and fillObject are each other's inverse, turning booleans into
 * 0/1 integers and the panel list into JSON text.
 */
package br.com.pelratix.bim.API.cockpit;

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

public class CockpitDAO extends BaseDAO<Cockpit> {

    // INSTANCES
    private final ObjectMapper objectMapper = ObjectMapperFactory.getInstance();
    private static CockpitDAO instance = null;

    public static CockpitDAO getInstance(){

        if (instance == null){
            instance = new CockpitDAO();
        }

        // Checked on every call, not just the first, so a database closed elsewhere is replaced
        // before the next query.
        if(instance.db == null || !instance.db.isOpen()){
            instance.db = DbFactory.getInstance();
        }

        return instance;
    }

    @Override
    protected String getTableName() {
        return "cockpit";
    }

    @Override
    protected ContentValues getContentValues(Cockpit cockpit){

        ContentValues cv = new ContentValues();

        // With id 0 the column is left out of the values, so no row key of 0 is written; any other
        // id is written as given.
        if(cockpit.getId() != 0){
            cv.put("id", cockpit.getId());
        }

        cv.put("generateCoverPage",      cockpit.isGenerateCoverPage());
        cv.put("id_externo",             cockpit.getId_externo());
        cv.put("icon",                   cockpit.getIcon());
        cv.put("enabled",                cockpit.isEnabled());
        cv.put("ownerName",              cockpit.getOwnerName());
        cv.put("name",                   cockpit.getName());
        cv.put("generateIndexPage",      cockpit.isGenerateIndexPage());
        cv.put("itemIdx",                cockpit.getItemIdx());
        cv.put("id_projeto",             cockpit.getId_projeto());
        // The panel list is written as its JSON text; if Jackson fails to serialise it, the stack
        // trace is printed and the row is saved without a panels value.
        if (!(String.valueOf(cockpit.getCockpitPanels()) == null || String.valueOf(cockpit.getCockpitPanels()).equals(""))) {
            try {
                cv.put("panels", objectMapper.writeValueAsString(cockpit.getCockpitPanels()));
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }
        cv.put("permissionUser", cockpit.isPermissionUser());

        return cv;
    }


    @Override
    protected Cockpit fillObject(Cursor c) {

        Cockpit cockpit = new Cockpit();

        cockpit.setId(c.getLong(c.getColumnIndex("id")));
        // Booleans come back as integers, so any stored value above 0 reads as true; a cockpit
        // written with enabled false stores 0 and reads back false.
        cockpit.setGenerateCoverPage(c.getInt(c.getColumnIndex("generateCoverPage")) > 0);
        cockpit.setId_externo(c.getInt(c.getColumnIndex("id_externo")));
        cockpit.setIcon(c.getString(c.getColumnIndex("icon")));
        cockpit.setEnabled(c.getInt(c.getColumnIndex("enabled")) > 0);
        cockpit.setOwnerName(c.getString(c.getColumnIndex("ownerName")));
        cockpit.setName(c.getString(c.getColumnIndex("name")));
        cockpit.setGenerateIndexPage(c.getInt(c.getColumnIndex("generateIndexPage")) > 0);
        cockpit.setItemIdx(c.getInt(c.getColumnIndex("itemIdx")));
        cockpit.setId_projeto(c.getInt(c.getColumnIndex("id_projeto")));

        // A null or empty panels column skips parsing and keeps the empty list Cockpit starts
        // with; a parse error does the same after printing the trace.
        if(!(c.getString(c.getColumnIndex("panels")) == null || c.getString(c.getColumnIndex("panels")).equals(""))){
            String jacksonAux = c.getString(c.getColumnIndex("panels"));
            TypeReference<List<CockpitPanel>> typeReference = new TypeReference<List<CockpitPanel>>() {};
            try {
                List<CockpitPanel> cockpitPanelList = objectMapper.readValue(jacksonAux, typeReference);
                cockpit.setCockpitPanels(cockpitPanelList);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        cockpit.setPermissionUser(c.getInt(c.getColumnIndex("permissionUser")) > 0);

        return cockpit;
    }

    // CUSTOM METHODS

    public List<Cockpit> getCockpitsByIdProjeto(int id_projeto){
        List<Cockpit> cockpits = new ArrayList<Cockpit>();

        // Only rows stored with permissionUser true are returned; for id_projeto 7 the query reads
        // "... where id_projeto = 7 and permissionUser = 1".
        String sql = "select * from " + getTableName() + " where id_projeto = " + id_projeto + " and permissionUser = 1";
        Cursor c = instance.db.rawQuery(sql, null);
        // The cursor is walked from the first row until isLast, so each matching row is filled
        // exactly once; with no rows the list stays empty.
        if(c.getCount() > 0){
            c.moveToFirst();
            cockpits.add(fillObject(c));
            while(!c.isLast()){
                c.moveToNext();
                cockpits.add(fillObject(c));
            }
        }
        c.close();

        return cockpits;
    }

    public Cockpit getCockpitsByIdExterno(int id_externo){
        Cockpit cockpit = null;

        String sql = "select * from cockpit where id_externo = " + id_externo;
        Cursor c = instance.db.rawQuery(sql, null);

        // Zero rows and more than one row both give null, so duplicate id_externo values make the
        // cockpit unreachable here.
        if(c.getCount() == 1){
            c.moveToFirst();
            cockpit = fillObject(c);
        }
        c.close();

        return cockpit;
    }

    public void clearTable(){
        instance.db.execSQL("delete from " + getTableName());
    }

    public void clearTableByIdProjeto(int id){
        instance.db.execSQL("delete from " + getTableName() + " where id_projeto = " + id);
    }
}

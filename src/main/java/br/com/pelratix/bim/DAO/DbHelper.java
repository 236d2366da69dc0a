/*
 * Defines and builds the app's local SQLite schema in the file bimachine.db at schema version 49.
 * SQLiteOpenHelper drives the calls: when the file has no schema it calls onCreate, which runs
 * createDB to issue one CREATE TABLE from each private getSql builder. When the stored version is
 * lower than 49 it calls onUpgrade, which drops every table, rebuilds them through the same
 * createDB and records an 'update' row in settings. onOpen runs on each open and turns on foreign
 * key enforcement for writable connections. GroupDAO and the Context overload of
 * KpiDAO.getInstance get their database from getWritableDatabase on a new instance of this helper.
 */
package br.com.pelratix.bim.DAO;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

    private Context context;

    /**
     * Passes null as the CursorFactory, so default cursors are used. The 49 is the version
     * SQLiteOpenHelper compares with the one stored in the file to choose between onCreate and
     * onUpgrade. Raising it makes every existing install run onUpgrade, which empties its local
     * tables.
     */
    public DbHelper(Context ctx) {
        super(ctx, "bimachine.db", null, 49);
        context = ctx;
    }

    @Override
    public void onOpen(SQLiteDatabase db){
        super.onOpen(db);
        if (!db.isReadOnly()) {
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    /**
     * SQLiteOpenHelper calls this only when the database has no schema yet, and it runs inside a
     * transaction that the helper manages. If one statement in createDB fails, no partial schema
     * is kept.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createDB(db);
    }

    /**
     * onCreate and onUpgrade both use this, so a fresh install and an upgraded one end with the
     * same 23 tables. None of the statements declares a REFERENCES clause, so creation order
     * carries no dependency. No CREATE TABLE uses IF NOT EXISTS, so running this while any of the
     * tables still exists throws; that is why onUpgrade drops them first.
     */
    private void createDB(SQLiteDatabase db) {
        db.execSQL(getSqlSettings());
        db.execSQL(getSqlProjeto());
        db.execSQL(getSqlProfile());
        db.execSQL(getSqlAnalysis());
        db.execSQL(getSqlDashBoard());
        db.execSQL(getSqlSincronizacao());
        db.execSQL(getSqlKpi());
        db.execSQL(getSqlNotificacao());
        db.execSQL(getSqlMaps());
        db.execSQL(getSqlMapsPoints());
        db.execSQL(getSqlMapsFilters());
        db.execSQL(getSqlMapsQueryParams());
        db.execSQL(getSqlRemoveAuth());
        db.execSQL(getSqlMapsPointsFilters());
        db.execSQL(getSqlDashFilters());
        db.execSQL(getSqlDashFiltersMembers());
        db.execSQL(getSqlComments());
        db.execSQL(getSqlGroups());
        db.execSQL(getSqlSnapshot());
        db.execSQL(getSqlSnapshotGenerated());
        db.execSQL(getSqlOrigins());
        db.execSQL(getSqlOriginsLogs());
        db.execSQL(getSqlCockpit());
    }

    /**
     * oldVersion and newVersion are ignored. A jump from 48 to 49 takes the same path as one from
     * 1 to 49: every table is dropped and recreated empty, so locally stored rows are not carried
     * over.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS keeps a drop from failing when an older schema never had that table.
        db.execSQL("DROP TABLE IF EXISTS settings");
        db.execSQL("DROP TABLE IF EXISTS projeto");
        db.execSQL("DROP TABLE IF EXISTS profile");
        db.execSQL("DROP TABLE IF EXISTS analysis");
        db.execSQL("DROP TABLE IF EXISTS kpi");
        db.execSQL("DROP TABLE IF EXISTS dashboard");
        db.execSQL("DROP TABLE IF EXISTS sincronizacao");
        db.execSQL("DROP TABLE IF EXISTS notificacao");
        db.execSQL("DROP TABLE IF EXISTS maps");
        db.execSQL("DROP TABLE IF EXISTS mapspoints");
        db.execSQL("DROP TABLE IF EXISTS mapsfilters");
        db.execSQL("DROP TABLE IF EXISTS mapsqueryparams");
        db.execSQL("DROP TABLE IF EXISTS removeauth");
        db.execSQL("DROP TABLE IF EXISTS mapspointsfilters");
        db.execSQL("DROP TABLE IF EXISTS dashFilters");
        db.execSQL("DROP TABLE IF EXISTS dashFiltersMember");
        db.execSQL("DROP TABLE IF EXISTS dashFiltersMember");
        db.execSQL("DROP TABLE IF EXISTS comments");
        db.execSQL("DROP TABLE IF EXISTS groups");
        db.execSQL("DROP TABLE IF EXISTS snapshot");
        db.execSQL("DROP TABLE IF EXISTS snapshotgenerated");
        db.execSQL("DROP TABLE IF EXISTS origins");
        db.execSQL("DROP TABLE IF EXISTS originslogs");
        db.execSQL("DROP TABLE IF EXISTS cockpit");

        // Recreates the tables before the insert below, which needs the settings table to exist
        // again.
        createDB(db);

        // Only this upgrade path writes this row; first installs go through onCreate, which
        // doesn't. So only a database rebuilt by onUpgrade starts with key 'update'. The integer 1
        // goes into a TEXT column, so SQLite's type affinity stores it as the text '1'.
        db.execSQL("INSERT INTO settings(key, value) VALUES ('update', 1)");
    }

    /**
     * Nothing makes key unique, so inserting the same key twice keeps both rows.
     */
    private String getSqlSettings() {
        return "CREATE TABLE settings ( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "key TEXT, value TEXT " +
                ");";
    }

    /**
     * Columns declared boolean or BOOLEAN get NUMERIC affinity in SQLite. Java booleans written
     * through ContentValues are stored as 1 and 0 and compare that way in SQL, as in the favorite
     * = 1 filter used on kpi.
     */
    private String getSqlProjeto() {
        return "CREATE TABLE projeto (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id_externo INTEGER, " +
                "projectIcon TEXT, " +
                "lastActivity TEXT, " +
                "availableOnMobile boolean, " +
                "displayName TEXT, " +
                "name TEXT, " +
                "estrutura TEXT, " +
                "sync boolean, " +
                "favoritos TEXT, " +
                "dateSync TEXT, " +
                "eTag TEXT, " +
                "userRole TEXT, " +
                "permission INTEGER, " +
                "onlyCockpit BOOLEAN, " +
                "withoutCockpit BOOLEAN, " +
                "expired boolean)";
    }

    private String getSqlProfile() {
        return "CREATE TABLE profile (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id_externo INTEGER, " +
                "id_projeto INTEGER, " +
                "username TEXT, " +
                "email TEXT, " +
                "avatarLink TEXT, " +
                "displayName TEXT, " +
                "preferredLanguage TEXT, " +
                "preferences TEXT, " +
                "puppetMaster boolean)";
    }

    /**
     * creationTime, dataSync and lastDataUpdate are TEXT here, so comparing or ordering them in
     * SQL follows string order rather than numeric order.
     */
    private String getSqlAnalysis() {
        return "CREATE TABLE analysis (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "title TEXT, " +
                "icon TEXT, " +
                "description TEXT, " +
                "creationTime TEXT, " +
                "periodicity TEXT, " +
                "showTable boolean, " +
                "showChart boolean, " +
                "cubeName TEXT, " +
                "commentList TEXT, " +
                "path TEXT, " +
                "id_projeto INTEGER, " +
                "dataSync TEXT, " +
                "dynamic boolean, " +
                "lastDataUpdate TEXT, " +
                "favorite boolean, " +
                "availableOnMobile boolean)";
    }

    /**
     * KpiDAO reads and writes this table by column name. Renaming a column here needs the same
     * change there, plus a version bump so that onUpgrade rebuilds existing databases.
     */
    private String getSqlKpi() {
        return "CREATE TABLE kpi (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "title TEXT, " +
                "icon TEXT, " +
                "description TEXT, " +
                "creationTime TEXT, " +
                "cubeName TEXT, " +
                "periodicity TEXT, " +
                "path TEXT, " +
                "id_projeto INTEGER, " +
                "dataSync TEXT, " +
                "kpirequest TEXT, " +
                "lastDataUpdate TEXT, " +
                "dynamic boolean, " +
                "favorite boolean, " +
                "availableOnMobile boolean, " +
                "name TEXT)";
    }

    private String getSqlDashBoard() {
        return "CREATE TABLE dashboard (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "title TEXT, " +
                "icon TEXT, " +
                "description TEXT, " +
                "path TEXT, " +
                "id_projeto INTEGER, " +
                "dataSync TEXT, " +
                "lastDataUpdate TEXT, " +
                "dashboardItems TEXT, " +
                "availableOnMobile boolean, " +
                "filter boolean, " +
                "defaultFilters TEXT, " +
                "filters TEXT, " +
                "favorite boolean, " +
                "information TEXT, " +
                "fixedFilters TEXT)";
    }

    private String getSqlSincronizacao() {
        return "CREATE TABLE sincronizacao (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "path TEXT, " +
                "dynamic boolean, " +
                "dataSync TEXT)";
    }

    /**
     * id_externo is UNIQUE, so a plain insert of a second row with the same id_externo fails with
     * a constraint error, while NULL id_externo values may repeat. sentDate and readDate are
     * declared LONG, which gets NUMERIC affinity and holds 64-bit integers.
     */
    private String getSqlNotificacao() {
        return "CREATE TABLE notificacao (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id_externo INTEGER UNIQUE, " +
                "sentDate LONG, " +
                "readDate LONG, " +
                "criticity TEXT, " +
                "type TEXT, " +
                "title TEXT, " +
                "message TEXT, " +
                "params TEXT, " +
                "escapedTitle TEXT, " +
                "escapedMessage TEXT, " +
                "lida BOOLEAN)";
    }

    /**
     * Unlike analysis and kpi, this table declares creationTime, dataSync and lastDataUpdate as
     * LONG rather than TEXT, so these columns sort numerically.
     */
    private String getSqlMaps() {
        return "CREATE TABLE maps (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id_externo INTEGER, " +
                "title TEXT, " +
                "icon TEXT, " +
                "description TEXT, " +
                "creationTime LONG, " +
                "cubeName TEXT, " +
                "path TEXT, " +
                "id_projeto INTEGER, " +
                "dataSync LONG, " +
                "lastDataUpdate LONG, " +
                "positionStart TEXT, " +
                "zoomStart INTEGER, " +
                "favorite boolean, " +
                "availableOnMobile boolean)";
    }

    /**
     * DOUBLE gets REAL affinity, so the coordinates are stored as 8-byte floating point values.
     */
    private String getSqlMapsPoints() {
        return "CREATE TABLE mapspoints (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "coordinate_x DOUBLE, " +
                "coordinate_y DOUBLE, " +
                "title TEXT, " +
                "icon TEXT, " +
                "content TEXT, " +
                "escapedContent TEXT, " +
                " id_externo_maps INTEGER, " +
                "path TEXT)";
    }

    private String getSqlMapsFilters() {
        return "CREATE TABLE mapsfilters (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT, " +
                "key TEXT, " +
                "value TEXT, " +
                "path TEXT)";
    }

    private String getSqlMapsQueryParams() {
        return "CREATE TABLE mapsqueryparams (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "name TEXT, " +
                "caption TEXT, " +
                "description TEXT, " +
                "captionSafe TEXT, " +
                "path TEXT)";
    }

    private String getSqlRemoveAuth() {
        return "CREATE TABLE removeauth (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "urlServer TEXT, " +
                "idExternoUser INTEGER)";
    }

    private String getSqlMapsPointsFilters() {
        return "CREATE TABLE mapspointsfilters (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "urlKeys TEXT, " +
                "idmapspoints INTEGER)";
    }

    private String getSqlDashFilters() {
        return "CREATE TABLE dashFilters (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id_externo INTEGER, " +
                "icon TEXT, " +
                "name TEXT, " +
                "multipleSelection boolean, " +
                "type TEXT, " +
                "filterType TEXT, " +
                "timeFilter boolean, " +
                "band boolean, " +
                "dynamic boolean, " +
                "fixed boolean)";
    }

    private String getSqlDashFiltersMembers() {
        return "CREATE TABLE dashFiltersMember (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "value TEXT, " +
                "label TEXT, " +
                "disable boolean, " +
                "description TEXT, " +
                "currentUserFilters boolean, " +
                "id_externo_filter INTEGER)";
    }

    private String getSqlComments() {
        return "CREATE TABLE comments (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id_externo INTEGER, " +
                "id_profile INTEGER, " +
                "creationTime TEXT, " +
                "path TEXT, " +
                "users TEXT, " +
                "groups TEXT, " +
                "comment TEXT, " +
                "members TEXT)";
    }

    /**
     * GroupDAO looks rows up by id_externo and by id_projeto. Neither column is indexed or unique,
     * so both lookups scan the table, and one id_externo may appear on several rows.
     */
    private String getSqlGroups() {
        return "CREATE TABLE groups (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id_externo INTEGER, " +
                "id_projeto INTEGER, " +
                "name TEXT)";
    }

    private String getSqlSnapshot() {
        return "CREATE TABLE snapshot (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "title TEXT, " +
                "type TEXT, " +
                "dateSnapshotGeneration LONG, " +
                "lastChange LONG, " +
                "lastDataModification LONG, " +
                "path TEXT, " +
                "url TEXT, " +
                "filter TEXT, " +
                "fromDashboard TEXT, " +
                "grafico BOOLEAN, " +
                "card BOOLEAN, "+
                "landscape BOOLEAN" +
                ")";
    }

    private String getSqlSnapshotGenerated() {
        return "CREATE TABLE snapshotgenerated (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id_project INTEGER, " +
                "dateLastSnapshotGeneration LONG)";
    }

    private String getSqlOrigins() {
        return "CREATE TABLE origins (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id_externo INTEGER, " +
                "caption TEXT, " +
                "icon TEXT, " +
                "type TEXT, " +
                "sourceType TEXT, " +
                "snapshot BOOLEAN, " +
                "bigTable BOOLEAN, " +
                "databaseSize TEXT, " +
                "schedulings TEXT, " +
                "id_projeto INTEGER)";
    }

    private String getSqlOriginsLogs() {
        return "CREATE TABLE originslogs (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id_externo INTEGER, " +
                "loadType TEXT, endedWith TEXT, " +
                "endDate LONG, " +
                "date LONG, " +
                "user TEXT, " +
                "id_origins INTEGER, " +
                "log TEXT)";
    }

    private String getSqlCockpit() {
        return "CREATE TABLE cockpit ("+
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "generateCoverPage BOOLEAN," +
                "id_externo INTEGER," +
                "icon TEXT," +
                "enabled BOOLEAN," +
                "ownerName TEXT," +
                "name TEXT," +
                "generateIndexPage BOOLEAN," +
                "itemIdx INTEGER," +
                "id_projeto INTEGER," +
                "panels TEXT," +
                "permissionUser BOOLEAN)";
    }
}

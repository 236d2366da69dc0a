/*
 * Persists comment records in the comments table and looks them up by their external id or by the
 * path of the object they belong to. The shared instance from getInstance opens its database
 * through a DbHelper built from the given Context, but only when the handle is missing or closed.
 * Later calls reuse the open handle whatever Context they pass. Saving goes through BaseDAO with
 * getContentValues, and every read builds objects with fillObject.
 */
package br.com.pelratix.bim.DAO;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import br.com.pelratix.bim.model.CommentObject;

import java.util.ArrayList;
import java.util.List;

public class CommentObjectDAO extends BaseDAO<CommentObject> {

    private static CommentObjectDAO instance;

    public static CommentObjectDAO getInstance(Context ctx){
        if (instance == null){
            instance = new CommentObjectDAO();
        }
        if (instance.db == null
                || instance.db.isOpen() == false){

            // getWritableDatabase opens the database for reading and writing, and this handle
            // stays on the shared instance for every later query and delete.
            instance.db = new DbHelper(ctx).getWritableDatabase();
        }
        return instance;
    }

    @Override
    protected String getTableName() {
        return "comments";
    }

    @Override
    protected ContentValues getContentValues(CommentObject commentObject) {
        ContentValues cv = new ContentValues();
        // An id of 0 is left out, so the database assigns the row id on insert.
        if (commentObject.getId() != 0){
            cv.put("id", commentObject.getId());
        }
        cv.put("id_externo", commentObject.getId_externo());
        cv.put("id_profile", commentObject.getId_profile());
        cv.put("creationTime", commentObject.getCreationTime());
        cv.put("path", commentObject.getPath());
        cv.put("comment", commentObject.getComment());
        cv.put("users", commentObject.getUsers());
        cv.put("groups", commentObject.getGroups());
        cv.put("members", commentObject.getMembers());
        return cv;
    }

    @SuppressLint("Range")
    @Override
    protected CommentObject fillObject(Cursor c) {
        CommentObject commentObject = new CommentObject();
        // The local id column is not read here, so each object is filled from id_externo and the
        // other listed columns.
        commentObject.setId_externo(c.getInt(c.getColumnIndex("id_externo")));
        commentObject.setId_profile(c.getInt(c.getColumnIndex("id_profile")));
        commentObject.setCreationTime(c.getString(c.getColumnIndex("creationTime")));
        commentObject.setPath(c.getString(c.getColumnIndex("path")));
        commentObject.setComment(c.getString(c.getColumnIndex("comment")));
        commentObject.setUsers(c.getString(c.getColumnIndex("users")));
        commentObject.setGroups(c.getString(c.getColumnIndex("groups")));
        commentObject.setMembers(c.getString(c.getColumnIndex("members")));
        return commentObject;
    }

    public CommentObject getCommentObjectById(String id){
        CommentObject commentObject = null;
        String sql = "select * from "+getTableName() + " where id_externo = ?";
        Cursor c = instance.db.rawQuery(sql, new String[] {id});
        // When several rows share this id_externo, the first row is returned. When none match, the
        // result is null.
        if (c.getCount()>0){
            c.moveToFirst();
            commentObject = fillObject(c);
            c.close();
        } else {
            c.close();
        }
        return commentObject;
    }

    public List<CommentObject> getCommentObjectByPath(String path){
        List<CommentObject> p = new ArrayList<CommentObject>();
        // Sorted by id_externo ascending, so the comments for one path come back in the order of
        // their external ids. An unknown path gives an empty list.
        String sql = "select * from "+getTableName() + " where path = ? order by id_externo asc";
        // String.valueOf turns a null path into the text "null", which is then compared literally.
        Cursor c = instance.db.rawQuery(sql, new String[] {String.valueOf(path)});
        if (c.getCount()>0){
            c.moveToFirst();
            p.add(fillObject(c));

            while (!c.isLast()){
                c.moveToNext();
                p.add(fillObject(c));
            }
        }
        c.close();
        return  p;
    }

    public void deleteByIdExterno(int id_externo) {
        // Removes every row carrying this external id.
        instance.db.execSQL("delete from " + getTableName() + " where id_externo = " + id_externo);
    }

    public void deleteByIdPath(String path) {
        // Removes all comments attached to this path in one statement.
        instance.db.execSQL("delete from " + getTableName() + " where path = ?", new Object[] {String.valueOf(path)});
    }

    public void clearTable() {
        // Empties the whole comments table, whatever the path or id.
        instance.db.execSQL("delete from " + getTableName());
    }
}

/*
 * Stores notifications in the local notificacao table and reads them back, as a BaseDAO subclass
 * that supplies the table name and the row mapping. getInstance keeps one instance and gives it a
 * database from DbFactory whenever its connection is missing or closed, so calling close and then
 * getInstance reopens it. getContentValues and fillObject are the two halves of the mapping: plain
 * fields go to columns of the same name, params and criticity pass through the shared ObjectMapper
 * as JSON text, and lida is an integer flag. The query methods run SQL on the table, build objects
 * with fillObject and close each cursor before returning.
 */
package br.com.pelratix.bim.API.notification;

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

public class NewNotificationDAO extends BaseDAO<NewNotification> {
    private static NewNotificationDAO instance;

    /**
     * The query methods read instance.db directly, so they rely on this call having created the
     * instance and reopened the connection.
     */
    public static NewNotificationDAO getInstance() {
        if (instance == null) {
            instance = new NewNotificationDAO();
        }
        if (instance.db == null || !instance.db.isOpen()) {
            instance.db = DbFactory.getInstance();
        }
        return instance;
    }

    /**
     * One mapper serves both directions, so params and criticity are written and read back with
     * the same settings.
     */
    private final ObjectMapper objectMapper = ObjectMapperFactory.getInstance();

    @Override
    protected String getTableName() {
        return "notificacao";
    }

    @Override
    protected ContentValues getContentValues(NewNotification newNotification) {
        ContentValues cv = new ContentValues();

        // A zero id is left out, so a new notification does not write id 0 into its row.
        if (newNotification.getId() != 0) {
            cv.put("id", newNotification.getId());
        }
        cv.put("id_externo", newNotification.getId_externo());
        cv.put("sentDate", newNotification.getSentDate());
        cv.put("readDate", newNotification.getReadDate());
        cv.put("type", newNotification.getType());
        cv.put("title", newNotification.getTitle());
        cv.put("message", newNotification.getMessage());

        // params and criticity are stored as JSON text
        if (String.valueOf(newNotification.getParams()) != null && !String.valueOf(newNotification.getParams()).equals("")) {
            // If serialization fails, the stack trace is printed and the column is left out of the
            // values.
            try {
                cv.put("params", objectMapper.writeValueAsString(newNotification.getParams()));
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }
        if (String.valueOf(newNotification.getCriticity()) != null && !String.valueOf(newNotification.getCriticity()).equals("")) {
            try {
                cv.put("criticity", objectMapper.writeValueAsString(newNotification.getCriticity()));
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        }

        cv.put("escapedTitle", newNotification.getEscapedTitle());
        cv.put("escapedMessage", newNotification.getEscapedMessage());
        // Either source can mark the row read: lida false with readDate 0 stores false, and lida
        // false with readDate 5 stores true.
        cv.put("lida", newNotification.isLida() || newNotification.getReadDate() > 0);

        return cv;
    }

    @Override
    protected NewNotification fillObject(Cursor c) {
        NewNotification newNotification = new NewNotification();
        newNotification.setId(c.getLong(c.getColumnIndex("id")));
        newNotification.setId_externo(c.getString(c.getColumnIndex("id_externo")));
        newNotification.setSentDate(c.getLong(c.getColumnIndex("sentDate")));
        newNotification.setReadDate(c.getLong(c.getColumnIndex("readDate")));
        newNotification.setType(c.getString(c.getColumnIndex("type")));
        newNotification.setTitle(c.getString(c.getColumnIndex("title")));
        newNotification.setMessage(c.getString(c.getColumnIndex("message")));

        // Null or empty JSON text leaves params null; text that fails to parse also leaves it
        // null, after the error is printed.
        if (c.getString(c.getColumnIndex("params")) != null && !c.getString(c.getColumnIndex("params")).equals("")) {
            String jacksonAux = c.getString(c.getColumnIndex("params"));
            TypeReference<Params> typeReference = new TypeReference<Params>() {};
            try {
                Params params = objectMapper.readValue(jacksonAux, typeReference);
                newNotification.setParams(params);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (c.getString(c.getColumnIndex("criticity")) != null && !c.getString(c.getColumnIndex("criticity")).equals("")) {
            String jacksonAux = c.getString(c.getColumnIndex("criticity"));
            TypeReference<Criticity> typeReference = new TypeReference<Criticity>() {};
            try {
                Criticity criticity = objectMapper.readValue(jacksonAux, typeReference);
                // Passing a Criticity takes the first branch of setCriticity, so the decoded
                // object is kept as it is.
                newNotification.setCriticity(criticity);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        newNotification.setEscapedTitle(c.getString(c.getColumnIndex("escapedTitle")));
        newNotification.setEscapedMessage(c.getString(c.getColumnIndex("escapedMessage")));
        // The flag is read back as an integer, and any value above zero means read.
        newNotification.setLida(c.getInt(c.getColumnIndex("lida")) > 0);

        return newNotification;
    }

    public List<NewNotification> getNotificacaoNaoLida(int id_externo_user) {
        List<NewNotification> p = new ArrayList<>();
        // Returns unread rows, highest id_externo first. The table holds only the signed-in user's
        // notifications and has no user column, so id_externo_user is not used.
        String sql = "select * from " + getTableName() + " where lida = 0 order by id_externo desc";

        Cursor c = instance.db.rawQuery(sql, null);

        // An empty cursor skips the loop and gives an empty list; otherwise rows are added from
        // first to last in query order.
        if (c.getCount() > 0) {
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

    public List<NewNotification> getNotificacao() {
        List<NewNotification> p = new ArrayList<>();
        String sql = "select * from " + getTableName() + " order by id_externo desc";

        Cursor c = instance.db.rawQuery(sql, null);

        if (c.getCount() > 0) {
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

    public NewNotification getNotificacaoById(int id) {
        NewNotification notification;
        // The int id is bound as a string and matched against id_externo.
        Cursor c = instance.db.rawQuery("select * from notificacao where id_externo = ?", new String[]{id + ""});

        // A result comes back only when exactly one row matches; no rows, or several rows with the
        // same id_externo, give null.
        if (c.getCount() == 1) {
            c.moveToFirst();
            notification = fillObject(c);
            c.close();
        } else {
            c.close();
            notification = null;
        }
        return notification;
    }

    public int getNotificacaoCount(int id_externo_user) {
        String sql = "select count(id) from notificacao";
        Cursor c = instance.db.rawQuery(sql, null);
        c.moveToFirst();
        // The count arrives in a column named literally count(id) and is read as text, then
        // parsed; an empty table gives 0.
        int i = Integer.parseInt(c.getString(c.getColumnIndex("count(id)")));
        c.close();
        return i;
    }

    public int getNotificacaoCountNaoLida() {
        String sql = "select count(id) from notificacao where lida = 0";
        Cursor c = instance.db.rawQuery(sql, null);
        c.moveToFirst();
        int i = Integer.parseInt(c.getString(c.getColumnIndex("count(id)")));
        c.close();
        return i;
    }

    public void marcarTodasLidas(int id_externo_user) {
        // Marks every row as read in one statement and leaves readDate unchanged.
        String sql = "update " + getTableName() + " set lida = 1";
        instance.db.execSQL(sql);
    }

    public void marcarLida(int id_externo_notificacao) {
        // The number is joined straight into the SQL; matching rows get lida 1 and keep their
        // readDate.
        String sql = "update " + getTableName() + " set lida = 1 where id_externo = " + id_externo_notificacao;
        instance.db.execSQL(sql);
    }

    public void clearTable() {
        // Removes every row but keeps the table.
        instance.db.execSQL("delete from " + getTableName());
    }

    public void close() {
        // Closes the shared connection; the next getInstance call opens a new one from DbFactory.
        instance.db.close();
    }
}

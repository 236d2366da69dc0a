/*
 * Holds one notification: its external number, the external number of its user, title, message,
 * sent and read times, and two flags. Fields are read and written directly, and no constructor
 * takes a BaseModel id.
 */
package br.com.pelratix.bim.model;

public class Notificacao extends BaseModel {

    private int id_externo_user;
    private int id_externo;
    private String title;
    private String message;
    private long sentDate;
    private long readDate;
    /**
     * lida and readDate are independent: setting one never changes the other, so a notification
     * can be marked read while readDate stays 0, or the reverse.
     */
    private boolean lida;
    private boolean comment;

    public Notificacao() {}

    /**
     * Parameter order differs from field order: id_externo_user comes seventh, after lida, so
     * callers passing ints by position must not swap it with id_externo, which comes first.
     */
    public Notificacao(
            int id_externo,
            String title,
            String message,
            long sentDate,
            long readDate,
            boolean lida,
            int id_externo_user,
            boolean comment
    ) {
        this.id_externo = id_externo;
        this.title = title;
        this.message = message;
        this.sentDate = sentDate;
        this.readDate = readDate;
        this.lida = lida;
        // Goes through the setter, which only stores the value, so it has the same effect as the
        // direct assignments around it.
        this.setId_externo_user(id_externo_user);
        this.comment = comment;
    }

    public int getId_externo() {
        return id_externo;
    }

    public void setId_externo(int id_externo) {
        this.id_externo = id_externo;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getSentDate() {
        return sentDate;
    }

    public void setSentDate(long sentDate) {
        this.sentDate = sentDate;
    }

    public long getReadDate() {
        return readDate;
    }

    public void setReadDate(long readDate) {
        this.readDate = readDate;
    }

    public boolean isLida() {
        return lida;
    }

    public void setLida(boolean lida) {
        this.lida = lida;
    }

    public int getId_externo_user() {
        return id_externo_user;
    }

    public void setId_externo_user(int id_externo_user) {
        this.id_externo_user = id_externo_user;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isComment() {
        return comment;
    }

    public void setComment(boolean comment) {
        this.comment = comment;
    }
}

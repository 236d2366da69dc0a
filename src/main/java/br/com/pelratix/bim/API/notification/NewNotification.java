/*
 * Holds one notification both as it arrives in JSON and as it sits in a local table. Jackson binds
 * each annotated JSON key to its field, and the JSON "id" is kept in id_externo so it stays apart
 * from the row id the base model carries. The DAO turns these fields into columns and back, stores
 * params and criticity as JSON text, and restores criticity through the Object setter. The lida
 * flag sits alongside readDate, and the DAO saves a row as read whenever readDate is above zero.
 */
package br.com.pelratix.bim.API.notification;

import br.com.pelratix.bim.model.BaseModel;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedHashMap;

public class NewNotification extends BaseModel {

    /**
     * The server's id is held as text; the DAO looks rows up and sorts them by it, while the
     * inherited id is the local row key.
     */
    @JsonProperty("id")
    private String id_externo;
    /**
     * Both dates are plain longs, and a readDate above zero makes the DAO store the row as read
     * even when lida is false.
     */
    @JsonProperty("sentDate")
    private long sentDate;
    @JsonProperty("readDate")
    private long readDate;
    @JsonProperty("criticity")
    private Criticity criticity;
    @JsonProperty("type")
    private String type;
    @JsonProperty("title")
    private String title;
    @JsonProperty("message")
    private String message;
    @JsonProperty("params")
    private Params params;
    @JsonProperty("escapedTitle")
    private String escapedTitle;
    @JsonProperty("escapedMessage")
    private String escapedMessage;

    /**
     * Read state, kept in the table's lida column.
     */
    private boolean lida;

    public NewNotification() {

    }

    /**
     * Sets each field exactly as given; lida and readDate are reconciled only later, when the DAO
     * builds the row values.
     */
    public NewNotification(String id_externo, long sentDate, long readDate, Criticity criticity, String type, String title, String message, Params params, String escapedTitle, String escapedMessage, boolean lida) {
        this.id_externo = id_externo;
        this.sentDate = sentDate;
        this.readDate = readDate;
        this.criticity = criticity;
        this.type = type;
        this.title = title;
        this.message = message;
        this.params = params;
        this.escapedTitle = escapedTitle;
        this.escapedMessage = escapedMessage;
        this.lida = lida;
    }

    public String getId_externo() {
        return id_externo;
    }

    public void setId_externo(String id_externo) {
        this.id_externo = id_externo;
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

    public Criticity getCriticity() {
        return criticity;
    }

    // Accepts a Criticity, a map with a "name" key, or any value whose text becomes the name
    public void setCriticity(Object o) {
        // A Criticity, such as the one fillObject decodes from the stored JSON, is kept as the
        // same instance.
        if (o instanceof Criticity) {
            this.criticity = (Criticity) o;
        } else {
            // A map with a "name" key gives that name; any other value, such as a plain String,
            // gives its own text. A null ends in the catch with an empty name.
            try {
                // A map without a name key falls to the else branch and gives its toString, so a
                // map holding only level=2 becomes the name "{level=2}"; a name key mapped to null
                // throws on toString and ends in the catch with an empty name.
                if (o instanceof LinkedHashMap && ((LinkedHashMap) o).containsKey("name")) {
                    Criticity criticity = new Criticity();
                    criticity.setName(((LinkedHashMap) o).get("name").toString());
                    this.criticity = criticity;
                } else {
                    Criticity criticity = new Criticity();
                    criticity.setName(o.toString());
                    this.criticity = criticity;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Criticity criticity = new Criticity();
                criticity.setName("");
                this.criticity = criticity;
            }
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    public String getEscapedTitle() {
        return escapedTitle;
    }

    public void setEscapedTitle(String escapedTitle) {
        this.escapedTitle = escapedTitle;
    }

    public String getEscapedMessage() {
        return escapedMessage;
    }

    public void setEscapedMessage(String escapedMessage) {
        this.escapedMessage = escapedMessage;
    }

    public boolean isLida() {
        return lida;
    }

    public void setLida(boolean lida) {
        this.lida = lida;
    }
}

/*
 * Holds one origin both as Jackson reads it from the API and as the local table stores it. The
 * annotated fields map JSON names to columns, and each getter/setter pair lets the storage code
 * copy values in and out. The JSON "id" lands in id_externo. id_projeto has no JSON name, so after
 * reading it stays 0 until the caller sets the owning project.
 */
package br.com.pelratix.bim.API.origins;

import br.com.pelratix.bim.model.BaseModel;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A data source (origin) of a project, as the API lists it and as the origins table keeps it. The
 * schedulings are kept as JSON in one column.
 */
public class Origins extends BaseModel {

    /**
     * Primitive int, so an origin JSON without an id reads as 0 rather than null.
     */
    @JsonProperty("id")
    private int id_externo;

    @JsonProperty("caption")
    private String caption;

    @JsonProperty("icon")
    private String icon;

    @JsonProperty("type")
    private String type;

    @JsonProperty("sourceType")
    private String sourceType;

    /**
     * Boxed Booleans keep an absent snapshot or bigTable flag as null, which is distinct from
     * false.
     */
    @JsonProperty("snapshot")
    private Boolean snapshot;

    @JsonProperty("bigTable")
    private Boolean bigTable;

    /**
     * Kept as the string the API sends; nothing here parses it into a number.
     */
    @JsonProperty("databaseSize")
    private String databaseSize;

    /**
     * Starts empty, so a JSON without schedulings still yields a usable list; setSchedulings can
     * replace it with any list, including null.
     */
    @JsonProperty("schedulings")
    private List<OriginsSchedulings> schedulings = new ArrayList<>();

    /**
     * Not in the JSON; the link to the local project, filled in by the caller.
     */
    private int id_projeto;

    public int getId_externo() {
        return id_externo;
    }

    public void setId_externo(int id_externo) {
        this.id_externo = id_externo;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public Boolean getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(Boolean snapshot) {
        this.snapshot = snapshot;
    }

    public Boolean getBigTable() {
        return bigTable;
    }

    public void setBigTable(Boolean bigTable) {
        this.bigTable = bigTable;
    }

    public String getDatabaseSize() {
        return databaseSize;
    }

    public void setDatabaseSize(String databaseSize) {
        this.databaseSize = databaseSize;
    }

    public List<OriginsSchedulings> getSchedulings() {
        return schedulings;
    }

    public void setSchedulings(List<OriginsSchedulings> schedulings) {
        this.schedulings = schedulings;
    }

    public int getId_projeto() {
        return id_projeto;
    }

    public void setId_projeto(int id_projeto) {
        this.id_projeto = id_projeto;
    }
}

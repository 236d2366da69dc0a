/*
 * Holds one scheduling of an origin as Jackson reads it from inside the origins JSON. Only enabled
 * has a setter, so it is the one field that code can change after reading.
 */
package br.com.pelratix.bim.API.origins;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One load scheduling of an origin. Kept as JSON inside origins.schedulings.
 */
public class OriginsSchedulings {

    @JsonProperty("id")
    private int id_externo;

    @JsonProperty("name")
    private String name;

    @JsonProperty("loadType")
    private String loadType;

    @JsonProperty("type")
    private String type;

    /**
     * Boxed, so an absent enabled flag stays null rather than false.
     */
    @JsonProperty("enabled")
    private Boolean enabled;

    public int getId_externo() {
        return id_externo;
    }

    public String getName() {
        return name;
    }

    public String getLoadType() {
        return loadType;
    }

    public String getType() {
        return type;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}

package br.com.pelratix.bim.API.common;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The user's preferences from the profile JSON, kept as JSON in the profile table.
 */
public class Preferences {

    /**
     * Boxed, because the JSON may carry null here.
     */
    @JsonProperty("defaultProjectId")
    private Integer defaultProjectId;

    public Integer getDefaultProjectId() {
        return defaultProjectId;
    }
}

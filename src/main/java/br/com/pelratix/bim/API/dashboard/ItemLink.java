package br.com.pelratix.bim.API.dashboard;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A link from a dashboard item to another object, by path.
 */
public class ItemLink {

    @JsonProperty("path")
    private String path;

    public String getPath() {
        return path;
    }
}

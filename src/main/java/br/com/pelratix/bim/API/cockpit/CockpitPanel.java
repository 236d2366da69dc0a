package br.com.pelratix.bim.API.cockpit;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One panel of a cockpit. Kept inside the cockpit row as part of the panels JSON column. A panel
 * without a path shows its own HTML content.
 */
public class CockpitPanel {

    @JsonProperty("id")
    private Integer id_externo;

    @JsonProperty("name")
    private String name;

    @JsonProperty("icon")
    private String icon;

    @JsonProperty("path")
    private String path;

    @JsonProperty("content")
    private String content;

    @JsonProperty("type")
    private String type;

    @JsonProperty("viewType")
    private String viewType;

    public Integer getId_externo() {
        return id_externo;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getPath() {
        return path;
    }

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    public String getViewType() {
        return viewType;
    }
}

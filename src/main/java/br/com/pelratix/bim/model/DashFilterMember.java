package br.com.pelratix.bim.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One member of a dashboard filter: the value sent to the server and the label shown. Travels
 * inside a serialized DashFilter.
 */
public class DashFilterMember implements Serializable {

    @JsonProperty("value")
    private String value;

    @JsonProperty("label")
    private String label;

    private boolean currentUserFilters;

    /**
     * The id of the filter this member belongs to.
     */
    private int id_externo_filter;

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public void setCurrentUserFilters(boolean currentUserFilters) {
        this.currentUserFilters = currentUserFilters;
    }

    public void setId_externo_filter(int id_externo_filter) {
        this.id_externo_filter = id_externo_filter;
    }
}

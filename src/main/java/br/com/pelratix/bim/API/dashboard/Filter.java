package br.com.pelratix.bim.API.dashboard;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * One default filter of a dashboard: the filter id and the selected members, each a value or a
 * "from:to" band.
 */
public class Filter {

    @JsonProperty("filter")
    private Integer filter;

    @JsonProperty("members")
    private List<String> members = new ArrayList<>();

    public Integer getFilter() {
        return filter;
    }

    public List<String> getMembers() {
        return members;
    }
}

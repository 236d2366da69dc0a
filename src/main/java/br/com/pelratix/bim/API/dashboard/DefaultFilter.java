package br.com.pelratix.bim.API.dashboard;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The filters a dashboard opens with. Kept as JSON in dashboard.defaultFilters.
 */
public class DefaultFilter {

    @JsonProperty("filters")
    private List<Filter> filters = new ArrayList<>();

    public List<Filter> getFilters() {
        return filters;
    }
}

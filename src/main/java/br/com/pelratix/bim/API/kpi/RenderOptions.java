package br.com.pelratix.bim.API.kpi;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Render options of a KPI, kept inside kpi.kpirequest. Only the id is held; bands refer to it.
 */
public class RenderOptions {

    @JsonProperty("id")
    private Integer id;
}

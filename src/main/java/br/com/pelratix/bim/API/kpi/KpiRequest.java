/*
 * Carries a KPI's name, whether it is dynamic, and its render options. NewKpiDAO writes the whole
 * object as JSON into the kpirequest column and reads it back from there.
 */
package br.com.pelratix.bim.API.kpi;

import br.com.pelratix.bim.model.BaseModel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class KpiRequest extends BaseModel {

    @JsonProperty("dynamic")
    private Boolean dynamic;

    @JsonProperty("name")
    private String name;

    @JsonProperty("renderOptions")
    private RenderOptions renderOptions;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean isDynamic() {
        return dynamic;
    }

    public void setDynamic(Boolean dynamic) {
        this.dynamic = dynamic;
    }

    public RenderOptions getRenderOptions() {
        return renderOptions;
    }

    public void setRenderOptions(RenderOptions renderOptions) {
        this.renderOptions = renderOptions;
    }
}

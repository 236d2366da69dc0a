/*
 * Holds one value band as Jackson binds it: a color, lower and upper bounds, an order, render
 * options and a target measure. Every field is boxed, so a property absent from the JSON leaves
 * null rather than zero.
 */
package br.com.pelratix.bim.API.kpi;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Band {
    @JsonProperty("color")
    private String color;
    @JsonProperty("id")
    private Integer id;
    /**
     * The Long bounds and minimumValueAsInt are separate fields with no conversion between them,
     * so setting one leaves the other unchanged.
     */
    @JsonProperty("maximumValue")
    private Long maximumValue;
    @JsonProperty("minimumValue")
    private Long minimumValue;
    @JsonProperty("minimumValueAsInt")
    private Integer minimumValueAsInt;
    /**
     * The order is only stored here; nothing in this class sorts bands by it.
     */
    @JsonProperty("order")
    private Integer order;
    @JsonProperty("renderOptions")
    private Integer renderOptions;
    @JsonProperty("sourceType")
    private String sourceType;
    /**
     * Typed as Object, so Jackson binds whatever shape arrives: a JSON object becomes a Map, an
     * array becomes a List, and scalars become their matching Java types. Callers must check the
     * type before casting.
     */
    @JsonProperty("targetMeasure")
    private Object targetMeasure;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getRenderOptions() {
        return renderOptions;
    }

    public void setRenderOptions(Integer renderOptions) {
        this.renderOptions = renderOptions;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Long getMinimumValue() {
        return minimumValue;
    }

    public void setMinimumValue(Long minimumValue) {
        this.minimumValue = minimumValue;
    }

    public Long getMaximumValue() {
        return maximumValue;
    }

    public void setMaximumValue(Long maximumValue) {
        this.maximumValue = maximumValue;
    }

    public Object getTargetMeasure() {
        return targetMeasure;
    }

    public void setTargetMeasure(Object targetMeasure) {
        this.targetMeasure = targetMeasure;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public Integer getMinimumValueAsInt() {
        return minimumValueAsInt;
    }

    public void setMinimumValueAsInt(Integer minimumValueAsInt) {
        this.minimumValueAsInt = minimumValueAsInt;
    }
}

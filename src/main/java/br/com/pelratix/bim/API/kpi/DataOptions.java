/*
 * Describes where a value comes from: datasource, cube, measure, dimension, periodicity and a
 * comparison periodicity, plus a list of filters. Jackson binds each field from the JSON name on
 * its annotation. The filters list starts empty, so it is non-null unless a setter replaces it.
 */
package br.com.pelratix.bim.API.kpi;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;

import java.util.ArrayList;
import java.util.List;

/**
 * With identity keyed on the id property, Jackson writes the first occurrence of an instance in
 * full and later occurrences as just its id. On reading, it resolves those ids back to the same
 * instance, so ids must be set and unique within one document.
 */
@JsonIdentityInfo(generator = ObjectIdGenerators.PropertyGenerator.class, property = "id")
public class DataOptions {
    /**
     * Each periodicity is held twice, as a plain string and as an Enum-suffixed string, and this
     * class keeps no link between the two.
     */
    @JsonProperty("comparePeriodicity")
    private String comparePeriodicity;
    @JsonProperty("comparePeriodicityEnum")
    private String comparePeriodicityEnum;
    @JsonProperty("cube")
    private String cube;
    @JsonProperty("datasourceName")
    private String datasourceName;
    @JsonProperty("dimension")
    private String dimension;
    /**
     * Boxed, so it is null when the JSON omits it, and getDynamic returns that null as is.
     */
    @JsonProperty("dynamic")
    private Boolean dynamic;
    @JsonProperty("id")
    private Integer id;
    @JsonProperty("measure")
    private String measure;
    @JsonProperty("periodicity")
    private String periodicity;
    @JsonProperty("periodicityEnum")
    private String periodicityEnum;
    @JsonProperty("valueType")
    private String valueType;
    /**
     * Starts empty; setFiltersList replaces the list reference rather than copying its entries.
     */
    @JsonProperty("filters")
    private List<DataOptionsFilter> filtersList = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public List<DataOptionsFilter> getFiltersList() {
        return filtersList;
    }

    public void setFiltersList(List<DataOptionsFilter> filtersList) {
        this.filtersList = filtersList;
    }

    public String getDatasourceName() {
        return datasourceName;
    }

    public void setDatasourceName(String datasourceName) {
        this.datasourceName = datasourceName;
    }

    public String getCube() {
        return cube;
    }

    public void setCube(String cube) {
        this.cube = cube;
    }

    public String getMeasure() {
        return measure;
    }

    public void setMeasure(String measure) {
        this.measure = measure;
    }

    public Boolean getDynamic() {
        return dynamic;
    }

    public void setDynamic(Boolean dynamic) {
        this.dynamic = dynamic;
    }

    public String getDimension() {
        return dimension;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    public String getPeriodicity() {
        return periodicity;
    }

    public void setPeriodicity(String periodicity) {
        this.periodicity = periodicity;
    }

    public String getComparePeriodicity() {
        return comparePeriodicity;
    }

    public void setComparePeriodicity(String comparePeriodicity) {
        this.comparePeriodicity = comparePeriodicity;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getComparePeriodicityEnum() {
        return comparePeriodicityEnum;
    }

    public void setComparePeriodicityEnum(String comparePeriodicityEnum) {
        this.comparePeriodicityEnum = comparePeriodicityEnum;
    }

    public String getPeriodicityEnum() {
        return periodicityEnum;
    }

    public void setPeriodicityEnum(String periodicityEnum) {
        this.periodicityEnum = periodicityEnum;
    }
}

/*
 * Describes one change record read from JSON: an id of any JSON type, the CreatedBy entry for
 * whoever modified it, and a change time.
 */
package br.com.pelratix.bim.API.common;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Change {

    /**
     * Typed Object, so Jackson keeps whatever JSON type the id arrives as, such as a number or a
     * string.
     */
    @JsonProperty("id")
    private Object id;

    @JsonProperty("modifiedBy")
    private CreatedBy modifiedBy;

    @JsonProperty("changeTime")
    private Long changeTime;

    public Object getId() {
        return id;
    }

    public void setId(Object id) {
        this.id = id;
    }

    public CreatedBy getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(CreatedBy modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public Long getChangeTime() {
        return changeTime;
    }

    public void setChangeTime(Long changeTime) {
        this.changeTime = changeTime;
    }
}

/*
 * Holds one load log of an origin as read from the API and as stored locally, with getters and
 * setters for copying values between the two. Times are boxed Longs, so an absent endDate or date
 * stays null instead of turning into 0.
 */
package br.com.pelratix.bim.API.origins;

import br.com.pelratix.bim.model.BaseModel;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One load log of an origin, as the API lists it and as the originslogs table keeps it. id_origins
 * is the origin's external id, set locally.
 */
public class OriginsLogs extends BaseModel {

    /**
     * Primitive, so a log JSON without an id reads as 0.
     */
    @JsonProperty("id")
    private int id_externo;

    @JsonProperty("loadType")
    private String loadType;

    /**
     * "SUCCESS", "ERROR" or "NOT_FINISHED".
     */
    @JsonProperty("endedWith")
    private String endedWith;

    /**
     * Boxed like date below: a log without an end time keeps null here rather than 0.
     */
    @JsonProperty("endDate")
    private Long endDate;

    @JsonProperty("date")
    private Long date;

    @JsonProperty("user")
    private String user;

    /**
     * The log text itself, held as one string.
     */
    @JsonProperty("log")
    private String log;

    /**
     * Not read from the JSON; it stays 0 until the caller sets the origin's external id.
     */
    private int id_origins;

    public int getId_externo() {
        return id_externo;
    }

    public void setId_externo(int id_externo) {
        this.id_externo = id_externo;
    }

    public String getLoadType() {
        return loadType;
    }

    public void setLoadType(String loadType) {
        this.loadType = loadType;
    }

    public String getEndedWith() {
        return endedWith;
    }

    public void setEndedWith(String endedWith) {
        this.endedWith = endedWith;
    }

    public Long getEndDate() {
        return endDate;
    }

    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public int getId_origins() {
        return id_origins;
    }

    public void setId_origins(int id_origins) {
        this.id_origins = id_origins;
    }
}

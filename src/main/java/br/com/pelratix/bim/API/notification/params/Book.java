/*
 * Holds a book's data bound from JSON through the annotated keys, with the JSON "id" stored as
 * text in id_externo, apart from the id the base model holds. createdOn is taken as a raw long
 * with no unit conversion. The three booleans stay false when their keys are missing, because Java
 * primitives default to false and Jackson sets only the keys it finds.
 */
package br.com.pelratix.bim.API.notification.params;

import br.com.pelratix.bim.model.BaseModel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Book extends BaseModel {

    @JsonProperty("id")
    private String id_externo;
    @JsonProperty("description")
    private String description;
    @JsonProperty("createdOn")
    private long createdOn;
    @JsonProperty("result")
    private String result;
    @JsonProperty("downloadLink")
    private String downloadLink;
    @JsonProperty("bookCaption")
    private String bookCaption;
    /**
     * Each flag is set on its own; nothing here ties containError, resultAvailable and
     * alreadyExecuted to one another or to result.
     */
    @JsonProperty("containError")
    private boolean containError;
    @JsonProperty("resultAvailable")
    private boolean resultAvailable;
    @JsonProperty("alreadyExecuted")
    private boolean alreadyExecuted;

    public String getId_externo() {
        return id_externo;
    }

    public void setId_externo(String id_externo) {
        this.id_externo = id_externo;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    public String getBookCaption() {
        return bookCaption;
    }

    public void setBookCaption(String bookCaption) {
        this.bookCaption = bookCaption;
    }

    public boolean isContainError() {
        return containError;
    }

    public void setContainError(boolean containError) {
        this.containError = containError;
    }

    public boolean isResultAvailable() {
        return resultAvailable;
    }

    public void setResultAvailable(boolean resultAvailable) {
        this.resultAvailable = resultAvailable;
    }

    public boolean isAlreadyExecuted() {
        return alreadyExecuted;
    }

    public void setAlreadyExecuted(boolean alreadyExecuted) {
        this.alreadyExecuted = alreadyExecuted;
    }
}

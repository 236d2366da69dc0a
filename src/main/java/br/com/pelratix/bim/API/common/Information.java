package br.com.pelratix.bim.API.common;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The "information" block of an object: creation time, description and the list of changes,
 * newest first. The dashboard table keeps it whole as JSON.
 */
public class Information {

    /**
     * Boxed, so an absent value stays null.
     */
    @JsonProperty("creationTime")
    private Long creationTime;

    @JsonProperty("description")
    private String description;

    @JsonProperty("changes")
    private List<Change> changes = new ArrayList<>();

    public Long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Long creationTime) {
        this.creationTime = creationTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<Change> getChanges() {
        return changes;
    }
}

/*
 * Carries the caption and path of the notification's object as Jackson reads them from the params
 * JSON; either stays null when absent.
 */
package br.com.pelratix.bim.API.notification.params;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The object a notification is about.
 */
public class Item {

    @JsonProperty("caption")
    private String caption;

    @JsonProperty("path")
    private String path;

    public String getCaption() {
        return caption;
    }

    public String getPath() {
        return path;
    }
}

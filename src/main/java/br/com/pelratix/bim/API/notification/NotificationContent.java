/*
 * Wraps a JSON object whose "content" array is bound to a list of notifications; the list is null
 * when the key is absent.
 */
package br.com.pelratix.bim.API.notification;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class NotificationContent {
    @JsonProperty("content")
    private List<NewNotification> content;

    public List<NewNotification> getContent() {
        return content;
    }

    public void setContent(List<NewNotification> content) {
        this.content = content;
    }
}

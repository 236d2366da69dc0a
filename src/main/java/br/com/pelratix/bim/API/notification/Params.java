package br.com.pelratix.bim.API.notification;

import br.com.pelratix.bim.API.notification.params.Book;
import br.com.pelratix.bim.API.notification.params.Item;
import br.com.pelratix.bim.API.profile.NewProfile;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The params of a notification; which of them are set depends on its type. Kept as JSON in
 * notificacao.params.
 */
public class Params {

    /**
     * The user who sent it, with the same fields as a profile.
     */
    @JsonProperty("sender")
    private NewProfile sender;

    @JsonProperty("item")
    private Item item;

    @JsonProperty("book")
    private Book book;

    @JsonProperty("userCaption")
    private String userCaption;

    @JsonProperty("projectCaption")
    private String projectCaption;

    public NewProfile getSender() {
        return sender;
    }

    public Item getItem() {
        return item;
    }

    public Book getBook() {
        return book;
    }

    public String getUserCaption() {
        return userCaption;
    }

    public String getProjectCaption() {
        return projectCaption;
    }
}

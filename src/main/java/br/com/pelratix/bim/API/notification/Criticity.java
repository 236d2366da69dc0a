package br.com.pelratix.bim.API.notification;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * How critical a notification is, by name. Kept as JSON in notificacao.criticity.
 */
public class Criticity {

    @JsonProperty("name")
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

package br.com.pelratix.bim.API.projeto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A link of the login answer; the first one points at the user's profile.
 */
public class Link {

    @JsonProperty("href")
    private String href;

    public String getHref() {
        return href;
    }
}

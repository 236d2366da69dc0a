package br.com.pelratix.bim.API.projeto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The user's role in a project. Kept as JSON in projeto.userRole.
 */
public class UserRole {

    @JsonProperty("administrator")
    private boolean administrator;

    public boolean isAdministrator() {
        return administrator;
    }
}

package br.com.pelratix.bim.API.common;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The user who made a change. The id is typed as Object, as in Change, so any JSON value type is
 * accepted.
 */
public class CreatedBy {

    @JsonProperty("id")
    private Object id_externo;
}

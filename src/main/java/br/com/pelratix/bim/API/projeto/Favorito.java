package br.com.pelratix.bim.API.projeto;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One favourite of the user in a project, as the API lists it. Kept as JSON in projeto.favoritos.
 */
public class Favorito {

    @JsonProperty("path")
    private String path;

    @JsonProperty("name")
    private String name;

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }
}

/*
 * Binds a group's JSON id and name, with the JSON "id" stored as text in id_externo, separate from
 * the id inherited from the base model.
 */
package br.com.pelratix.bim.API.notification.params;

import br.com.pelratix.bim.model.BaseModel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Group extends BaseModel {

    @JsonProperty("id")
    private String id_externo;
    @JsonProperty("name")
    private String name;

    public String getId_externo() {
        return id_externo;
    }

    public void setId_externo(String id_externo) {
        this.id_externo = id_externo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

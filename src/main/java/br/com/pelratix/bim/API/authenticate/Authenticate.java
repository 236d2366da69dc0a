/*
 * Holds the JSON object's "projects" and "links" arrays as lists of NewProjeto and Link, which
 * Jackson fills through the JsonProperty names and the setters.
 */
package br.com.pelratix.bim.API.authenticate;

import br.com.pelratix.bim.API.projeto.Link;
import br.com.pelratix.bim.API.projeto.NewProjeto;
import br.com.pelratix.bim.model.BaseModel;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Authenticate extends BaseModel {

    /**
     * Left null when the JSON has no "projects" key, since the field starts without a list.
     */
    @JsonProperty("projects")
    private List<NewProjeto> projetoList;

    @JsonProperty("links")
    private List<Link> linkList;

    public List<NewProjeto> getProjetoList() {
        return projetoList;
    }

    public void setProjetoList(List<NewProjeto> projetoList) {
        this.projetoList = projetoList;
    }

    public List<Link> getLinkList() {
        return linkList;
    }

    public void setLinkList(List<Link> linkList) {
        this.linkList = linkList;
    }
}

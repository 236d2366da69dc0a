/*
 * Plain holder of a group row: id_externo, id_projeto and name, with getters and setters, plus the
 * local row id from BaseModel.
 */
package br.com.pelratix.bim.model;

/**
 * A user group of a project, which comments can mention.
 */
public class Group extends BaseModel {

    private int id_externo;
    private int id_projeto;
    private String name;

    public int getId_externo() {
        return id_externo;
    }

    public void setId_externo(int id_externo) {
        this.id_externo = id_externo;
    }

    public int getId_projeto() {
        return id_projeto;
    }

    public void setId_projeto(int id_projeto) {
        this.id_projeto = id_projeto;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

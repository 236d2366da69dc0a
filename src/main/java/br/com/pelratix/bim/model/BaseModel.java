package br.com.pelratix.bim.model;

/**
 * Base of the stored models. id is the local row id of the table, given by the DAOs; 0 means not
 * stored yet.
 */
public class BaseModel {

    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}

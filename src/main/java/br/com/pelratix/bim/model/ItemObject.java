/*
 * Plain holder filled only through its setters. For example, Utils.parselistObject sets title,
 * path and icon and leaves the other fields unset.
 */
package br.com.pelratix.bim.model;

/**
 * One entry of a list of objects shown on screen (dashboard cards, links, folder rows). Not
 * stored.
 */
public class ItemObject {

    private String title;
    private String path;
    /**
     * Only a setter exists; parselistObject stores the object's path here.
     */
    private String icon;
    private String description;
    private String dataSync;
    private String lastDataUpdate;
    private boolean diretorio;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDataSync(String dataSync) {
        this.dataSync = dataSync;
    }

    public void setLastDataUpdate(String lastDataUpdate) {
        this.lastDataUpdate = lastDataUpdate;
    }

    /**
     * Nothing in this class assigns diretorio, so objects built through these setters return
     * false.
     */
    public boolean isDiretorio() {
        return diretorio;
    }
}

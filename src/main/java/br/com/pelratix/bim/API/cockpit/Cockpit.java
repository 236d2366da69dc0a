/*
 * Carries one cockpit both ways: Jackson fills the annotated fields from JSON, and CockpitDAO
 * copies every field to and from a row of the cockpit table, storing the panel list there as JSON
 * text. The JSON "id" lands in id_externo, so the inherited id stays free for the local row key
 * that CockpitDAO writes.
 */
package br.com.pelratix.bim.API.cockpit;

import br.com.pelratix.bim.model.BaseModel;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class Cockpit extends BaseModel {

    /**
     * Has no JsonProperty; CockpitDAO stores it in the id_projeto column, and
     * getCockpitsByIdProjeto filters on it.
     */
    private int id_projeto;

    @JsonProperty("id")
    private Integer id_externo;

    @JsonProperty("icon")
    private String icon;

    @JsonProperty("enabled")
    private boolean enabled;

    @JsonProperty("ownerName")
    private String ownerName;

    @JsonProperty("name")
    private String name;

    @JsonProperty("generateCoverPage")
    private boolean generateCoverPage;

    @JsonProperty("generateIndexPage")
    private boolean generateIndexPage;

    /**
     * Boxed, but CockpitDAO reads it back with getInt, so a cockpit read from the table never
     * holds null here.
     */
    @JsonProperty("itemIdx")
    private Integer itemIdx;

    /**
     * Starts as an empty list, so a cockpit whose JSON lacks "panels", or whose stored panels fail
     * to parse, still returns a list; setCockpitPanels can still put null.
     */
    @JsonProperty("panels")
    private List<CockpitPanel> cockpitPanels = new ArrayList<CockpitPanel>();

    /**
     * Has no JsonProperty; getCockpitsByIdProjeto returns only rows where this was stored as true
     * (1).
     */
    private boolean permissionUser;

    public boolean isGenerateCoverPage() {
        return generateCoverPage;
    }

    public void setGenerateCoverPage(boolean generateCoverPage) {
        this.generateCoverPage = generateCoverPage;
    }

    public Integer getId_externo() {
        return id_externo;
    }

    public void setId_externo(Integer id_externo) {
        this.id_externo = id_externo;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isGenerateIndexPage() {
        return generateIndexPage;
    }

    public void setGenerateIndexPage(boolean generateIndexPage) {
        this.generateIndexPage = generateIndexPage;
    }

    public Integer getItemIdx() {
        return itemIdx;
    }

    public void setItemIdx(Integer itemIdx) {
        this.itemIdx = itemIdx;
    }

    public int getId_projeto() {
        return id_projeto;
    }

    public void setId_projeto(int id_projeto) {
        this.id_projeto = id_projeto;
    }

    public List<CockpitPanel> getCockpitPanels() {
        return cockpitPanels;
    }

    public void setCockpitPanels(List<CockpitPanel> cockpitPanels) {
        this.cockpitPanels = cockpitPanels;
    }

    public boolean isPermissionUser() {
        return permissionUser;
    }

    public void setPermissionUser(boolean permissionUser) {
        this.permissionUser = permissionUser;
    }
}

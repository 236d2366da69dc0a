/*
 * Jackson-mapped root of a folder tree, holding a path, a tree icon string, a leaf flag and the
 * first level of Child nodes under "children". Each Child can nest further Child lists to any
 * depth.
 */
package br.com.pelratix.bim.API.projeto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Estrutura {

    @JsonProperty("children")
    private List<Child> childList;

    /**
     * Boxed Boolean, so it stays null when the JSON omits "leaf" rather than defaulting to false.
     */
    @JsonProperty("leaf")
    private Boolean leaf;

    @JsonProperty("path")
    private String path;

    @JsonProperty("treeIcon")
    private String treeIcon;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public List<Child> getChildList() {
        return childList;
    }

    public void setChildList(List<Child> childList) {
        this.childList = childList;
    }

    public Boolean getLeaf() {
        return leaf;
    }

    public void setLeaf(Boolean leaf) {
        this.leaf = leaf;
    }

    public String getTreeIcon() {
        return treeIcon;
    }

    public void setTreeIcon(String treeIcon) {
        this.treeIcon = treeIcon;
    }
}

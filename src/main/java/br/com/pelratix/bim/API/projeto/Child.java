/*
 * Jackson-mapped node of a project's folder tree. Each node carries its path, a folder icon string
 * and its nested children under "children". NewProjeto treats a node whose children list is null
 * as a leaf when it collects paths.
 */
package br.com.pelratix.bim.API.projeto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class Child {

    /**
     * Nested level of the tree. A null list marks a leaf for NewProjeto.selectObjects, while an
     * empty list marks a node that adds nothing.
     */
    @JsonProperty("children")
    private List<Child> childList;

    @JsonProperty("folderIconInProject")
    private String folderIconInProject;

    @JsonProperty("path")
    private String path;

    public List<Child> getChildList() {
        return childList;
    }

    public void setChildList(List<Child> childList) {
        this.childList = childList;
    }

    public String getFolderIconInProject() {
        return folderIconInProject;
    }

    public void setFolderIconInProject(String folderIconInProject) {
        this.folderIconInProject = folderIconInProject;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}

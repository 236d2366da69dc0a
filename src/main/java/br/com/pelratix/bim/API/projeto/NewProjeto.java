/*
 * Holds one project as read from JSON by Jackson and as stored by NewProjetoDAO, with the local
 * row id kept in BaseModel. getObjectPathList walks the Child tree depth-first and returns the
 * paths of nodes whose children list is null. getFavoritePathList returns the non-null paths of
 * the favorites. Both public getters reset a shared accumulator field before handing it to a
 * private helper, so each call returns a fresh list rather than adding to the previous result.
 */
package br.com.pelratix.bim.API.projeto;

import br.com.pelratix.bim.model.BaseModel;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class NewProjeto extends BaseModel {

    /**
     * The JSON "id" is the external id, kept apart from BaseModel's local id.
     * NewProjetoDAO.getProjetoById searches on this value.
     */
    @JsonProperty("id")
    private Integer id_externo;

    @JsonProperty("projectIcon")
    private String projectIcon;

    @JsonProperty("lastActivity")
    private Long lastActivity;

    @JsonProperty("availableOnMobile")
    private Boolean availableOnMobile;

    @JsonProperty("displayName")
    private String displayName;

    @JsonProperty("name")
    private String name;

    /**
     * First level of the folder tree. NewProjetoDAO stores it as a JSON array in the estrutura
     * column.
     */
    private List<Child> childList;

    private boolean sync;

    private List<Favorito> favoritoList;

    @JsonProperty("userRole")
    private UserRole userRole;

    private String dateSync;

    private String eTag;

    private int permission;

    /**
     * The JSON key is cockpitOnly and the DAO column is onlyCockpit; both map to this field.
     */
    @JsonProperty("cockpitOnly")
    private boolean onlyCockpit;

    private boolean withoutCockpit;

    /**
     * Read from the JSON key isExpired and stored in the expired column.
     */
    @JsonProperty("isExpired")
    private boolean expired;

    /**
     * Accumulators that the recursive helpers write into. They are reset only by the public
     * getters, so the helpers must not be called directly on their own.
     */
    private List<String> childPathList = new ArrayList<>();

    private List<String> favoritePathList = new ArrayList<>();


    /**
     * Example: a tree A(children B, C(children D)) yields the paths of B and D. A and C are
     * skipped because their children lists are non-null.
     */
    public List<String> getObjectPathList() {
        childPathList = new ArrayList<>();
        return selectObjects(childList);
    }

    public List<String> getFavoritePathList() {
        favoritePathList = new ArrayList<>();
        return selectFavorites(favoritoList);
    }

    // Collects the paths of the leaf nodes of the tree
    private List<String> selectObjects(List<Child> childList){
        // Each recursive call adds to the same childPathList field, so the full result is built at
        // the top level. If childList is null, the exception is printed and the paths gathered so
        // far are returned. An empty children list adds no path.
        try {
            for (Child child : childList) {
                if (child.getChildList() != null) {
                    selectObjects(child.getChildList());
                } else {
                    childPathList.add(child.getPath());
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return childPathList;
    }

    /**
     * Skips favorites with a null path. If favoritoList is null, the exception is printed and an
     * empty list is returned.
     */
    private List<String> selectFavorites(List<Favorito> favoritoList) {
        try {
            for (Favorito favorito : favoritoList) {
                if (favorito.getPath() != null) {
                    favoritePathList.add(favorito.getPath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return favoritePathList;
    }

    public List<Child> getChildList() {
        return childList;
    }

    public void setChildList(List<Child> childList) {
        this.childList = childList;
    }

    public List<Favorito> getFavoritoList() {
        return favoritoList;
    }

    public void setFavoritoList(List<Favorito> favoritoList) {
        this.favoritoList = favoritoList;
    }

    public int getId_externo() {
        return id_externo;
    }

    public void setId_externo(int id_externo) {
        this.id_externo = id_externo;
    }

    public String getProjectIcon() {
        return projectIcon;
    }

    public void setProjectIcon(String projectIcon) {
        this.projectIcon = projectIcon;
    }

    public Long getLastActivity() {
        return lastActivity;
    }

    public void setLastActivity(Long lastActivity) {
        this.lastActivity = lastActivity;
    }

    public boolean isAvailableOnMobile() {
        return availableOnMobile;
    }

    public void setAvailableOnMobile(boolean availableOnMobile) {
        this.availableOnMobile = availableOnMobile;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public String getDateSync() {
        return dateSync;
    }

    public void setDateSync(String dateSync) {
        this.dateSync = dateSync;
    }

    public String geteTag() {
        return eTag;
    }

    public void seteTag(String eTag) {
        this.eTag = eTag;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public UserRole getUserRole() {
        return userRole;
    }

    public void setUserRole(UserRole userRole) {
        this.userRole = userRole;
    }

    public boolean isOnlyCockpit() {
        return onlyCockpit;
    }

    public void setOnlyCockpit(boolean onlyCockpit) {
        this.onlyCockpit = onlyCockpit;
    }

    public boolean isWithoutCockpit() {
        return withoutCockpit;
    }

    public void setWithoutCockpit(boolean withoutCockpit) {
        this.withoutCockpit = withoutCockpit;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }
}

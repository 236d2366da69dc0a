package br.com.pelratix.bim.model;

/**
 * A comment on an object (path), as the comments table keeps it. creationTime is the epoch
 * milliseconds as text; users and groups hold the mentioned ids and members their display names,
 * each in List.toString form.
 */
public class CommentObject extends BaseModel {

    private int id_externo;
    private int id_profile;
    private String creationTime;
    private String path;
    private String comment;
    private String users;
    private String groups;
    private String members;

    public int getId_externo() {
        return id_externo;
    }

    public void setId_externo(int id_externo) {
        this.id_externo = id_externo;
    }

    public int getId_profile() {
        return id_profile;
    }

    public void setId_profile(int id_profile) {
        this.id_profile = id_profile;
    }

    public String getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getUsers() {
        return users;
    }

    public void setUsers(String users) {
        this.users = users;
    }

    public String getGroups() {
        return groups;
    }

    public void setGroups(String groups) {
        this.groups = groups;
    }

    public String getMembers() {
        return members;
    }

    public void setMembers(String members) {
        this.members = members;
    }
}

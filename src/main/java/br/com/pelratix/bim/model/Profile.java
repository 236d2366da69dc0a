/*
 * Holds one user profile: its external number, login and contact text, avatar link, display name,
 * preferred language, project number and the puppetMaster flag. Getters and setters read and write
 * the fields directly, with no format checks on values such as email or language. Both full
 * constructors set the same seven values, and the second also passes a Long id to BaseModel.setId
 * first.
 */
package br.com.pelratix.bim.model;

public class Profile extends BaseModel {

    private int id_externo;
    private String username;
    private String email;
    private String avatarLink;
    private String displayName;
    private String preferredLanguage;
    private int id_projeto;
    /**
     * puppetMaster is not a constructor parameter and both full constructors set it to false, so
     * only setPuppetMaster can turn it on.
     */
    private boolean puppetMaster;

    public Profile() {}

    public Profile(
            int id_externo,
            String username,
            String email,
            String avatarLink,
            String displayName,
            String preferredLanguage,
            int id_projeto
    ) {
        this.id_externo = id_externo;
        this.username = username;
        this.email = email;
        this.avatarLink = avatarLink;
        this.displayName = displayName;
        this.preferredLanguage = preferredLanguage;
        this.id_projeto = id_projeto;
        // The explicit false matches the Java default for a boolean field, so every Profile starts
        // without the flag whichever constructor builds it.
        this.puppetMaster = false;
    }

    public Profile(
            Long id,
            int id_externo,
            String username,
            String email,
            String avatarLink,
            String displayName,
            String preferredLanguage,
            int id_projeto
    ) {
        // setId runs before the fields are copied, and a null id is handed to it as is.
        super.setId(id);
        this.id_externo = id_externo;
        this.username = username;
        this.email = email;
        this.avatarLink = avatarLink;
        this.displayName = displayName;
        this.preferredLanguage = preferredLanguage;
        this.id_projeto = id_projeto;
        this.puppetMaster = false;
    }

    public int getId_externo() {
        return id_externo;
    }

    public void setId_externo(int id_externo) {
        this.id_externo = id_externo;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatarLink() {
        return avatarLink;
    }

    public void setAvatarLink(String avatarLink) {
        this.avatarLink = avatarLink;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPreferredLanguage() {
        return preferredLanguage;
    }

    public void setPreferredLanguage(String preferredLanguage) {
        this.preferredLanguage = preferredLanguage;
    }

    public int getId_projeto() {
        return id_projeto;
    }

    public void setId_projeto(int id_projeto) {
        this.id_projeto = id_projeto;
    }

    public boolean isPuppetMaster() {
        return puppetMaster;
    }

    public void setPuppetMaster(boolean puppetMaster) {
        this.puppetMaster = puppetMaster;
    }
}

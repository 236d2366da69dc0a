/*
 * Holds the descriptive and sync data of one KPI entry as plain mutable fields, with no validation
 * or derived values. Each getter and setter reads or writes its field directly. The two full
 * constructors set the same thirteen fields, and the second also passes a Long id to
 * BaseModel.setId before any field is set. The no-argument constructor leaves every String null,
 * id_projeto at 0 and every flag false, so code that builds an instance that way must fill the
 * fields through the setters.
 */
package br.com.pelratix.bim.model;

public class Kpi extends BaseModel {

    private String title;
    private String icon;
    private String description;
    /**
     * creationTime, dataSync and lastDataUpdate are held as text, so no parsing or ordering is
     * applied to them here; Maps keeps the same three values as long instead.
     */
    private String creationTime;
    private String cubeName;
    private String path;
    /**
     * id_projeto is a primitive int, so an unset value reads as 0 rather than null.
     */
    private int id_projeto;
    private String dataSync;
    private String lastDataUpdate;
    private String periodicity;
    private boolean dynamic;
    private boolean availableOnMobile;
    private boolean favorite;

    public Kpi() {}

    /**
     * Never calls BaseModel.setId; otherwise it sets the same fields as the id-taking constructor,
     * one parameter per field in declaration order.
     */
    public Kpi(
            String title,
            String icon,
            String description,
            String creationTime,
            String cubeName,
            String path,
            int id_projeto,
            String dataSync,
            String lastDataUpdate,
            String periodicity,
            boolean dynamic,
            boolean availableOnMobile,
            boolean favorite
    ) {
        this.title = title;
        this.icon = icon;
        this.description = description;
        this.creationTime = creationTime;
        this.cubeName = cubeName;
        this.path = path;
        this.id_projeto = id_projeto;
        this.dataSync = dataSync;
        this.lastDataUpdate = lastDataUpdate;
        this.periodicity = periodicity;
        this.dynamic = dynamic;
        this.availableOnMobile = availableOnMobile;
        this.favorite = favorite;
    }

    /**
     * Calls BaseModel.setId first and then copies the remaining parameters one-to-one into the
     * fields; a null id is handed to setId as is.
     */
    public Kpi(
            Long id,
            String title,
            String icon,
            String description,
            String creationTime,
            String cubeName,
            String path,
            int id_projeto,
            String dataSync,
            String lastDataUpdate,
            String periodicity,
            boolean dynamic,
            boolean availableOnMobile,
            boolean favorite
    ) {
        super.setId(id);
        this.title = title;
        this.icon = icon;
        this.description = description;
        this.creationTime = creationTime;
        this.cubeName = cubeName;
        this.path = path;
        this.id_projeto = id_projeto;
        this.dataSync = dataSync;
        this.lastDataUpdate = lastDataUpdate;
        this.periodicity = periodicity;
        this.dynamic = dynamic;
        this.availableOnMobile = availableOnMobile;
        this.favorite = favorite;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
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

    public String getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }

    public String getCubeName() {
        return cubeName;
    }

    public void setCubeName(String cubeName) {
        this.cubeName = cubeName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getId_projeto() {
        return id_projeto;
    }

    public void setId_projeto(int id_projeto) {
        this.id_projeto = id_projeto;
    }

    public String getDataSync() {
        return dataSync;
    }

    public void setDataSync(String dataSync) {
        this.dataSync = dataSync;
    }

    public String getLastDataUpdate() {
        return lastDataUpdate;
    }

    public void setLastDataUpdate(String lastDataUpdate) {
        this.lastDataUpdate = lastDataUpdate;
    }

    public String getPeriodicity() {
        return periodicity;
    }

    public void setPeriodicity(String periodicity) {
        this.periodicity = periodicity;
    }

    public boolean isDynamic() {
        return dynamic;
    }

    public void setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
    }

    public boolean isAvailableOnMobile() {
        return availableOnMobile;
    }

    public void setAvailableOnMobile(boolean availableOnMobile) {
        this.availableOnMobile = availableOnMobile;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}

/*
 * Mutable data holder for an analysis entry; the id lives in BaseModel and the other fields are
 * kept here. Both full constructors store every value as given, with no checks or copying, and
 * differ only in whether they also set the id.
 */
package br.com.pelratix.bim.model;

/**
 * Classe utilizada para representar o analysis.
 *
 */
public class Analysis extends BaseModel {

    private String title;
    private String icon;
    private String description;
    private String creationTime;
    private String periodicity;
    private String cubeName;
    private boolean showTable;
    private boolean showChart;

    /**
     * Held as one String, not a list; any structure inside it is left for the caller to parse.
     */
    private String commentList;

    private String path;
    /**
     * An int, so it reads 0 until set.
     */
    private int id_projeto;
    private String dataSync;
    private boolean dynamic;

    /**
     * Kept as raw text like creationTime and dataSync; nothing here parses dates.
     */
    private String lastDataUpdate;

    private boolean availableOnMobile;

    private boolean favorite;

    /**
     * Leaves the strings null, the booleans false and id_projeto 0 until setters are called.
     */
    public Analysis() {
    }

    /**
     * Does not call setId, so the id stays at whatever BaseModel holds by default.
     */
    public Analysis(String title, String icon, String description, String creationTime,
                    String periodicity, String cubeName, boolean showTable, boolean showChart,
                    String commentList, String path, int id_projeto, String dataSync, boolean dynamic,
                    String lastDataUpdate, boolean availableOnMobile, boolean favorite) {
        this.title = title;
        this.icon = icon;
        this.description = description;
        this.creationTime = creationTime;
        this.periodicity = periodicity;
        this.cubeName = cubeName;
        this.showTable = showTable;
        this.showChart = showChart;
        this.commentList = commentList;
        this.path = path;
        this.id_projeto = id_projeto;
        this.dataSync = dataSync;
        this.dynamic = dynamic;
        this.lastDataUpdate = lastDataUpdate;
        this.availableOnMobile = availableOnMobile;
        this.favorite = favorite;
    }

    /**
     * Same parameter order as the constructor above with the id in front. Several neighbouring
     * parameters share a type (title, icon, description are all String), so swapped arguments
     * still compile and are stored in the wrong fields.
     */
    public Analysis(Long id, String title, String icon, String description, String creationTime,
                    String periodicity, String cubeName, boolean showTable, boolean showChart,
                    String commentList, String path, int id_projeto, String dataSync, boolean dynamic,
                    String lastDataUpdate, boolean availableOnMobile, boolean favorite) {
        // The id goes through BaseModel's setter because the field lives in the superclass.
        super.setId(id);
        this.title = title;
        this.icon = icon;
        this.description = description;
        this.creationTime = creationTime;
        this.periodicity = periodicity;
        this.cubeName = cubeName;
        this.showTable = showTable;
        this.showChart = showChart;
        this.commentList = commentList;
        this.path = path;
        this.id_projeto = id_projeto;
        this.dataSync = dataSync;
        this.dynamic = dynamic;
        this.lastDataUpdate = lastDataUpdate;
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

    public String getPeriodicity() {
        return periodicity;
    }

    public void setPeriodicity(String periodicity) {
        this.periodicity = periodicity;
    }

    public String getCubeName() {
        return cubeName;
    }

    public void setCubeName(String cubeName) {
        this.cubeName = cubeName;
    }

    public boolean isShowTable() {
        return showTable;
    }

    public void setShowTable(boolean showTable) {
        this.showTable = showTable;
    }

    public boolean isShowChart() {
        return showChart;
    }

    public void setShowChart(boolean showChart) {
        this.showChart = showChart;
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

    public boolean isDynamic() {
        return dynamic;
    }

    public void setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
    }

    public String getLastDataUpdate() {
        return lastDataUpdate;
    }

    public void setLastDataUpdate(String lastDataUpdate) {
        this.lastDataUpdate = lastDataUpdate;
    }

    public boolean isAvailableOnMobile() {
        return availableOnMobile;
    }

    public void setAvailableOnMobile(boolean availableOnMobile) {
        this.availableOnMobile = availableOnMobile;
    }

    public String getCommentList() {
        return commentList;
    }

    public void setCommentList(String commentList) {
        this.commentList = commentList;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}

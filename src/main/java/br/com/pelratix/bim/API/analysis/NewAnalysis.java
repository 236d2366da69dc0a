/*
 * Holds one analysis both as read from JSON through the Jackson names and as stored by
 * NewAnalysisDAO in the local table. The description is kept inside the nested Information object
 * rather than in a field here, and periodicity never reads back as null. Equality and hashing use
 * only the path, so two objects with the same path count as one whatever their other fields hold.
 */
package br.com.pelratix.bim.API.analysis;

import br.com.pelratix.bim.API.common.Information;
import br.com.pelratix.bim.model.BaseModel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class NewAnalysis extends BaseModel {

    /**
     * Created eagerly because getDescription, setDescription and the DAO reach through it;
     * replacing it with null makes those calls fail.
     */
    @JsonProperty("information") private Information information = new Information();
    @JsonProperty("showChart") private Boolean showChart;
    @JsonProperty("showTable") private Boolean showTable;
    @JsonProperty("availableOnMobile") private Boolean availableOnMobile;
    @JsonProperty("dynamic") private Boolean dynamic;
    @JsonProperty("showAnyTotalizer") private Boolean showAnyTotalizer;
    @JsonProperty("analysisTitle") private String analysisTitle;
    @JsonProperty("periodicity") private String periodicity;
    /**
     * Typed as Object, so Jackson stores whatever the JSON holds here, such as a string, number,
     * map or list.
     */
    @JsonProperty("periodicityEnum") private Object periodicityEnum;
    @JsonProperty("lastDataUpdate") private Long lastDataUpdate;
    @JsonProperty("caption") private String caption;
    @JsonProperty("cubeName") private String cubeName;
    @JsonProperty("lastModificationDate") private Long lastModificationDate;
    private String commentList;
    private Long dataSync;
    @JsonProperty("path") private String path;
    private String icon;
    /**
     * Primitive, so it starts at 0 until set; the getId_projeto and getIdProjeto pairs both read
     * and write this same field.
     */
    private int id_projeto;
    /**
     * Primitive, so a new object starts as not favorite.
     */
    private boolean favorite;

    public int getId_projeto() {
        return id_projeto;
    }

    public void setId_projeto(int id_projeto) {
        this.id_projeto = id_projeto;
    }

    public Long getDataSync() {
        return dataSync;
    }

    public void setDataSync(Long dataSync) {
        this.dataSync = dataSync;
    }

    public Boolean getAvailableOnMobile() {
        return availableOnMobile;
    }

    public Boolean getShowChart() {
        return showChart;
    }

    public Boolean getShowTable() {
        return showTable;
    }

    public Boolean getDynamic() {
        return dynamic;
    }

    public Boolean getShowAnyTotalizer() {
        return showAnyTotalizer;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCommentList() {
        return commentList;
    }

    public void setCommentList(String commentList) {
        this.commentList = commentList;
    }

    /**
     * Same field as getId_projeto; the DAO uses this name when writing and reading the row.
     */
    public int getIdProjeto() {
        return id_projeto;
    }

    public void setIdProjeto(int id_projeto) {
        this.id_projeto = id_projeto;
    }


    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Information getInformation() {
        return information;
    }

    public void setInformation(Information information) {
        this.information = information;
    }

    /**
     * Returns the same Boolean as getAvailableOnMobile, which may be null when never set.
     */
    public Boolean isAvailableOnMobile() {
        return availableOnMobile;
    }

    public void setAvailableOnMobile(Boolean availableOnMobile) {
        this.availableOnMobile = availableOnMobile;
    }

    /**
     * Delegates to the nested Information, so it depends on that object not being null.
     */
    public String getDescription() {
        return getInformation().getDescription();
    }

    public void setDescription(String description) {
        getInformation().setDescription(description);
    }

    /**
     * The title is stored in analysisTitle, the field bound to the JSON name analysisTitle.
     */
    public String getTitle() {
        return analysisTitle;
    }

    public void setTitle(String title) {
        this.analysisTitle = title;
    }

    public Boolean isShowChart() {
        return showChart;
    }

    public void setShowChart(Boolean showChart) {
        this.showChart = showChart;
    }

    public Boolean isShowTable() {
        return showTable;
    }

    public void setShowTable(Boolean showTable) {
        this.showTable = showTable;
    }

    public Boolean isDynamic() {
        return dynamic;
    }

    public void setDynamic(Boolean dynamic) {
        this.dynamic = dynamic;
    }

    public String getPeriodicity() {
        // A missing value is replaced with an empty string and kept, so after the first read the
        // field itself is no longer null; for example, an object built without a periodicity
        // returns an empty string, and the DAO then writes that empty string to the column.
        if(periodicity == null){
            periodicity = "";
        }
        return periodicity;
    }

    public void setPeriodicity(String periodicity) {
        this.periodicity = periodicity;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public Long getLastDataUpdate() {
        return lastDataUpdate;
    }

    public void setLastDataUpdate(Long lastDataUpdate) {
        this.lastDataUpdate = lastDataUpdate;
    }

    public Boolean isShowAnyTotalizer() {
        return showAnyTotalizer;
    }

    public void setShowAnyTotalizer(Boolean showAnyTotalizer) {
        this.showAnyTotalizer = showAnyTotalizer;
    }

    public String getCubeName() {
        return cubeName;
    }

    public void setCubeName(String cubeName) {
        this.cubeName = cubeName;
    }

    public Object getPeriodicityEnum() {
        return periodicityEnum;
    }

    public void setPeriodicityEnum(Object periodicityEnum) {
        this.periodicityEnum = periodicityEnum;
    }

    public Long getLastModificationDate() {
        return lastModificationDate;
    }

    public void setLastModificationDate(Long lastModificationDate) {
        this.lastModificationDate = lastModificationDate;
    }

    /** The same object of the repository (its path), so a list holds each object once. */
    @Override
    public boolean equals(Object o) {
        // Equal paths make objects equal even if every other field differs, and an object with a
        // null path equals nothing.
        return o instanceof NewAnalysis && path != null && path.equals(((NewAnalysis) o).path);
    }

    @Override
    public int hashCode() {
        // Matches equals: objects with the same path share a hash, and a null path hashes to 0.
        return path == null ? 0 : path.hashCode();
    }
}

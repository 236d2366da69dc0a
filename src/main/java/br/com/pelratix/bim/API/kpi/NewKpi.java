/*
 * Holds one KPI: fields bound by Jackson from JSON, a nested KpiRequest and Information, and local
 * fields (icon, id_projeto, favorite, dataSync, periodicity) that NewKpiDAO stores in their own
 * columns. Title and name are linked: getTitle returns getName, which prefers the top-level name
 * and falls back to the name inside kpiRequest. setTitle, however, writes only to kpiRequest. The
 * description goes through information, and identity rests on path through equals and hashCode.
 */
package br.com.pelratix.bim.API.kpi;

import br.com.pelratix.bim.API.common.Information;
import br.com.pelratix.bim.model.BaseModel;
import br.com.pelratix.bim.utils.ObjectUtil;

import com.fasterxml.jackson.annotation.JsonProperty;

public class NewKpi extends BaseModel {
    private String icon;
    private int id_projeto;
    private boolean favorite;
    private Long dataSync;

    @JsonProperty("datasourceName")
    private String datasourceName;
    @JsonProperty("name")
    private String name;
    @JsonProperty("availableOnMobile")
    private Boolean availableOnMobile;
    @JsonProperty("path")
    private String path;
    /**
     * Information and kpiRequest start non-null because the title, name and description accessors
     * reach into them; setting either to null makes those accessors throw.
     */
    @JsonProperty("information")
    private Information information = new Information();
    @JsonProperty("lastModificationDate")
    private Long lastModificationDate;
    @JsonProperty("kpi")
    private KpiRequest kpiRequest = new KpiRequest();
    /**
     * Periodicity, like dataSync and icon, has no JSON annotation and is filled from its database
     * column by NewKpiDAO.
     */
    private String periodicity;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getId_projeto() {
        return id_projeto;
    }

    public void setId_projeto(int id_projeto) {
        this.id_projeto = id_projeto;
    }

    public String getTitle() {
        return getName();
    }

    /**
     * Writes to kpiRequest, not to name, so a name that is already set still wins: with name "A",
     * setTitle("B") leaves getTitle returning "A".
     */
    public void setTitle(String title) {
        getKpiRequest().setName(title);
    }

    public String getDescription() {
        return getInformation().getDescription();
    }

    public void setDescription(String description) {
        getInformation().setDescription(description);
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getPeriodicity() {
        return periodicity;
    }

    public void setPeriodicity(String periodicity) {
        this.periodicity = periodicity;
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

    public Boolean isAvailableOnMobile() {
        return availableOnMobile;
    }

    public void setAvailableOnMobile(Boolean availableOnMobile) {
        this.availableOnMobile = availableOnMobile;
    }

    public KpiRequest getKpiRequest() {
        return kpiRequest;
    }

    public void setKpiRequest(KpiRequest kpi) {
        this.kpiRequest = kpi;
    }

    public Long getLastModificationDate() {
        return lastModificationDate;
    }

    public void setLastModificationDate(Long lastModificationDate) {
        this.lastModificationDate = lastModificationDate;
    }


    public String getDatasourceName() {
        return datasourceName;
    }

    public void setDatasourceName(String datasourceName) {
        this.datasourceName = datasourceName;
    }

    public String getName() {
        // Falls back to kpiRequest when ObjectUtil.nullOrEmpty(name) is true; for example, name ""
        // with kpiRequest named "Sales" returns "Sales".
        return !ObjectUtil.nullOrEmpty(name) ? name : getKpiRequest().getName();
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The same object of the repository (its path), so a list holds each object once. */
    @Override
    public boolean equals(Object o) {
        return o instanceof NewKpi && path != null && path.equals(((NewKpi) o).path);
    }

    @Override
    public int hashCode() {
        // Hashes the same path that equals compares; a null path gives 0.
        return path == null ? 0 : path.hashCode();
    }
}

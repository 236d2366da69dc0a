/*
 * Mutable data holder for a dashboard entry; the id lives in BaseModel. The dashboard items and
 * the three filter settings are kept as raw strings, and both full constructors store every value
 * as given, differing only in whether they also set the id.
 */
package br.com.pelratix.bim.model;

/**
 * Classe utilizada para representar o dashboard.
 *
 */
public class DashBoard extends BaseModel {

    private String title;
    private String icon;
    private String description;
    private String path;
    private int id_projeto;
    private String dataSync;
    /**
     * Kept as one String; any item structure inside it is parsed elsewhere, not here.
     */
    private String dashboardItems;
    private boolean availableOnMobile;
    /**
     * A plain flag; nothing in this class ties it to the three filter strings below.
     */
    private boolean filter;
    /**
     * defaultFilters, filters and fixedFilters are separate texts; none is derived from or merged
     * with another here.
     */
    private String defaultFilters;
    private String filters;
    private String fixedFilters;
    private String lastDataUpdate;
    private boolean favorite;

    /**
     * Leaves the strings null, the booleans false and id_projeto 0.
     */
    public DashBoard() {

    }

    /**
     * The parameter order differs from Analysis (path comes right after description), so copying a
     * call between the two models needs care.
     */
    public DashBoard(Long id, String title, String icon, String description, String path,
                     int id_projeto, String dataSync, String dashboardItems, boolean availableOnMobile,
                     boolean filter, String defaultFilters, String filters, String fixedFilters,
                     String lastDataUpdate, boolean favorite) {
        super.setId(id);
        this.title = title;
        this.icon = icon;
        this.description = description;
        this.path = path;
        this.id_projeto = id_projeto;
        this.dataSync = dataSync;
        this.dashboardItems = dashboardItems;
        this.availableOnMobile = availableOnMobile;
        this.filter = filter;
        this.defaultFilters = defaultFilters;
        this.filters = filters;
        this.fixedFilters = fixedFilters;
        this.lastDataUpdate = lastDataUpdate;
        this.favorite = favorite;
    }

    /**
     * Does not call setId, leaving the id at BaseModel's default.
     */
    public DashBoard(String title, String icon, String description, String path,
                     int id_projeto, String dataSync, String dashboardItems, boolean availableOnMobile,
                     boolean filter, String defaultFilters, String filters, String fixedFilters,
                     String lastDataUpdate, boolean favorite) {
        this.title = title;
        this.icon = icon;
        this.description = description;
        this.path = path;
        this.id_projeto = id_projeto;
        this.dataSync = dataSync;
        this.dashboardItems = dashboardItems;
        this.availableOnMobile = availableOnMobile;
        this.filter = filter;
        this.defaultFilters = defaultFilters;
        this.filters = filters;
        this.fixedFilters = fixedFilters;
        this.lastDataUpdate = lastDataUpdate;
        this.favorite = favorite;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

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

    public String getDataSync() {
        return dataSync;
    }

    public void setDataSync(String dataSync) {
        this.dataSync = dataSync;
    }

    public String getDashboardItems() {
        return dashboardItems;
    }

    public void setDashboardItems(String dashboardItems) {
        this.dashboardItems = dashboardItems;
    }

    public boolean isAvailableOnMobile() {
        return availableOnMobile;
    }

    public void setAvailableOnMobile(boolean availableOnMobile) {
        this.availableOnMobile = availableOnMobile;
    }

    public boolean isFilter() {
        return filter;
    }

    public void setFilter(boolean filter) {
        this.filter = filter;
    }

    public String getDefaultFilters() {
        return defaultFilters;
    }

    public void setDefaultFilters(String defaultFilters) {
        this.defaultFilters = defaultFilters;
    }

    public String getFilters() {
        return filters;
    }

    public void setFilters(String filters) {
        this.filters = filters;
    }

    public String getFixedFilters() {
        return fixedFilters;
    }

    public void setFixedFilters(String fixedFilters) {
        this.fixedFilters = fixedFilters;
    }

    public String getLastDataUpdate() {
        return lastDataUpdate;
    }

    public void setLastDataUpdate(String lastDataUpdate) {
        this.lastDataUpdate = lastDataUpdate;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}

/*
 * Holds one dashboard as Jackson binds it from JSON, plus four local fields (icon, id_projeto,
 * favorite, filter) that carry no JSON name. The title is stored in dashboardTitle. The
 * description is read and written through the nested Information object, so that object must stay
 * non-null. Identity rests on path alone, through equals and hashCode.
 */
package br.com.pelratix.bim.API.dashboard;

import br.com.pelratix.bim.API.common.Information;
import br.com.pelratix.bim.model.BaseModel;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class NewDashBoardT extends BaseModel {
    /**
     * These four fields have no JsonProperty annotation; id_projeto is reachable through two
     * accessor pairs, getIdProjeto and getId_projeto, which read and write the same field.
     */
    private String icon;
    private int id_projeto;
    private boolean favorite;
    private boolean filter;

    @JsonProperty("availableOnMobile")
    private Boolean availableOnMobile;

    /**
     * Unlike the filter lists below, the items list starts as null and stays null until it is set
     * or bound.
     */
    @JsonProperty("dashboardItems")
    private List<DashBoardItem> dashBoardItemsList;

    @JsonProperty("path")
    private String path;
    /**
     * Created eagerly because getDescription and setDescription dereference it; passing null to
     * setInformation makes both of them throw NullPointerException.
     */
    @JsonProperty("information")
    private Information information = new Information();

    /**
     * The three filter lists start empty, so their getters return a non-null list unless a setter
     * stores null.
     */
    @JsonProperty("filters")
    private List<Integer> filtersList = new ArrayList<>();

    @JsonProperty("fixedFilters")
    private List<Integer> fixedFiltersList = new ArrayList<>();


    @JsonProperty("requiredFilters")
    private List<RequiredFilter> requiredFilters = new ArrayList<>();

    @JsonProperty("hasItens")
    private Boolean hasItens;

    @JsonProperty("layout")
    private Layout layout;

    @JsonProperty("style")
    private Style style;

    /**
     * Bound from the JSON name defaultFilters but held as a single DefaultFilter, not as a list.
     */
    @JsonProperty("defaultFilters")
    private DefaultFilter defaultFilter;


    @JsonProperty("caption")
    private String caption;

    @JsonProperty("dashboardTitle")
    private String dashboardTitle;

    /**
     * Boxed, so an absent value stays null instead of 0.
     */
    @JsonProperty("lastModificationDate")
    private Long lastModificationDate;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Reads the same field as getId_projeto below, so the two getters always agree.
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

    public boolean isFilter() {
        return filter;
    }

    public void setFilter(boolean filter) {
        this.filter = filter;
    }

    public int getId_projeto() {
        return id_projeto;
    }

    public void setId_projeto(int id_projeto) {
        this.id_projeto = id_projeto;
    }

    /**
     * Returns the boxed value, which may be null; isAvailableOnMobile returns the same field.
     */
    public Boolean getAvailableOnMobile() {
        return availableOnMobile;
    }

    public Boolean getHasItens() {
        return hasItens;
    }

    public List<DashBoardItem> getDashBoardItemsList() {
        return dashBoardItemsList;
    }

    public void setDashBoardItemsList(List<DashBoardItem> dashBoardItemsList) {
        this.dashBoardItemsList = dashBoardItemsList;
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

    /**
     * The title lives in dashboardTitle, the field bound to the JSON name dashboardTitle.
     */
    public String getTitle() {
        return dashboardTitle;
    }

    public void setTitle(String dashboardTitle) {
        this.dashboardTitle = dashboardTitle;
    }

    /**
     * Delegates to information; see the note on that field for the null rule.
     */
    public String getDescription() {
        return getInformation().getDescription();
    }

    public void setDescription(String description) {
        getInformation().setDescription(description);
    }

    public List<Integer> getFiltersList() {
        return filtersList;
    }

    public void setFiltersList(List<Integer> filtersList) {
        this.filtersList = filtersList;
    }

    public List<Integer> getFixedFiltersList() {
        return fixedFiltersList;
    }

    public void setFixedFiltersList(List<Integer> fixedFiltersList) {
        this.fixedFiltersList = fixedFiltersList;
    }

    public List<RequiredFilter> getRequiredFilters() {
        return requiredFilters;
    }

    public void setRequiredFilters(List<RequiredFilter> requiredFilters) {
        this.requiredFilters = requiredFilters;
    }

    public DefaultFilter getDefaultFilter() {
        return defaultFilter;
    }

    public void setDefaultFilter(DefaultFilter defaultFilter) {
        this.defaultFilter = defaultFilter;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }


    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public Boolean isHasItens() {
        return hasItens;
    }

    public void setHasItens(Boolean hasItens) {
        this.hasItens = hasItens;
    }

    public Layout getLayout() {
        return layout;
    }

    public void setLayout(Layout layout) {
        this.layout = layout;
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
        return o instanceof NewDashBoardT && path != null && path.equals(((NewDashBoardT) o).path);
    }

    @Override
    public int hashCode() {
        // Hashes the same path that equals compares, so equal dashboards share a hash; a null path
        // hashes to 0.
        return path == null ? 0 : path.hashCode();
    }
}

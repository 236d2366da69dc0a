/*
 * Describes one item of a dashboard. NewDashBoardDAOT saves a list of these as JSON text in the
 * dashboard table's dashboardItems column and rebuilds it with Jackson. Only itemLinks carries a
 * JsonProperty; the other fields are reached through their getters and setters. Items sort by
 * mobileOrder alone, through compareTo.
 */
package br.com.pelratix.bim.API.dashboard;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class DashBoardItem implements Comparable<DashBoardItem>{

    private String sourceType;

    private String caption;

    private String align;

    private String sourcePath;

    private Boolean text;

    private Long lastDataUpdate;

    /**
     * The Object-typed fields hold whatever JSON value arrives; Jackson gives maps, lists or plain
     * values for these, so callers must check the type before using them.
     */
    private Object selectedDateFormatMapper;

    private String title;

    private Object selectedPeriodicity;

    /**
     * Unrelated to sorting: compareTo reads only mobileOrder, never order.
     */
    private Integer order;

    private Object mdxOverride;

    /**
     * A primitive, so an item whose JSON has no mobileOrder gets 0 and sorts ahead of any item
     * with a positive value.
     */
    private int mobileOrder;

    @JsonProperty("itemLinks")
    private List<ItemLink> itemLinks = new ArrayList<ItemLink>();

    /**
     * Compares with relational tests instead of subtracting, so extreme values cannot overflow. A
     * mobileOrder of 2 against 5 gives -1, 5 against 2 gives 1, and equal values give 0, which
     * leaves ties in their prior order under a stable sort such as Collections.sort.
     */
    @Override
    public int compareTo(DashBoardItem dashBoardItem) {
        return (mobileOrder < dashBoardItem.getMobileOrder() ? -1 :
                (mobileOrder > dashBoardItem.getMobileOrder() ? 1 : 0));
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public Boolean getText() {
        return text;
    }

    public void setText(Boolean text) {
        this.text = text;
    }

    public Long getLastDataUpdate() {
        return lastDataUpdate;
    }

    public void setLastDataUpdate(Long lastDataUpdate) {
        this.lastDataUpdate = lastDataUpdate;
    }

    public Object getSelectedDateFormatMapper() {
        return selectedDateFormatMapper;
    }

    public void setSelectedDateFormatMapper(Object selectedDateFormatMapper) {
        this.selectedDateFormatMapper = selectedDateFormatMapper;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Object getSelectedPeriodicity() {
        return selectedPeriodicity;
    }

    public void setSelectedPeriodicity(Object selectedPeriodicity) {
        this.selectedPeriodicity = selectedPeriodicity;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public Object getMdxOverride() {
        return mdxOverride;
    }

    public void setMdxOverride(Object mdxOverride) {
        this.mdxOverride = mdxOverride;
    }

    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public List<ItemLink> getItemLinks() {
        return itemLinks;
    }

    public void setItemLinks(List<ItemLink> itemLinks) {
        this.itemLinks = itemLinks;
    }

    public int getMobileOrder() {
        return mobileOrder;
    }

    public void setMobileOrder(int mobileOrder) {
        this.mobileOrder = mobileOrder;
    }
}

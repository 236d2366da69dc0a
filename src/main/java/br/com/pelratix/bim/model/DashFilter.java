/*
 * Serializable description of a dashboard filter whose annotated fields map to JSON names through
 * Jackson; the JSON "id" lands in id_externo. The filter owns its members in a list, and the
 * lookups below scan that list in insertion order, returning the first match or null.
 */
package br.com.pelratix.bim.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Classe utilizada na representação do filtro do dashboard.
 *
 */
public class DashFilter extends BaseModel implements Serializable {
    @JsonProperty("icon")
    private String icon;
    @JsonProperty("name")
    private String name;
    @JsonProperty("multipleSelection")
    private boolean multipleSelection;
    @JsonProperty("type")
    private String type;
    @JsonProperty("filterType")
    private String filterType;
    @JsonProperty("timeFilter")
    private boolean timeFilter;

    /**
     * band, dynamic and fixed carry no explicit JSON name, unlike the fields above.
     */
    private boolean band;
    private boolean dynamic;
    private boolean fixed;

    /**
     * The JSON "id" is kept apart from the id that BaseModel holds, so the two values never
     * overwrite each other.
     */
    @JsonProperty("id")
    private int id_externo;


    /**
     * Starts empty rather than null, so the count returns 0 and the lookups return null until a
     * list is set. Passing null to the setter would make those calls throw.
     */
    private List<DashFilterMember> dashFilterMembers  = new ArrayList<>();

    public int getId_externo() {
        return id_externo;
    }

    public void setId_externo(int id_externo) {
        this.id_externo = id_externo;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isMultipleSelection() {
        return multipleSelection;
    }

    public void setMultipleSelection(boolean multipleSelection) {
        this.multipleSelection = multipleSelection;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public boolean isTimeFilter() {
        return timeFilter;
    }

    public void setTimeFilter(boolean timeFilter) {
        this.timeFilter = timeFilter;
    }

    public boolean isBand() {
        return band;
    }

    public void setBand(boolean band) {
        this.band = band;
    }

    public boolean isDynamic() {
        return dynamic;
    }

    public void setDynamic(boolean dynamic) {
        this.dynamic = dynamic;
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public List<DashFilterMember> getDashFilterMembers() {
        // Returns the live list, so changes made through it change this filter.
        return dashFilterMembers;
    }

    public void setDashFilterMembers(List<DashFilterMember> dashFilterMembers) {
        this.dashFilterMembers = dashFilterMembers;
    }

    /**
     * The size of the whole member list, e.g. 3 for three members.
     */
    public int getCountDashFilterMemberByIdFilter() {
        return dashFilterMembers.size();
    }

    /**
     * Scans in list order and stops at the first equal value; for values "A", "B", "A" it returns
     * the first "A" member. It returns null when nothing matches.
     */
    public DashFilterMember getDashFilterMemberByIdFilterAndValue(String value) {
        DashFilterMember dashFilterMember = null;
        for (DashFilterMember dfm : dashFilterMembers) {
            if (dfm.getValue().equals(value)) {
                dashFilterMember = dfm;
                break;
            }
        }
        return dashFilterMember;
    }

    /**
     * Returns a new list holding every member, so adding to or removing from the result leaves
     * this filter's list unchanged; the member objects themselves are shared.
     */
    public ArrayList<DashFilterMember> getDashFilterMemberByIdFilter(boolean currentUserFilters) {
        return new ArrayList<>(dashFilterMembers);
    }

    /**
     * Same first-match scan as the value lookup, comparing labels instead; null when no label
     * matches.
     */
    public DashFilterMember getDashFilterMemberByIdFilterAndLabel(String label) {
        DashFilterMember dashFilterMember = null;
        for (DashFilterMember dfm : dashFilterMembers) {
            if (dfm.getLabel().equals(label)) {
                dashFilterMember = dfm;
                break;
            }
        }
        return dashFilterMember;
    }
}

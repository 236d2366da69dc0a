/*
 * Groups a dashboard's visual settings (background, border class, custom color, item border and
 * layout), each bound by Jackson from the JSON name on its annotation.
 */
package br.com.pelratix.bim.API.dashboard;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Style {


    @JsonProperty("background")
    private Background background;

    @JsonProperty("borderStyleClass")
    private String borderStyleClass;

    @JsonProperty("customColorStyle")
    private String customColorStyle;

    @JsonProperty("itemBorder")
    private ItemBorder itemBorder;



    /**
     * A Layout of its own, separate from the layout held directly on NewDashBoardT; nothing in
     * this class keeps the two in step.
     */
    @JsonProperty("layout")
    private Layout layout;

    public Layout getLayout() {
        return layout;
    }

    public void setLayout(Layout layout) {
        this.layout = layout;
    }

    public ItemBorder getItemBorder() {
        return itemBorder;
    }

    public void setItemBorder(ItemBorder itemBorder) {
        this.itemBorder = itemBorder;
    }


    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public String getBorderStyleClass() {
        return borderStyleClass;
    }

    public void setBorderStyleClass(String borderStyleClass) {
        this.borderStyleClass = borderStyleClass;
    }

    public String getCustomColorStyle() {
        return customColorStyle;
    }

    public void setCustomColorStyle(String customColorStyle) {
        this.customColorStyle = customColorStyle;
    }

}

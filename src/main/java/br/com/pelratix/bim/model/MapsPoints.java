package br.com.pelratix.bim.model;

/**
 * One marker of a map, as the mapspoints table keeps it. icon is the file name of the marker
 * image and escapedContent the HTML shown when the marker is tapped.
 */
public class MapsPoints extends BaseModel {

    private double coordinate_x;
    private double coordinate_y;
    private String title;
    private String icon;
    private String escapedContent;
    private String path;

    public double getCoordinate_x() {
        return coordinate_x;
    }

    public void setCoordinate_x(double coordinate_x) {
        this.coordinate_x = coordinate_x;
    }

    public double getCoordinate_y() {
        return coordinate_y;
    }

    public void setCoordinate_y(double coordinate_y) {
        this.coordinate_y = coordinate_y;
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

    public String getEscapedContent() {
        return escapedContent;
    }

    public void setEscapedContent(String escapedContent) {
        this.escapedContent = escapedContent;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}

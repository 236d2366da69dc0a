/*
 * Holds five text values for one maps query parameter: name, caption, description, captionSafe and
 * path, each read and written directly with no checks. The two full constructors set the same five
 * fields, and one of them first passes a Long id to BaseModel.setId.
 */
package br.com.pelratix.bim.model;

public class MapsQueryParams extends BaseModel {

    private String name;
    private String caption;
    private String description;
    /**
     * captionSafe is stored independently of caption and nothing here derives one from the other,
     * so callers must set both when the caption changes.
     */
    private String captionSafe;
    private String path;

    public MapsQueryParams() {}

    public MapsQueryParams(String name, String caption, String description, String captionSafe, String path) {
        this.name = name;
        this.caption = caption;
        this.description = description;
        this.captionSafe = captionSafe;
        this.path = path;
    }

    public MapsQueryParams(Long id, String name, String caption, String description, String captionSafe, String path) {
        super.setId(id);
        this.name = name;
        this.caption = caption;
        this.description = description;
        this.captionSafe = captionSafe;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCaptionSafe() {
        return captionSafe;
    }

    public void setCaptionSafe(String captionSafe) {
        this.captionSafe = captionSafe;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}

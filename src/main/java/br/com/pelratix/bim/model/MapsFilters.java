package br.com.pelratix.bim.model;

/**
 * One value a map query param can take: the param name, the key sent to the server and the value
 * shown, under the map's path.
 */
public class MapsFilters extends BaseModel {

    private String name;
    private String key;
    private String value;
    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}

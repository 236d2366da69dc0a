/*
 * Holds one map entry: its descriptive text, its project and external numbers, and the starting
 * view given by positionStart and zoomStart. Getters and setters read and write the fields
 * directly, with no checks. Both full constructors route most values through the public setters
 * and assign cubeName, positionStart, zoomStart and the two flags directly. Because the setters
 * only store their argument, both routes give the same result. The id-taking constructor differs
 * only in calling BaseModel.setId first.
 */
package br.com.pelratix.bim.model;

public class Maps extends BaseModel {

    /**
     * creationTime, dataSync and lastDataUpdate are primitive long values, so they cannot be null
     * and are 0 after the no-argument constructor.
     */
    private long creationTime;
    private long dataSync;
    private String description;
    private String icon;
    /**
     * id_externo is a separate int from the id handled by BaseModel; the constructors set it from
     * its own parameter and never derive one from the other.
     */
    private int id_externo;
    private int id_projeto;
    private long lastDataUpdate;
    private String path;
    private String title;
    private String cubeName;
    /**
     * positionStart is kept as text; nothing here splits it into parts or checks its format.
     */
    private String positionStart;
    /**
     * zoomStart is stored with no range check, so any int, including a negative one, is accepted.
     */
    private int zoomStart;
    private boolean availableOnMobile;
    private boolean favorite;

    public Maps() {}

    public Maps(
            int id_externo,
            String title,
            String icon,
            String description,
            long creationTime,
            String cubeName,
            String path,
            int id_projeto,
            long dataSync,
            long lastDataUpdate,
            String positionStart,
            int zoomStart,
            boolean availableOnMobile,
            boolean favorite
    ) {
        // The setters called here are public and non-final, so a subclass that overrides one of
        // them would have its override run during construction, before the object is fully built.
        this.setId_externo(id_externo);
        this.setTitle(title);
        this.setIcon(icon);
        this.setDescription(description);
        this.setCreationTime(creationTime);
        this.cubeName = cubeName;
        this.setPath(path);
        this.setId_projeto(id_projeto);
        this.setDataSync(dataSync);
        this.setLastDataUpdate(lastDataUpdate);
        this.positionStart = positionStart;
        this.zoomStart = zoomStart;
        this.availableOnMobile = availableOnMobile;
        this.favorite = favorite;
    }

    public Maps(
            Long id,
            int id_externo,
            String title,
            String icon,
            String description,
            long creationTime,
            String cubeName,
            String path,
            int id_projeto,
            long dataSync,
            long lastDataUpdate,
            String positionStart,
            int zoomStart,
            boolean availableOnMobile,
            boolean favorite
    ) {
        // setId runs before the field assignments, so every field below is set the same way as in
        // the constructor without id.
        super.setId(id);
        this.setId_externo(id_externo);
        this.setTitle(title);
        this.setIcon(icon);
        this.setDescription(description);
        this.setCreationTime(creationTime);
        this.cubeName = cubeName;
        this.setPath(path);
        this.setId_projeto(id_projeto);
        this.setDataSync(dataSync);
        this.setLastDataUpdate(lastDataUpdate);
        this.positionStart = positionStart;
        this.zoomStart = zoomStart;
        this.availableOnMobile = availableOnMobile;
        this.favorite = favorite;
    }
    public int getId_externo() {
        return id_externo;
    }

    public void setId_externo(int id_externo) {
        this.id_externo = id_externo;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getId_projeto() {
        return id_projeto;
    }

    public void setId_projeto(int id_projeto) {
        this.id_projeto = id_projeto;
    }

    public long getDataSync() {
        return dataSync;
    }

    public void setDataSync(long dataSync) {
        this.dataSync = dataSync;
    }

    public long getLastDataUpdate() {
        return lastDataUpdate;
    }

    public void setLastDataUpdate(long lastDataUpdate) {
        this.lastDataUpdate = lastDataUpdate;
    }

    public String getCubeName() {
        return cubeName;
    }

    public void setCubeName(String cubeName) {
        this.cubeName = cubeName;
    }

    public String getPositionStart() {
        return positionStart;
    }

    public void setPositionStart(String positionStart) {
        this.positionStart = positionStart;
    }

    public int getZoomStart() {
        return zoomStart;
    }

    public void setZoomStart(int zoomStart) {
        this.zoomStart = zoomStart;
    }

    public boolean isAvailableOnMobile() {
        return availableOnMobile;
    }

    public void setAvailableOnMobile(boolean availableOnMobile) {
        this.availableOnMobile = availableOnMobile;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}

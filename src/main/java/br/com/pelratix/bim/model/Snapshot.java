/*
 * Describes one snapshot entry and lets Android pass it between components as a Parcelable. Each
 * of the three boolean flags grafico, card and landscape has an int twin that is 1 or 0. The full
 * constructor and the setters keep the twins in step, and writeToParcel sends only the ints, which
 * the Parcel constructor turns back into booleans. writeToParcel and the Parcel constructor must
 * keep the same field order, because Parcel values are read back by position. getFileTitle builds
 * a name from the id and the flags.
 */
package br.com.pelratix.bim.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

public class Snapshot extends BaseModel implements Parcelable {

    private String title;
    private String type;
    private Long dateSnapshotGeneration;
    private Long lastDataModification;
    private String path;
    private String filter;
    private String fromDashboard;
    /**
     * graficoParcel, cardParcel and landscapeParcel are the int forms written to the Parcel; any
     * change to a boolean that does not also update its twin is lost when the object is rebuilt
     * from a Parcel.
     */
    private int graficoParcel;
    private boolean grafico;
    private int cardParcel;
    private boolean card;
    private int landscapeParcel;
    private boolean landscape;
    private String url;
    /**
     * webView, plainFilter and temp are never written to the Parcel, so an instance rebuilt by
     * CREATOR has them null, null and false.
     */
    private WebView webView;
    private String plainFilter;
    private boolean temp;

    public Snapshot() {

    }

    public Snapshot(String title, String type, Long dateSnapshotGeneration, Long lastChange, Long lastDataModification,
                    String path, String filter, String fromDashboard, boolean grafico, boolean card, boolean landscape,
                    String url) {
        this.title = title;
        this.type = type;
        this.dateSnapshotGeneration = dateSnapshotGeneration;
        this.lastDataModification = lastDataModification;
        this.path = path;
        this.filter = filter;
        this.fromDashboard = fromDashboard;
        this.grafico = grafico;
        this.graficoParcel = 0;
        // Each twin starts at 0 and is raised to 1 only when its flag is true, matching the
        // ternary form used in the setters.
        if (this.grafico) this.graficoParcel = 1;
        this.card = card;
        this.cardParcel = 0;
        if (this.card) this.cardParcel = 1;
        this.landscape = landscape;
        this.landscapeParcel = 0;
        if (this.landscape) this.landscapeParcel = 1;
        this.url = url;
    }

    public Snapshot(Parcel source) {
        title = source.readString();
        type = source.readString();
        // readLong returns a primitive that is boxed into the Long field, so after unparcelling
        // these two fields are never null.
        dateSnapshotGeneration = source.readLong();
        lastDataModification = source.readLong();
        path = source.readString();
        filter = source.readString();
        fromDashboard = source.readString();
        graficoParcel = source.readInt();
        grafico = graficoParcel > 0;
        cardParcel = source.readInt();
        card = cardParcel > 0;
        landscapeParcel = source.readInt();
        landscape = landscapeParcel > 0;
        url = source.readString();
    }

    public String getFileTitle() {
        // Example: id 7, card true, landscape false, fromDashboard "Sales / Q1" and filter "x"
        // give "snapshot-7-card-SalesQ1-filter".
        String title = "snapshot-" + getId();

        if (this.card) title += "-card";
        if (this.landscape) title += "-landscape";
        // Every slash and space is removed from fromDashboard before it is appended; the filter
        // only adds a marker and is never included in the name.
        if (fromDashboard != null && fromDashboard.length() > 0) title += "-" + fromDashboard.replaceAll("/", "").replaceAll(" ", "");
        if (filter != null && filter.length() > 0) title += "-filter";

        return title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Reads and writes the same field as getDateSnapshotGeneration and setDateSnapshotGeneration,
     * so the two spellings of the accessor pair are interchangeable.
     */
    public Long getdateSnapshotGeneration() {
        return dateSnapshotGeneration;
    }

    public void setdateSnapshotGeneration(Long dateSnapshotGeneration) {
        this.dateSnapshotGeneration = dateSnapshotGeneration;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getFromDashboard() {
        // A null fromDashboard is replaced by an empty string and kept in the field, so later
        // writes to the Parcel send "" instead of null.
        if (fromDashboard == null) {
            fromDashboard = "";
        }
        return fromDashboard;
    }

    public void setFromDashboard(String fromDashboard) {
        this.fromDashboard = fromDashboard;
    }

    public boolean isGrafico() {
        return grafico;
    }

    public void setGrafico(boolean grafico) {
        this.grafico = grafico;
        this.graficoParcel = grafico ? 1 : 0;
    }

    public boolean isCard() {
        return card;
    }

    public void setCard(boolean card) {
        this.card = card;
        this.cardParcel = card ? 1 : 0;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
        this.landscapeParcel = landscape ? 1 : 0;
    }

    public Long getDateSnapshotGeneration() {
        return dateSnapshotGeneration;
    }

    public void setDateSnapshotGeneration(Long dateSnapshotGeneration) {
        this.dateSnapshotGeneration = dateSnapshotGeneration;
    }

    public Long getLastDataModification() {
        return lastDataModification;
    }

    public void setLastDataModification(Long lastDataModification) {
        this.lastDataModification = lastDataModification;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public String getPlainFilter() {
        return plainFilter;
    }

    public void setPlainFilter(String plainFilter) {
        this.plainFilter = plainFilter;
    }

    public boolean isTemp() {
        return temp;
    }

    public void setTemp(boolean temp) {
        this.temp = temp;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(type);
        // writeLong takes a primitive, so dateSnapshotGeneration and lastDataModification must be
        // non-null here or unboxing throws NullPointerException.
        dest.writeLong(dateSnapshotGeneration);
        dest.writeLong(lastDataModification);
        dest.writeString(path);
        dest.writeString(filter);
        dest.writeString(fromDashboard);
        dest.writeInt(graficoParcel);
        dest.writeInt(cardParcel);
        dest.writeInt(landscapeParcel);
        dest.writeString(url);
    }

    public static final Parcelable.Creator<Snapshot> CREATOR = new Parcelable.Creator<Snapshot>() {
        @Override
        public Snapshot createFromParcel(Parcel source) {
            return new Snapshot(source);
        }

        @Override
        public Snapshot[] newArray(int size) {
            return new Snapshot[size];
        }
    };

}

package br.com.pelratix.bim.ViewFavorite;

import android.os.Parcel;
import android.os.Parcelable;

import br.com.pelratix.bim.model.ItemObject;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

/**
 * An object of the project shown in the favourites grid or offered as a search suggestion, with
 * its favourite mark.
 */
public class FavoriteObject extends ItemObject implements SearchSuggestion {

    private boolean favorite;

    public FavoriteObject() {

    }

    public FavoriteObject(String title, String description, String path, boolean favorite) {
        setTitle(title);
        setDescription(description);
        setPath(path);
        this.favorite = favorite;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    public FavoriteObject(Parcel source) {
        setTitle(source.readString());
        setDescription(source.readString());
        setPath(source.readString());
        this.favorite = source.readInt() == 1;
    }

    @Override
    public String getBody() {
        // The text the suggestion list shows.
        return getTitle();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getTitle());
        dest.writeString(getDescription());
        dest.writeString(getPath());
        dest.writeInt(favorite ? 1 : 0);
    }

    public static final Parcelable.Creator<FavoriteObject> CREATOR = new Parcelable.Creator<FavoriteObject>() {
        @Override
        public FavoriteObject createFromParcel(Parcel in) {
            return new FavoriteObject(in);
        }

        @Override
        public FavoriteObject[] newArray(int size) {
            return new FavoriteObject[size];
        }
    };

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}

/*
 * Carries a project's display name and id_externo as a search suggestion. The name is the text
 * shown, and the id lets a clicked suggestion open that project. It can be written to a Parcel and
 * rebuilt from one, with the title written before the id.
 */
package br.com.pelratix.bim.ViewProject;

import android.os.Parcel;
import android.os.Parcelable;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

public class ProjectSearchSuggestion implements SearchSuggestion {

    private String projectTitle;
    private int projectIdExterno;

    /**
     * Leaves the title null and the id at 0.
     */
    public ProjectSearchSuggestion() {

    }

    public ProjectSearchSuggestion(String projectTitle, int projectIdExterno) {
        this.projectTitle = projectTitle;
        this.projectIdExterno = projectIdExterno;
    }

    /**
     * Reads in the same order writeToParcel writes, title then id; changing one order without the
     * other swaps the fields' data.
     */
    public ProjectSearchSuggestion(Parcel source) {
        this.projectTitle = source.readString();
        this.projectIdExterno = source.readInt();
    }

    @Override
    public String getBody() {
        // This is the text the suggestion list displays.
        return projectTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(projectTitle);
        dest.writeInt(projectIdExterno);
    }

    public static final Parcelable.Creator<ProjectSearchSuggestion> CREATOR = new Parcelable.Creator<ProjectSearchSuggestion>() {
        @Override
        public ProjectSearchSuggestion createFromParcel(Parcel in) {
            return new ProjectSearchSuggestion(in);
        }

        @Override
        public ProjectSearchSuggestion[] newArray(int size) {
            return new ProjectSearchSuggestion[size];
        }
    };

    public String getProjectTitle() {
        return projectTitle;
    }

    public void setProjectTitle(String projectTitle) {
        this.projectTitle = projectTitle;
    }

    public int getProjectIdExterno() {
        return projectIdExterno;
    }

    public void setProjectIdExterno(int projectIdExterno) {
        this.projectIdExterno = projectIdExterno;
    }
}

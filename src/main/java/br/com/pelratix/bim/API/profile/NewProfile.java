package br.com.pelratix.bim.API.profile;

import br.com.pelratix.bim.API.common.Preferences;
import br.com.pelratix.bim.model.Profile;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The profile read from the API JSON. Same row of the profile table as Profile, plus the
 * preferences, which NewProfileDAO keeps as JSON.
 */
public class NewProfile extends Profile {

    @JsonProperty("preferences")
    private Preferences preferences;

    /**
     * The JSON "id" goes into id_externo, not into the local id of BaseModel.
     */
    @JsonProperty("id")
    @Override
    public void setId_externo(int id_externo) {
        super.setId_externo(id_externo);
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public void setPreferences(Preferences preferences) {
        this.preferences = preferences;
    }
}

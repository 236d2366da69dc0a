/*
 * Pairs a cockpit identifier with a user identifier, both kept as strings and mapped by Jackson
 * from the JSON keys "cockpitID" and "userID".
 */
package br.com.pelratix.bim.API.cockpit;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CockpitUser {

    @JsonProperty("cockpitID")
    private String cockpitID;

    @JsonProperty("userID")
    private String userID;

    public String getCockpitID() {
        return cockpitID;
    }

    public void setCockpitID(String cockpitID) {
        this.cockpitID = cockpitID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}

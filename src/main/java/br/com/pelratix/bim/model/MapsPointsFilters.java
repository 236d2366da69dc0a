/*
 * Pairs a urlKeys string with the int number of a maps point, set through the constructor or the
 * setters; the no-argument constructor leaves urlKeys null and idMapsPoint 0, and no constructor
 * calls BaseModel.setId.
 */
package br.com.pelratix.bim.model;

public class MapsPointsFilters extends BaseModel {

    private String urlKeys;
    private int idMapsPoint;

    public MapsPointsFilters() {}

    public MapsPointsFilters(String urlKeys, int idMapsPoint) {
        this.urlKeys = urlKeys;
        this.idMapsPoint = idMapsPoint;
    }

    public String getUrlKeys() {
        return urlKeys;
    }

    public void setUrlKeys(String urlKeys) {
        this.urlKeys = urlKeys;
    }

    public int getIdMapsPoint() {
        return idMapsPoint;
    }

    public void setIdMapsPoint(int idMapsPoint) {
        this.idMapsPoint = idMapsPoint;
    }
}

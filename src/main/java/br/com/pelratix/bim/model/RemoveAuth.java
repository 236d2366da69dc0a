/*
 * Pairs a server URL string with the external number of a user, plus a Long id that the
 * three-argument constructor passes to BaseModel.setId; fields are read and written directly, and
 * the no-argument constructor leaves them null and 0.
 */
package br.com.pelratix.bim.model;

public class RemoveAuth extends BaseModel {

    private String urlServer;
    private int idExternoUser;

    public RemoveAuth() {}

    public RemoveAuth(String urlServer, int idExternoUser) {
        this.urlServer = urlServer;
        this.idExternoUser = idExternoUser;
    }

    public RemoveAuth(Long id, String urlServer, int idExternoUser) {
        super.setId(id);
        this.urlServer = urlServer;
        this.idExternoUser = idExternoUser;
    }

    public String getUrlServer() {
        return urlServer;
    }

    public void setUrlServer(String urlServer) {
        this.urlServer = urlServer;
    }

    public int getIdExternoUser() {
        return idExternoUser;
    }

    public void setIdExternoUser(int idExternoUser) {
        this.idExternoUser = idExternoUser;
    }
}

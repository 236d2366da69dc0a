package br.com.pelratix.bim.API;

/**
 * Answer of a request to the API: the HTTP code, the body and the ETag header.
 */
public class ResponseAPI {

    private int code;
    private String response;
    private String etag;

    public ResponseAPI(int code, String response, String etag) {
        this.code = code;
        this.response = response;
        this.etag = etag;
    }

    public int getCode() {
        return code;
    }

    public String getResponse() {
        return response;
    }

    public String getEtag() {
        return etag;
    }
}

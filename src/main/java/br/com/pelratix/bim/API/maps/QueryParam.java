package br.com.pelratix.bim.API.maps;

import br.com.pelratix.bim.model.MapsQueryParams;

/**
 * A map's query param as the API sends it (name, caption, description, captionSafe); the same
 * row of mapsqueryparams as MapsQueryParams.
 */
public class QueryParam extends MapsQueryParams {
}

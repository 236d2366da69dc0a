package br.com.pelratix.bim.API.maps;

import br.com.pelratix.bim.model.MapsFilters;

/**
 * The same row of mapsfilters as MapsFilters, used by NewMapsFiltersDAO.
 */
public class NewMapsFilters extends MapsFilters {
}

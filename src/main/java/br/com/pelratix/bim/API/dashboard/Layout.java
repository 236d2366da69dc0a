package br.com.pelratix.bim.API.dashboard;

/**
 * Read from the dashboard JSON, but no field of it is used.
 */
public class Layout {
}

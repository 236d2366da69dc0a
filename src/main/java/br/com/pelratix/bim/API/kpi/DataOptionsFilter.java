package br.com.pelratix.bim.API.kpi;

/**
 * One filter of DataOptions. No field of it is used.
 */
public class DataOptionsFilter {
}

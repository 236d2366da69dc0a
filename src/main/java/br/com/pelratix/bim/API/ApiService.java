/*
 * Declares no methods, so implementing it adds no behavior; it is only a type.
 */
package br.com.pelratix.bim.API;

public interface ApiService {
}

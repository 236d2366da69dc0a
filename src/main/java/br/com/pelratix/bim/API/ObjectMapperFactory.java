/*
 * Builds a single Jackson ObjectMapper when the class loads and returns that same instance on
 * every call; it ignores JSON properties with no matching field instead of failing.
 */
package br.com.pelratix.bim.API;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public abstract class ObjectMapperFactory {

    private static final ObjectMapper INSTANCE = create();

    private static ObjectMapper create() {
        return new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public static ObjectMapper getInstance() {
        return INSTANCE;
    }

}

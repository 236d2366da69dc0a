/*
 * One static check for null or empty strings, collections, maps and arrays; the class cannot be
 * instantiated.
 */
package br.com.pelratix.bim.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public final class ObjectUtil {

    private ObjectUtil() {
    }

    /** true para null, texto vazio, coleção/mapa vazio ou array vazio. */
    public static boolean nullOrEmpty(Object o) {
        if (o == null) return true;
        if (o instanceof CharSequence) return ((CharSequence) o).length() == 0;
        if (o instanceof Collection) return ((Collection<?>) o).isEmpty();
        if (o instanceof Map) return ((Map<?, ?>) o).isEmpty();
        // Any other object, such as the Integer 0, counts as not empty.
        return o.getClass().isArray() && Array.getLength(o) == 0;
    }
}

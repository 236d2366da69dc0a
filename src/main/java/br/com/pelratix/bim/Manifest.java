/*
 * Holds the package's two custom permission names as string constants.
 */
package br.com.pelratix.bim;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "br.com.pelratix.bim.permission.C2D_MESSAGE";

        public static final java.lang.String MAPS_RECEIVE = "br.com.pelratix.bim.permission.MAPS_RECEIVE";
    }
}

/*
 * Holds the maps receive permission name used by this package.
 */
package br.com.talsaria.modoviagem;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="br.com.talsaria.modoviagem.permission.MAPS_RECEIVE";
    }
}

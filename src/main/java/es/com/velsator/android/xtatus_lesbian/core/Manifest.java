/*
 * Holds the names of the app's own C2D_MESSAGE and MAPS_RECEIVE permissions as string constants
 * for use in code.
 */
package es.com.velsator.android.xtatus_lesbian.core;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="es.com.velsator.android.xtatus_lesbian.core.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="es.com.velsator.android.xtatus_lesbian.core.permission.MAPS_RECEIVE";
    }
}

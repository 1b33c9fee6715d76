/*
 * Exposes two custom permission names, both prefixed with the app package, as compile-time string
 * constants.
 */
package com.talvenix.generaltracking;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.talvenix.generaltracking.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.talvenix.generaltracking.permission.MAPS_RECEIVE";
    }
}

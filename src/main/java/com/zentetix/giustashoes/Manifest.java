/*
 * Holds the app's custom permission names as string constants for use in code.
 */
package com.zentetix.giustashoes;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zentetix.giustashoes.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.zentetix.giustashoes.permission.MAPS_RECEIVE";
    }
}

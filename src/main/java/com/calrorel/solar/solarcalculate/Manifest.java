/*
 * Holds one string constant naming a custom permission under the app's package.
 */
package com.calrorel.solar.solarcalculate;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.calrorel.solar.solarcalculate.permission.C2D_MESSAGE";
    }
}

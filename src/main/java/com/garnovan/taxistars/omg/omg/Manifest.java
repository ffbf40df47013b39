/*
 * Holds the string name of the C2D_MESSAGE permission as a constant.
 */
package com.garnovan.taxistars.omg.omg;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.garnovan.taxistars.omg.omg.permission.C2D_MESSAGE";
    }
}

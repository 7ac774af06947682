/*
 * Holds the custom C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.company.qbucks;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.company.qbucks.permission.C2D_MESSAGE";
    }
}

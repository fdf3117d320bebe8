/*
 * Holds the package's permission name as a compile-time string constant.
 */
package com.fendarel.common;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.fendarel.common.permission.C2D_MESSAGE";
    }
}

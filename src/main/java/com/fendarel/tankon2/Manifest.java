package com.fendarel.tankon2;

/**
 * Same value as the common package constant, still under com.fendarel.common.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.fendarel.common.permission.C2D_MESSAGE";
    }
}

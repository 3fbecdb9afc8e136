/*
 * Constant holding the app-scoped C2D_MESSAGE permission name string.
 */
package com.dravanex.sportwetten;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.dravanex.sportwetten.permission.C2D_MESSAGE";
    }
}

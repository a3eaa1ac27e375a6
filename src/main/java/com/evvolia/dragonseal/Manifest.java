/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.evvolia.dragonseal;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.evvolia.dragonseal.permission.C2D_MESSAGE";
    }
}

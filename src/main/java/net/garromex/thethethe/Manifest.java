/*
 * Holds the app-specific C2D_MESSAGE permission name as a string constant.
 */
package net.garromex.thethethe;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="net.garromex.thethethe.permission.C2D_MESSAGE";
    }
}

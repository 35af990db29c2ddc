/*
 * Holds the name of the app's C2D_MESSAGE permission as a constant string.
 */
package com.prisarix.mdlmobile;

@SuppressWarnings("EmptyClass")
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.prisarix.mdlmobile.permission.C2D_MESSAGE";
    }
}

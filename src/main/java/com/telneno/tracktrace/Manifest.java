/*
 * Holds the C2D_MESSAGE permission name as a string constant under the app package.
 */
package com.telneno.tracktrace;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.telneno.tracktrace.permission.C2D_MESSAGE";
    }

}

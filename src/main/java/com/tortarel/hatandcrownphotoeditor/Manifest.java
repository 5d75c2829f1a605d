/*
 * Declares the application's permission name as a constant string nested under a permission class.
 */
package com.tortarel.hatandcrownphotoeditor;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.tortarel.hatandcrownphotoeditor.permission.C2D_MESSAGE";
    }
}

/*
 * Holds the app's custom cloud-messaging permission name as a constant.
 */
package com.galvemex.budlight;

public final class Manifest { 
    public static final class permission {
        public static final String C2D_MESSAGE="com.galvemex.budlight.permission.C2D_MESSAGE";
    }
}

/*
 * Holds the app's cloud-to-device message permission name as a constant.
 */
package com.o2o.hkday;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.o2o.hkday.permission.C2D_MESSAGE";
    }
}

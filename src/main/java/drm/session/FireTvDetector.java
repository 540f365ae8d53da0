/*
 * Holds one device check, computed once when the class initializes, from two static strings in
 * y_2.
 */
package drm.session;

import U.y_2;

import Y.a_2;

public abstract class FireTvDetector implements a_2 {
    // True on Amazon AFTM and AFTB devices.
    public static final boolean IS_FIRE_TV = "Amazon".equals(y_2.c) && ("AFTM".equals(y_2.d) || "AFTB".equals(y_2.d));
}

/*
 * Holds one device check, computed once when the class initializes, from two static strings in
 * Util.
 */
package drm.session;

import androidx.media3.common.util.Util;

import androidx.media3.decoder.CryptoConfig;

public abstract class FireTvDetector implements CryptoConfig {
    // True on Amazon AFTM and AFTB devices.
    public static final boolean IS_FIRE_TV = "Amazon".equals(Util.MANUFACTURER) && ("AFTM".equals(Util.MODEL) || "AFTB".equals(Util.MODEL));
}

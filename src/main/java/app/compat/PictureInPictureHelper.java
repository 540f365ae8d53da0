/*
 * Picture-in-picture entry (API 26+): the params builder and Activity.enterPictureInPictureMode.
 */
package app.compat;

import android.app.Activity;
import android.app.PictureInPictureParams;

/**
 * Static wrappers with no state: builder returns a new params builder on every call, and enterMode
 * hands the params to the activity and returns whether it entered.
 */
public final class PictureInPictureHelper {
    private PictureInPictureHelper() {
    }

    public static PictureInPictureParams.Builder builder() {
        return new PictureInPictureParams.Builder();
    }

    public static boolean enterMode(Activity activity, PictureInPictureParams params) {
        return activity.enterPictureInPictureMode(params);
    }
}

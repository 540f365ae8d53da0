/*
 * Turns taps on the player surface into MainActivity actions, branching first on isTouchScreen and
 * then on screenLocked and the two panel flags. Double taps toggle playback through the activity's
 * PlaybackController, and only on touchscreens with no panel open. Single taps cycle through the
 * overlays and are always reported as handled.
 */
package app.alvedex.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

import app.player.PlaybackController;

import com.calretec.jptv.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final MainActivity activity;

    public PlayerGestureListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
    public final boolean onDoubleTap(MotionEvent motionEvent) {
        MainActivity mainActivity = this.activity;
        // Returning false leaves a double tap unconsumed on non-touch devices and while a
        // panel is open.
        if (!mainActivity.isTouchScreen) {
            return false;
        }
        // While busy, the badge is shown instead and the tap is consumed without toggling
        // playback.
        if (mainActivity.screenLocked) {
            mainActivity.showBadge();
            return true;
        }
        if (mainActivity.sidePanelVisible || mainActivity.rightPanelVisible) {
            return false;
        }
        PlaybackController controller = mainActivity.playerController;
        if (controller == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playerController");
            throw null;
        }
        // togglePlayPause reports the resulting state, which drives both the icon and the toast:
        // true picks the resume message, false the paused one.
        boolean playing = controller.togglePlayPause();
        mainActivity.updatePlayPauseIcon(playing);
        mainActivity.showToast(playing ? "Tiếp tục phát" : "Đã tạm dừng");
        return true;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public final boolean onDown(MotionEvent motionEvent) {
        // GestureDetector only goes on to report taps and double taps when onDown returns true, so
        // every down event is claimed.
        return true;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
    public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        MainActivity mainActivity = this.activity;
        // On non-touch devices a tap closes any open side or right panel, or else hides a
        // visible info bar, or else opens the side panel. screenLocked is not consulted on this path.
        if (!mainActivity.isTouchScreen) {
            if (mainActivity.sidePanelVisible || mainActivity.rightPanelVisible) {
                mainActivity.hideAllPanels();
                return true;
            }
            if (mainActivity.infoBarVisible) {
                mainActivity.hideInfoBar();
                return true;
            }
            mainActivity.showSidePanel();
            return true;
        }
        if (mainActivity.screenLocked) {
            mainActivity.showBadge();
            return true;
        }
        // On touchscreens with no panel open, the tap toggles the player controls: visible controls
        // are hidden through hideOverlays, and hidden ones are shown.
        if (!mainActivity.sidePanelVisible && !mainActivity.rightPanelVisible) {
            if (mainActivity.playerControlsVisible) {
                mainActivity.hideOverlays();
                return true;
            }
            mainActivity.showPlayerControls();
            return true;
        }
        mainActivity.hideAllPanels();
        return true;
    }
}

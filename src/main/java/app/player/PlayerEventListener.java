/*
 * Reacts to player state, size and error callbacks by updating the shared PlaybackController
 * fields, the overlay and the activity's info bar, and by requesting reconnects. Playback state
 * drives the screen keep-on flag, the buffering and switch timers and the status text, while video
 * size sets the resolution label. Errors record the HTTP status and choose a reconnect message,
 * with a one-time fallback that turns off hevc for a set of error codes. Every reconnect goes
 * through PlaybackController.scheduleReconnect.
 */
package app.player;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;

import androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException;

import android.os.SystemClock;

import com.calretec.jptv.MainActivity;

import app.channels.ChannelItem;

public final class PlayerEventListener implements Player.Listener {

    public final PlaybackController controller;

    public PlayerEventListener(PlaybackController controller) {
        this.controller = controller;
    }

    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        // playerView may be null, so the keep-on flag is set only when a view exists.
        if (controller.playerView != null) controller.playerView.setKeepScreenOn(isPlaying);
        controller.overlay.setPlaybackState(isPlaying);
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING: // buffering
                // bufferStartMs marks when buffering began and is cleared back to 0 once playback
                // is ready.
                controller.bufferStartMs = SystemClock.elapsedRealtime();
                ChannelItem channel = controller.channel;
                String name = channel == null || channel.name == null ? "kênh" : channel.name;
                controller.overlay.updateStatus("Đang tải " + name + "...", true);
                break;
            case Player.STATE_READY: // ready
                // Becoming ready resets the retry count, so later failures start counting afresh.
                controller.retryCount = 0;
                controller.bufferStartMs = 0;
                controller.switchStartMs = SystemClock.elapsedRealtime();
                // The screen is kept on and playback shown as running only if the user has not
                // paused.
                if (controller.playerView != null) controller.playerView.setKeepScreenOn(!controller.userPaused);
                controller.overlay.updateStatus("", false);
                controller.overlay.setPlaybackState(!controller.userPaused);
                break;
            case Player.STATE_ENDED: // ended
                // Reaching the end is treated like a dropped stream and triggers a reconnect.
                PlaybackController.scheduleReconnect(controller, "Đang kết nối lại luồng trực tiếp");
                break;
            case Player.STATE_IDLE: // idle
                if (controller.playerView != null) controller.playerView.setKeepScreenOn(false);
                break;
        }
    }

    @Override
    public final void onVideoSizeChanged(VideoSize videoSize) {
        // Non-positive heights are ignored, so the label keeps its last value; a height of 720
        // becomes "720p".
        if (videoSize.height <= 0) return;
        String resText = videoSize.height + "p";
        MainActivity activity = controller.overlay.activity;
        activity.resolutionLabel = resText.equals("--") ? "" : resText;
        activity.updateChannelInfo();
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        // Look for an HTTP status error at most 10 causes deep
        Throwable cause = error;
        InvalidResponseCodeException t = null;
        for (int depth = 0; cause != null && depth < 10; depth++) {
            if (cause instanceof InvalidResponseCodeException) {
                t = (InvalidResponseCodeException) cause;
                break;
            }
            cause = cause.getCause();
        }
        // Only positive status codes overwrite lastHttpStatus; otherwise it keeps its previous value.
        if (t != null && t.responseCode > 0) controller.lastHttpStatus = t.responseCode;
        // The fallbackToH264 flag lets this fallback happen once; after that these error codes fall
        // through to the reconnect branches below.
        if ((error.errorCode == PlaybackException.ERROR_CODE_DECODER_INIT_FAILED || error.errorCode == PlaybackException.ERROR_CODE_DECODING_FAILED || error.errorCode == PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED || error.errorCode == PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES)
                && !controller.fallbackToH264) {
            controller.fallbackToH264 = true;
            controller.isHevcSupported = false;
            PlaybackController.scheduleReconnect(controller, "Thiết bị không hỗ trợ luồng gốc, chuyển luồng tương thích");
            return;
        }
        // Branches are checked in order: 401 or 403, then 429 or 500 and up, then everything else,
        // including errors with no HTTP status, so every error leads to a reconnect.
        if (t != null && (t.responseCode == 401 || t.responseCode == 403)) {
            PlaybackController.scheduleReconnect(controller, "Đang làm mới phiên phát...");
        } else if (t != null && (t.responseCode == 429 || t.responseCode >= 500)) {
            PlaybackController.scheduleReconnect(controller, "Máy chủ đang bận, tự đổi nút khác");
        } else {
            PlaybackController.scheduleReconnect(controller, "Mất kết nối luồng, đang khôi phục...");
        }
    }
}

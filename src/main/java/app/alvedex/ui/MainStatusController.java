/*
 * Serves MainActivity in two roles. As a MediaCodecAdapter.Factory, createAdapter picks between two adapter factories
 * by the value in media3.Util.SDK_INT and a package-manager feature check. Its status methods write the
 * activity's hintShown flag and the binding's text views. Every status change ends in
 * updateNavigationVisibility, so the activity recomputes its navigation after the flag is written.
 */
package app.alvedex.ui;

import android.content.Context;
import android.os.Build;

import androidx.media3.exoplayer.mediacodec.SynchronousMediaCodecAdapter;

import app.channels.ChannelItem;
import app.databinding.MainBinding;

import com.calretec.jptv.MainActivity;
import com.calretec.jptv.R;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter;

public final class MainStatusController implements MediaCodecAdapter.Factory {
    public final MainActivity activity;

    public MainStatusController(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public MediaCodecAdapter createAdapter(MediaCodecAdapter.Configuration configuration) throws IOException {
        // Values below 23 skip the feature check and fall through to the synchronous one. So do 23 to 27, and
        // 28 to 30 on devices without the tv_screen feature.
        int sdkInt = androidx.media3.common.util.Util.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.M) {
            Context context = this.activity;
            // Asynchronous adapter on API 31+, or on API 28+ Amazon TV devices.
            if (sdkInt >= Build.VERSION_CODES.S || (sdkInt >= Build.VERSION_CODES.P && context.getPackageManager().hasSystemFeature("com.amazon.hardware.tv_screen"))) {
                return new androidx.media3.exoplayer.mediacodec.DefaultMediaCodecAdapterFactory(context).forceEnableAsynchronous().createAdapter(configuration);
            }
        }
        return new SynchronousMediaCodecAdapter.Factory().createAdapter(configuration);
    }

    public void updateStatus(String statusText, boolean visible) {
        Intrinsics.checkNotNullParameter(statusText, "statusText");
        MainActivity mainActivity = this.activity;
        // The flag is written before the visibility branch, so hiding (visible false) clears it
        // without touching either text view.
        mainActivity.hintShown = visible;
        if (visible) {
            MainBinding binding = mainActivity.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            ChannelItem channel = mainActivity.currentChannel;
            String channelName;
            // A missing channel and a channel with a null name both fall back to the same string
            // resource.
            if (channel == null || (channelName = channel.name) == null) {
                channelName = mainActivity.getString(R.string.app_name);
            }
            binding.statusChannelText.setText(channelName);
            MainBinding binding2 = mainActivity.binding;
            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            // Whitespace-only text counts as blank too, so "  " is replaced by the fallback
            // resource string.
            if (StringsKt.isBlank(statusText)) {
                statusText = mainActivity.getString(R.string.status_connecting);
            }
            binding2.statusMessageText.setText(statusText);
        }
        mainActivity.updateNavigationVisibility();
    }

    public void setPlaybackState(boolean playing) {
        MainActivity mainActivity = this.activity;
        // Pausing leaves hintShown as it was, and only playing clears it; the play/pause icon is
        // updated in both cases.
        if (playing) {
            mainActivity.hintShown = false;
            mainActivity.updateNavigationVisibility();
        }
        mainActivity.updatePlayPauseIcon(playing);
    }
}

/*
 * Serves MainActivity in two roles. As a g0.l_2, its C method picks between two adapter factories
 * by the value in U.y_2.a and a package-manager feature check. Its status methods write the
 * activity's hintShown flag and the binding's text views. Every status change ends in
 * updateNavigationVisibility, so the activity recomputes its navigation after the flag is written.
 */
package app.alvedex.ui;

import android.content.Context;

import androidx.lifecycle.N_2;

import app.channels.ChannelItem;
import app.databinding.ActivityMainBinding;

import com.calretec.jptv.MainActivity;

import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import z1.z0_2;

public final class MainStatusController implements g0.l_2 {
    public final MainActivity activity;

    public MainStatusController(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public g0.m_2 C(z0_2 configuration) throws IOException {
        // Values below 23 skip the feature check and fall through to N_2(8). So do 23 to 27, and
        // 28 to 30 on devices without the tv_screen feature.
        int sdkInt = U.y_2.a;
        if (sdkInt >= 23) {
            Context context = this.activity;
            // Asynchronous adapter on API 31+, or on API 28+ Amazon TV devices.
            if (sdkInt >= 31 || (sdkInt >= 28 && context.getPackageManager().hasSystemFeature("com.amazon.hardware.tv_screen"))) {
                int trackType = R.F_2.g(((R.o_2) configuration.d).n);
                U.m_2.r("Creating an asynchronous MediaCodec adapter for track type " + U.y_2.C(trackType));
                return new C0.b_2(trackType).C(configuration);
            }
        }
        return new N_2(8).C(configuration);
    }

    public void updateStatus(String statusText, boolean visible) {
        Intrinsics.checkNotNullParameter(statusText, "statusText");
        MainActivity mainActivity = this.activity;
        // The flag is written before the visibility branch, so hiding (visible false) clears it
        // without touching either text view.
        mainActivity.hintShown = visible;
        if (visible) {
            ActivityMainBinding binding = mainActivity.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            ChannelItem channel = mainActivity.currentChannel;
            String channelName;
            // A missing channel and a channel with a null name both fall back to the same string
            // resource.
            if (channel == null || (channelName = channel.name) == null) {
                channelName = mainActivity.getString(2131755036);
                Intrinsics.checkNotNullExpressionValue(channelName, "getString(...)");
            }
            binding.statusChannelText.setText(channelName);
            ActivityMainBinding binding2 = mainActivity.binding;
            if (binding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            // Whitespace-only text counts as blank too, so "  " is replaced by the fallback
            // resource string.
            if (StringsKt.isBlank(statusText)) {
                statusText = mainActivity.getString(2131755117);
                Intrinsics.checkNotNullExpressionValue(statusText, "getString(...)");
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
        int movable = MainActivity.DEFAULT_MODE;
        mainActivity.updatePlayPauseIcon(playing);
    }
}

/*
 * Runs zero-argument actions for MainActivity, chosen by kind. Some kinds launch background tasks
 * or show toasts, some read values from prefs or the playback controller, and kind 5 advances
 * CdnHostSelector's host index and replays the current channel. Reading prefs or playerController
 * before MainActivity assigns them throws from throwUninitializedPropertyAccessException, so the
 * throw null after it is never reached.
 */
package app.alvedex.ui;

import app.channels.ChannelItem;
import app.channels.TvPrefs;
import app.player.PlaybackController;
import app.session.CdnHostSelector;
import app.session.WrappingCounter;

import com.calretec.jptv.MainActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class MainTask implements Function0 {
    public final int kind;
    public final MainActivity activity;

    public MainTask(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 0:
                mainActivity.updateVipBadge();
                // The VIP badge is refreshed first. Then AutoSelectChannelTask is handed to
                // launch along with getLifecycleScope(mainActivity) and DEFAULT.
                kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(mainActivity), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new AutoSelectChannelTask(mainActivity));
                return unit;
            case 1:
                TvPrefs tvPrefs = mainActivity.prefs;
                if (tvPrefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // Kinds 1 and 3 both return getOrCreateVid's value; kind 2 returns the VIP token
                // instead.
                return tvPrefs.getOrCreateVid();
            case 2:
                TvPrefs tvPrefs2 = mainActivity.prefs;
                if (tvPrefs2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                return tvPrefs2.getVipToken();
            case 3:
                TvPrefs tvPrefs3 = mainActivity.prefs;
                if (tvPrefs3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                return tvPrefs3.getOrCreateVid();
            case 4:
                PlaybackController playbackController = mainActivity.playerController;
                if (playbackController == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("playerController");
                    throw null;
                }
                return playbackController.isPlaying();
            case 5:
                PlaybackController playbackController2 = mainActivity.playerController;
                if (playbackController2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("playerController");
                    throw null;
                }
                ChannelItem channelItem = playbackController2.channel;
                // With no channel on the controller, nothing changes and Unit is returned.
                if (channelItem != null) {
                    List list = CdnHostSelector.hostOrigins;
                    // The host index advances before getServerLabel reads the label for the
                    // channel's cid. The label is then written to the overlay's activity,
                    // refreshed and shown as a toast before playChannel replays the same channel
                    // with false.
                    CdnHostSelector.hostIndex.updateAndGet(new WrappingCounter());
                    String serverLabel = CdnHostSelector.getServerLabel(channelItem.cid);
                    MainStatusController overlay = playbackController2.overlay;
                    Intrinsics.checkNotNullParameter(serverLabel, "nodeLabel");
                    MainActivity overlayActivity = overlay.activity;
                    overlayActivity.serverLabel = serverLabel;
                    overlayActivity.updateChannelInfo();
                    String str = "Đang chuyển máy chủ ".concat(serverLabel);
                    Intrinsics.checkNotNullParameter(str, "message");
                    overlayActivity.showToast(str);
                    playbackController2.playChannel(channelItem, false);
                }
                return unit;
            case 6:
                // The toast appears before VersionCheckTask is handed to kotlinx.coroutines.launch in the same form
                // as kind 0.
                mainActivity.showToast("Đang kiểm tra bản cập nhật...");
                kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(mainActivity), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new VersionCheckTask(mainActivity));
                return unit;
            case 7:
                // runOnUiThread makes ActivityTask kind 0 run on the UI thread even when invoke is
                // called from another thread.
                mainActivity.runOnUiThread(new ActivityTask(mainActivity, 0));
                return unit;
            default:
                // Any unlisted kind, 8 included, returns the activity's isTouchScreen flag.
                return mainActivity.isTouchScreen;
        }
    }
}

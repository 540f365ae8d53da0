/*
 * Routes a click to one of twenty-one player actions on the activity, picked by the integer action
 * code fixed when the listener is built, so one class serves every control button. Each branch
 * reads or changes state kept on the activity, such as the screenLocked lock flag, scaleToFill, the
 * preference store, the subtitle manager and the current channel. Most branches then start the
 * panel job or the overlay job again, depending on whether the player controls are visible.
 * Settings that persist are written to the prefs' SharedPreferences before the affected views are
 * refreshed. The settings branch builds its dialog inline and throws if the layout lacks a
 * required view.
 */
package app.alvedex.ui;

import android.app.Dialog;
import android.os.Build;
import android.util.Rational;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.media3.ui.AspectRatioFrameLayout;

import app.channels.ChannelItem;
import app.channels.Language;
import app.channels.SubtitleMode;
import app.channels.TvPrefs;
import app.compat.PictureInPictureHelper;
import app.databinding.MainBinding;
import app.guide.ActionClickListener;
import app.guide.DismissCallback;
import app.guide.DismissClickListener;
import app.player.PlaybackController;
import app.player.SubtitleManager;
import app.text.StringConcat;
import app.views.LoginDialog;

import com.calretec.jptv.MainActivity;
import com.calretec.jptv.ui.TvGlassLinearLayout;
import com.calretec.jptv.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;

public final class ControlClickListener implements View.OnClickListener {
    /**
     * Selects the branch of onClick: codes 0 to 19 have their own branch, and any other value,
     * negative or larger, falls to the default info-bar branch.
     */
    public final int action;
    /**
     * Every branch acts on this activity's fields and methods; the listener keeps no state of its
     * own between clicks.
     */
    public final MainActivity activity;

    public ControlClickListener(MainActivity mainActivity, int action) {
        this.action = action;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity;
        String user = "";
        switch (this.action) {
            case 0: {
                mainActivity = this.activity;
                mainActivity.hideOverlays();
                mainActivity.showSidePanel();
                return;
            }
            case 1: {
                mainActivity = this.activity;
                // Steps the channel by -1 here and by 1 in case 2, then starts the panel job again
                // after either switch.
                mainActivity.switchChannel(-1);
                mainActivity.startPanelJob();
                return;
            }
            case 2: {
                mainActivity = this.activity;
                mainActivity.switchChannel(1);
                mainActivity.startPanelJob();
                return;
            }
            case 3: {
                mainActivity = this.activity;
                PlaybackController playerController = mainActivity.playerController;
                // togglePlayPause reports the new state, and that one flag drives both the icon
                // and the toast: true gives the resume text and false the paused text. The panel
                // job restarts only while the player controls are visible.
                boolean toggle = playerController.togglePlayPause();
                mainActivity.updatePlayPauseIcon(toggle);
                mainActivity.showToast(toggle ? "Tiếp tục phát" : "Đã tạm dừng");
                if (mainActivity.playerControlsVisible) {
                    mainActivity.startPanelJob();
                    return;
                }
                return;
            }
            case 4: {
                mainActivity = this.activity;
                // scaleToFill is flipped first, and the resize mode (4 or 0), the icon and the
                // toast all read the new value, so the three always agree.
                mainActivity.scaleToFill = !mainActivity.scaleToFill;
                MainBinding mainBinding = mainActivity.binding;
                mainBinding.playerView.setResizeMode(mainActivity.scaleToFill ? AspectRatioFrameLayout.RESIZE_MODE_ZOOM : AspectRatioFrameLayout.RESIZE_MODE_FIT);
                MainBinding iconBinding = mainActivity.binding;
                iconBinding.resizeIcon.setImageResource(mainActivity.scaleToFill ? R.drawable.ic_fill : R.drawable.ic_fit);
                mainActivity.showToast(mainActivity.scaleToFill ? "Tràn màn hình" : "Vừa khung hình");
                if (mainActivity.playerControlsVisible) {
                    mainActivity.startPanelJob();
                    return;
                }
                return;
            }
            case 5: {
                // Picture-in-picture needs API 26 or newer.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    return;
                }
                mainActivity = this.activity;
                mainActivity.hideOverlays();
                // Overlays are hidden before picture-in-picture starts with a fixed 16:9 aspect
                // ratio.
                PictureInPictureHelper.enterMode(mainActivity, PictureInPictureHelper.builder().setAspectRatio(new Rational(16, 9)).build());
                return;
            }
            case 6: {
                mainActivity = this.activity;
                // screenLocked works as the screen lock: while it is true, case 19, the default branch
                // and the touch listener's drag and swipe handling do nothing. Within this
                // listener only case 7 clears it.
                mainActivity.screenLocked = true;
                mainActivity.hideOverlays();
                mainActivity.hideAllPanels();
                mainActivity.showBadge();
                mainActivity.showToast("Đã khóa màn hình");
                return;
            }
            case 7: {
                mainActivity = this.activity;
                // Unlocking clears the flag, removes the badge and brings the player controls
                // back.
                mainActivity.screenLocked = false;
                mainActivity.hideBadge();
                mainActivity.showPlayerControls();
                mainActivity.showToast("Đã mở khóa màn hình");
                return;
            }
            case 8: {
                // Switches to the next subtitle mode, saves it and refreshes the cues.
                mainActivity = this.activity;
                TvPrefs tvPrefs = mainActivity.prefs;
                // The next mode comes from the current ordinal: 0 goes to BILINGUAL, 1 to OFF and
                // 2 to VI, and any other ordinal throws. Repeated presses therefore walk a fixed
                // cycle through the three modes.
                int ordinal = tvPrefs.getSubtitleMode().ordinal();
                SubtitleMode offMode = SubtitleMode.OFF;
                SubtitleMode subtitleMode;
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        if (ordinal != 2) {
                            throw new kotlin.NoWhenBranchMatchedException();
                        }
                        subtitleMode = SubtitleMode.VI;
                    } else {
                        subtitleMode = offMode;
                    }
                } else {
                    subtitleMode = SubtitleMode.BILINGUAL;
                }
                TvPrefs savedPrefs = mainActivity.prefs;
                // The new mode's code is saved under "jp_tv_sub_mode" before the manager is
                // updated; apply() commits the edit in the background.
                savedPrefs.prefs.edit().putString("jp_tv_sub_mode", subtitleMode.code).apply();
                SubtitleManager subtitleManager = mainActivity.subtitleManager;
                subtitleManager.subtitleMode = subtitleMode;
                // Switching to OFF drops the current cue texts and status and sends empty strings
                // to the cueDisplay, so nothing from the previous mode is kept.
                if (subtitleMode == offMode) {
                    subtitleManager.currentCueText = null;
                    subtitleManager.currentCueSecondary = null;
                    subtitleManager.currentCueStatus = null;
                    subtitleManager.cueDisplay.invoke("", "", "");
                }
                SubtitleManager cueManager = mainActivity.subtitleManager;
                PlaybackController positionController = mainActivity.playerController;
                androidx.media3.exoplayer.ExoPlayer player = positionController.player;
                // Cues are recomputed at the player's live offset, or at 0 ms when no player
                // exists yet.
                long liveOffsetMs = player != null ? positionController.liveOffsetMs(player) : 0L;
                cueManager.updateCues(liveOffsetMs);
                mainActivity.updateFavoriteButton();
                mainActivity.updateChannelInfo();
                mainActivity.showToast("Phụ đề: ".concat(subtitleMode.label));
                // The panel job restarts while the controls are visible; otherwise the overlay job
                // restarts.
                if (mainActivity.playerControlsVisible) {
                    mainActivity.startPanelJob();
                } else {
                    mainActivity.startOverlayJob();
                }
                return;
            }
            case 9: {
                mainActivity = this.activity;
                mainActivity.hideOverlays();
                mainActivity.hideInfoBar();
                mainActivity.showChannelPanel();
                return;
            }
            case 10: {
                mainActivity = this.activity;
                // With no current channel nothing is toggled, but the panel or overlay job below
                // still restarts.
                ChannelItem channel = mainActivity.currentChannel;
                if (channel != null) {
                    TvPrefs tvPrefs = mainActivity.prefs;
                    String cid = channel.cid;
                    // The stored favorite ids are turned into an editable list, so the whole list
                    // can be changed and written back in one piece.
                    ArrayList favoriteCids = new ArrayList(tvPrefs.getFavoriteCids());
                    // An id that is already present is removed; a new one is inserted at index 0,
                    // so the newest favorite comes first. For example, [a, b] plus c gives [c, a,
                    // b], and a second press on c gives [a, b] again.
                    if (favoriteCids.contains(cid)) {
                        favoriteCids.remove(cid);
                    } else {
                        favoriteCids.add(0, cid);
                    }
                    // The whole list is rewritten as a JSON array string under "jp_tv_fav_cids",
                    // replacing the previous value.
                    JSONArray jsonArray = new JSONArray();
                    Iterator it = favoriteCids.iterator();
                    while (it.hasNext()) {
                        jsonArray.put((String) it.next());
                    }
                    tvPrefs.prefs.edit().putString("jp_tv_fav_cids", jsonArray.toString()).apply();
                    // Membership after the toggle decides whether the toast uses the added wording
                    // or the removed wording.
                    boolean isFavorite = favoriteCids.contains(cid);
                    mainActivity.updateFavoriteButton();
                    mainActivity.updateChannelInfo();
                    // The favorite button, channel info and channel list are refreshed so every
                    // view reflects the new favorite state.
                    mainActivity.updateChannelList(false);
                    String channelName = channel.name;
                    String prefix;
                    String suffix;
                    if (isFavorite) {
                        prefix = "Đã thêm ";
                        suffix = " vào Yêu thích";
                    } else {
                        prefix = "Đã bỏ ";
                        suffix = " khỏi Yêu thích";
                    }
                    mainActivity.showToast(StringConcat.joinParts(prefix, channelName, suffix));
                }
                if (mainActivity.playerControlsVisible) {
                    mainActivity.startPanelJob();
                    return;
                } else {
                    mainActivity.startOverlayJob();
                    return;
                }
            }
            case 11: {
                mainActivity = this.activity;
                // Overlays, the info bar and the bottom banner are hidden before the settings
                // dialog is built.
                mainActivity.hideOverlays();
                mainActivity.hideInfoBar();
                mainActivity.hideBottomBanner();
                LoginDialog dialogsHelper = mainActivity.tvDialogsHelper;
                String serverLabel = mainActivity.serverLabel;
                // Tasks 5 and 6 become the actions of the server button and the check-update button
                // below.
                MainTask serverAction = new MainTask(mainActivity, 5);
                MainTask checkUpdateAction = new MainTask(mainActivity, 6);
                Dialog dialog = (Dialog) dialogsHelper.dialog;
                // Any dialog the helper still holds is dismissed and dropped first, so at most one
                // helper dialog is open at a time.
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialogsHelper.dialog = null;
                View root = LayoutInflater.from((MainActivity) dialogsHelper.activity).inflate(R.layout.tv_settings_dialog, null, false);
                // missingId always holds the id of the lookup in progress. If any lookup returns
                // null, the chain stops and the exception at the end names that id's resource.
                int missingId = R.id.btnCloseSettings;
                TextView closeButton = (TextView) root.findViewById(R.id.btnCloseSettings);
                if (closeButton != null) {
                    missingId = R.id.btnCheckUpdate;
                    LinearLayout checkUpdateButton = (LinearLayout) root.findViewById(R.id.btnCheckUpdate);
                    if (checkUpdateButton != null) {
                        missingId = R.id.btnServer;
                        LinearLayout serverButton = (LinearLayout) root.findViewById(R.id.btnServer);
                        if (serverButton != null) {
                            missingId = R.id.btnVipLogin;
                            LinearLayout vipButton = (LinearLayout) root.findViewById(R.id.btnVipLogin);
                            if (vipButton != null) {
                                missingId = R.id.tvVersion;
                                TextView versionText = (TextView) root.findViewById(R.id.tvVersion);
                                if (versionText != null) {
                                    missingId = R.id.tvServer;
                                    TextView serverText = (TextView) root.findViewById(R.id.tvServer);
                                    if (serverText != null) {
                                        missingId = R.id.tvVipStatus;
                                        TextView vipStatusText = (TextView) root.findViewById(R.id.tvVipStatus);
                                        if (vipStatusText != null) {
                                            // Every required view was found, so the inflated root
                                            // becomes the dialog's content.
                                            TvGlassLinearLayout tvGlassLinearLayout = (TvGlassLinearLayout) root;
                                            dialog = dialogsHelper.createDialog(tvGlassLinearLayout, 430);
                                            String vipStatus = "\u0110ang đăng nhập: ";
                                            TvPrefs tvPrefs = (TvPrefs) dialogsHelper.prefs;
                                            String vipUser = tvPrefs.prefs.getString("jp_tv_vip_user", "");
                                            // A null stored user leaves user empty. The status
                                            // reads not logged in when VIP is inactive or kotlin.text.isBlank
                                            // returns true for user; otherwise the user name is
                                            // appended.
                                            if (vipUser != null) {
                                                user = vipUser;
                                            }
                                            if (!tvPrefs.isVipActive() || kotlin.text.StringsKt.isBlank(user)) {
                                                vipStatus = "Chưa đăng nhập";
                                            } else {
                                                vipStatus = vipStatus.concat(user);
                                            }
                                            vipStatusText.setText(vipStatus);
                                            serverText.setText(serverLabel);
                                            // The version label is assembled piece by piece as
                                            // "Phiên bản v1.1.7".
                                            StringBuilder stringBuilder = new StringBuilder();
                                            stringBuilder.append("Phiên bản v1.");
                                            stringBuilder.append(1);
                                            stringBuilder.append('.');
                                            stringBuilder.append(7);
                                            versionText.setText(stringBuilder.toString());
                                            // The VIP, server and check-update buttons each get an
                                            // ActionClickListener tied to this dialog, and the
                                            // close button gets a DismissClickListener. Dismissal
                                            // is reported back to the helper through
                                            // DismissCallback.
                                            vipButton.setOnClickListener(new ActionClickListener(dialog, 3, dialogsHelper));
                                            serverButton.setOnClickListener(new ActionClickListener(dialog, 4, serverAction));
                                            checkUpdateButton.setOnClickListener(new ActionClickListener(dialog, 5, checkUpdateAction));
                                            closeButton.setOnClickListener(new DismissClickListener(dialog, 2));
                                            dialog.setOnDismissListener(new DismissCallback(dialogsHelper, 0));
                                            // The helper keeps the new dialog before the success
                                            // callback runs and before show(), so the next open
                                            // can dismiss it.
                                            dialogsHelper.dialog = dialog;
                                            ((MainCallback) dialogsHelper.onSuccessCallback).invoke(Boolean.valueOf(true));
                                            dialog.show();
                                            vipButton.requestFocus();
                                            return;
                                        }
                                        missingId = R.id.tvVipStatus;
                                    } else {
                                        missingId = R.id.tvServer;
                                    }
                                } else {
                                    missingId = R.id.tvVersion;
                                }
                            }
                        }
                    }
                }
                // This line is reached only when a required view is missing; the resource name
                // makes the missing id readable in the error.
                String resourceName = root.getResources().getResourceName(missingId);
                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
            }
            case 12: {
                mainActivity = this.activity;
                // The side panel is closed before the helper's dialog is shown.
                mainActivity.hideSidePanel();
                LoginDialog dialogsHelper = mainActivity.tvDialogsHelper;
                dialogsHelper.showDialog();
                return;
            }
            case 13: {
                mainActivity = this.activity;
                // Cases 13, 14 and 15 switch the EPG language to VI, RM and JA respectively.
                mainActivity.changeEpgLanguage(Language.VI);
                return;
            }
            case 14: {
                mainActivity = this.activity;
                mainActivity.changeEpgLanguage(Language.RM);
                return;
            }
            case 15: {
                mainActivity = this.activity;
                mainActivity.changeEpgLanguage(Language.JA);
                return;
            }
            case 16: {
                // Cases 16, 17 and 18 all do the same thing: they close every panel.
                this.activity.hideAllPanels();
                return;
            }
            case 17: {
                this.activity.hideAllPanels();
                return;
            }
            case 18: {
                this.activity.hideAllPanels();
                return;
            }
            case 19: {
                mainActivity = this.activity;
                // The side panel opens only while the screen is not locked by case 6.
                if (!mainActivity.screenLocked) {
                    mainActivity.showSidePanel();
                    return;
                }
                return;
            }
            default: {
                mainActivity = this.activity;
                // Every unmatched action code lands here, and it shows the info bar unless the
                // screen is locked.
                if (!mainActivity.screenLocked) {
                    mainActivity.showInfoBar();
                    return;
                }
                return;
            }
        }
    }
}

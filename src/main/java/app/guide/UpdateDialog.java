/*
 * Shows the app-update dialog for one OtaReleaseInfo and tracks its download and install state on
 * screen. show() does one of two things: if a dialog for the same version is already visible, it
 * only makes that dialog mandatory; otherwise it replaces it. Replacing resets per-version
 * download state, binds the layout, sizes the window, fills in the version and notes text, decides
 * which buttons appear and wires their listeners. install() checks the package-install permission,
 * passes the APK to UpdateInstaller and switches the dialog into its install-again state. The
 * fields release, mandatory, apkFile, apkDownloaded and shownVersionCode are shared between these
 * calls and the listeners that receive this object.
 */
package app.guide;

import app.channels.OtaReleaseInfo;
import app.alvedex.ui.MainCallback;
import app.alvedex.ui.MainTask;
import app.update.UpdateInstaller;
import app.views.LoginDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calretec.jptv.MainActivity;
import com.calretec.jptv.R;
import com.calretec.jptv.ui.TvGlassLinearLayout;

import java.io.File;
import java.util.ArrayList;

import kotlinx.coroutines.Job;

/**
 * Hộp thoại cập nhật ứng dụng.
 */
public final class UpdateDialog {
    public final MainActivity activity;
    public final androidx.lifecycle.LifecycleCoroutineScope lifecycleScope;
    /**
     * Read in show(). A true value makes all three buttons unfocusable and skips the initial focus
     * request.
     */
    public final MainTask stateHolder;
    public final MainCallback callback;
    /**
     * The dialog currently shown, or null. show() checks it to decide between updating the open
     * dialog in place and building a new one.
     */
    public Dialog dialog;
    public LoginDialog views;

    public OtaReleaseInfo release;
    /**
     * Set by install() and reset when a different versionCode is shown. Together with apkFile it
     * decides whether show() opens in install mode.
     */
    public boolean apkDownloaded;
    public boolean unknownSourcesRequested;
    public boolean installSucceeded;
    public boolean mandatory;
    public File apkFile;
    /**
     * The version that apkFile and the download flags belong to. It is 0 until the first show().
     */
    public int shownVersionCode;
    public Job installTask;

    public UpdateDialog(
        MainActivity activity,
        androidx.lifecycle.LifecycleCoroutineScope lifecycleScope,
        MainTask stateHolder,
        MainCallback callback
    ) {
        this.activity = activity;
        this.lifecycleScope = lifecycleScope;
        this.stateHolder = stateHolder;
        this.callback = callback;
    }

    /**
     * Either upgrades the visible dialog for the same release or builds a new one. Callers may
     * call it repeatedly for the same release without stacking dialogs.
     */
    public final void show(OtaReleaseInfo rel, boolean isMandatory) {
        // A release whose minVersionCode is above 9 is treated as mandatory even when the caller
        // passes false.
        boolean mandatoryResolved = isMandatory || rel.minVersionCode > 9;
        Dialog existing = dialog;
        LoginDialog existingViews = views;
        // The same version is already on screen, so nothing is rebuilt. The dialog can only go
        // from optional to mandatory, never back.
        if (existing != null && existing.isShowing() && release != null && release.versionCode == rel.versionCode && existingViews != null) {
            if (mandatoryResolved && !mandatory) {
                mandatory = true;
                existing.setCancelable(false);
                existing.setCanceledOnTouchOutside(false);
                ((TextView) existingViews.tertiaryButton).setVisibility(View.GONE);
                ((TextView) existingViews.secondaryButton).setVisibility(View.VISIBLE);
                // Button visibility just changed, so the left/right focus chain must be rebuilt;
                // otherwise it would still point at the hidden tertiary button.
                linkFocus(existingViews);
            }
            return;
        }

        // Showing a different version discards the old APK reference and flags, so an APK for
        // another release is never offered for install.
        if (shownVersionCode != rel.versionCode) {
            apkFile = null;
            shownVersionCode = rel.versionCode;
            apkDownloaded = false;
            installSucceeded = false;
        }

        // The fields are cleared before the old dialog is dismissed, so from that point on they no
        // longer refer to it.
        Dialog dismissing = this.dialog;
        this.dialog = null;
        this.views = null;
        if (dismissing != null) {
            dismissing.dismiss();
        }

        this.release = rel;
        this.mandatory = mandatoryResolved;

        Context ctx = activity;
        View root = LayoutInflater.from(ctx).inflate(R.layout.tv_update_dialog, null, false);

        // Tìm các view con theo thứ tự; dừng ở view đầu tiên bị thiếu
        TextView primaryButton = null;
        TextView secondaryButton = null;
        TextView tertiaryButton = null;
        LinearLayout progressContainer = null;
        ProgressBar progressBar = null;
        TextView statusText = null;
        TextView notesText = null;
        TextView percentText = null;
        TextView titleText = null;
        TextView versionText = null;
        // missingId stays 0 only if every lookup returned a view. The labeled block is left at the
        // first null, so the views after it stay null and the throw below must fire.
        int missingId = 0;
        bindViews:
        {
            primaryButton = (TextView) root.findViewById(R.id.btnUpdatePrimary);
            if (primaryButton == null) {
                missingId = R.id.btnUpdatePrimary;
                break bindViews;
            }
            secondaryButton = (TextView) root.findViewById(R.id.btnUpdateBrowser);
            if (secondaryButton == null) {
                missingId = R.id.btnUpdateBrowser;
                break bindViews;
            }
            tertiaryButton = (TextView) root.findViewById(R.id.btnUpdateLater);
            if (tertiaryButton == null) {
                missingId = R.id.btnUpdateLater;
                break bindViews;
            }
            progressContainer = (LinearLayout) root.findViewById(R.id.llUpdateProgress);
            if (progressContainer == null) {
                missingId = R.id.llUpdateProgress;
                break bindViews;
            }
            progressBar = (ProgressBar) root.findViewById(R.id.pbUpdate);
            if (progressBar == null) {
                missingId = R.id.pbUpdate;
                break bindViews;
            }
            statusText = (TextView) root.findViewById(R.id.tvUpdateStatus);
            if (statusText == null) {
                missingId = R.id.tvUpdateStatus;
                break bindViews;
            }
            notesText = (TextView) root.findViewById(R.id.tvUpdateNotes);
            if (notesText == null) {
                missingId = R.id.tvUpdateNotes;
                break bindViews;
            }
            percentText = (TextView) root.findViewById(R.id.tvUpdatePercent);
            if (percentText == null) {
                missingId = R.id.tvUpdatePercent;
                break bindViews;
            }
            titleText = (TextView) root.findViewById(R.id.tvUpdateTitle);
            if (titleText == null) {
                missingId = R.id.tvUpdateTitle;
                break bindViews;
            }
            versionText = (TextView) root.findViewById(R.id.tvUpdateVersion);
            if (versionText == null) {
                missingId = R.id.tvUpdateVersion;
                break bindViews;
            }
        }
        // A layout without one of the required views fails fast, and the message names the missing
        // resource.
        if (missingId != 0) {
            String resourceName = root.getResources().getResourceName(missingId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        LoginDialog holder = new LoginDialog((TvGlassLinearLayout) root, primaryButton, secondaryButton,
                tertiaryButton, progressContainer, progressBar, statusText, notesText, percentText, titleText,
                versionText);

        Dialog dlg = new Dialog(activity);
        dlg.setContentView(root);
        // A mandatory dialog cannot be closed with back or by touching outside it.
        dlg.setCancelable(!mandatoryResolved);
        dlg.setCanceledOnTouchOutside(!mandatoryResolved);

        Window window = dlg.getWindow();
        if (window != null) {
            // The window background is transparent and the area behind is dimmed to 0.28.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setDimAmount(0.28f);
            Context wCtx = window.getContext();
            DisplayMetrics metrics = wCtx.getResources().getDisplayMetrics();
            // Example at 1920px width and density 2: the candidate is 1190, the floor is 280dp =
            // 560, and the cap is min(540dp = 1080, 1920 − 64 = 1856) = 1080. RangesKt.coerceIn receives these
            // three values.
            int w = (int) (metrics.widthPixels * 0.62);
            int maxWidth = metrics.widthPixels - dpToPx(32);
            if (maxWidth < dpToPx(280)) maxWidth = dpToPx(280);
            int varMaxWidth = Math.min(dpToPx(540), maxWidth);
            int clampW = kotlin.ranges.RangesKt.coerceIn(w, dpToPx(280), varMaxWidth);
            window.setLayout(clampW, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        AmbientBlur.update();

        long sizeBytes = rel.sizeBytes;
        String sizeStr = "";
        if (sizeBytes > 0) {
            // Example: 15728640 bytes gives "15.0 MB". The format uses the default locale, so the
            // decimal mark can differ. A size of zero or less adds no size suffix.
            sizeStr = String.format("%.1f MB", sizeBytes / (1024.0 * 1024.0));
        }
        String versionInfo = "Phiên bản v" + rel.versionName + " (mã " + rel.versionCode + ")";
        if (sizeStr.length() > 0) {
            versionInfo = versionInfo + " - " + sizeStr;
        }
        String notes = rel.notes;
        // When kotlin.text.isBlank returns true for the notes, a fixed message asking the user to update is
        // shown instead.
        if (kotlin.text.StringsKt.isBlank(notes)) {
            notes = "Vui lòng cập nhật lên phiên bản mới để tiếp tục sử dụng.";
        }

        titleText.setText(ctx.getString(R.string.update_title));
        versionText.setText(versionInfo);
        notesText.setText(notes);
        progressContainer.setVisibility(View.GONE);

        // The value is cast straight to Boolean, so the state holder must return a Boolean here.
        boolean appDisabled = (Boolean) stateHolder.invoke();
        boolean focusable = !appDisabled;
        tertiaryButton.setFocusable(focusable);
        secondaryButton.setFocusable(focusable);
        primaryButton.setFocusable(focusable);

        // The tertiary button exists only in optional dialogs. The secondary button shows when the
        // update is mandatory or an APK has already been handled.
        tertiaryButton.setVisibility(mandatoryResolved ? View.GONE : View.VISIBLE);
        secondaryButton.setVisibility(!mandatoryResolved && !apkDownloaded ? View.GONE : View.VISIBLE);

        File existingFile = apkFile;
        // Install mode needs both the flag and a file that still exists on disk. A deleted file
        // falls back to the download state.
        if (existingFile != null && existingFile.exists() && apkDownloaded) {
            primaryButton.setText(ctx.getString(R.string.update_install));
            statusText.setText(ctx.getString(R.string.update_download_again));
            statusText.setVisibility(View.VISIBLE);
            secondaryButton.setVisibility(View.VISIBLE);
        } else {
            primaryButton.setText(ctx.getString(R.string.update_download));
            statusText.setVisibility(View.GONE);
        }

        // Must run after all visibility decisions, because only visible buttons are linked.
        linkFocus(holder);

        tertiaryButton.setOnClickListener(new ActionClickListener(this, 2, dlg));

        secondaryButton.setOnClickListener(new UpdateClickListener(this, rel, holder, 0));

        primaryButton.setOnClickListener(new UpdateClickListener(this, holder, rel));

        dlg.setOnDismissListener(new DialogDismissListener(this, dlg));

        // Stored before show(), so a show() call for the same version made from this point on
        // takes the update-in-place path.
        this.dialog = dlg;
        this.views = holder;

        dlg.show();
        // When the state holder reports true, focus is left where it is.
        if (!appDisabled) {
            primaryButton.requestFocus();
        }
    }

    /**
     * Installs a downloaded APK, or sends the user to grant install permission first. The holder
     * must belong to the dialog being updated.
     */
    public final void install(File file, LoginDialog holder) {
        boolean allowed = true;
        // Below API 26 no runtime check is made and allowed stays true.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            allowed = activity.getPackageManager().canRequestPackageInstalls();
        }
        // Without permission nothing is installed. The user sees a message through callback and
        // must start the install again after returning.
        if (!allowed) {
            unknownSourcesRequested = true;
            String msg;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                msg = "Hãy vào Cài đặt hệ thống để cấp quyền cài đặt APK cho ứng dụng";
            } else {
                // If the per-app unknown-sources settings screen cannot be opened, the generic
                // settings hint is used instead.
                try {
                    Uri uri = Uri.parse("package:" + activity.getPackageName());
                    Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    msg = "Vui lòng bật cho phép cài ứng dụng từ nguồn này rồi quay lại";
                } catch (Exception e) {
                    msg = "Hãy vào Cài đặt hệ thống để cấp quyền cài đặt APK cho ứng dụng";
                }
            }
            callback.invoke(msg);
            return;
        }

        boolean opened = UpdateInstaller.installApk(activity, file);
        // Set even when the installer fails to open, so the dialog keeps offering Install plus the
        // re-download option for this version.
        apkDownloaded = true;
        ((TextView) holder.primaryButton).setEnabled(true);

        String primaryText = activity.getString(R.string.update_install);
        ((TextView) holder.primaryButton).setText(primaryText);
        String retryText = activity.getString(R.string.update_download_again);
        ((TextView) holder.statusText).setText(retryText);
        ((TextView) holder.statusText).setVisibility(View.VISIBLE);
        ((TextView) holder.secondaryButton).setVisibility(View.VISIBLE);

        // The secondary button may have just become visible, so the focus chain is rebuilt.
        linkFocus(holder);

        // installSucceeded only records whether the installer screen opened, not whether
        // installation finished.
        if (opened) {
            installSucceeded = true;
        } else {
            installSucceeded = false;
            callback.invoke("Không thể mở trình cài đặt, hãy chọn Tải qua trình duyệt");
        }
    }

    /**
     * Chains the visible buttons for left/right D-pad movement, in the order tertiary, secondary,
     * primary. Hidden buttons are skipped.
     */
    public static void linkFocus(LoginDialog views) {
        Iterable<TextView> shownButtons = kotlin.collections.CollectionsKt.listOf(
            new TextView[]{views.tertiaryButton, views.secondaryButton, views.primaryButton}
        );
        ArrayList<TextView> buttons = new ArrayList<>();
        for (Object next : shownButtons) {
            if (((TextView) next).getVisibility() == View.VISIBLE) {
                buttons.add((TextView) next);
            }
        }
        int n = buttons.size();
        // The first button's left link points to itself, so pressing left there keeps focus in
        // place. The right link goes to the following button while the index check passes, and to
        // itself otherwise.
        for (int i = 0; i < n; i++) {
            TextView btn = buttons.get(i);
            btn.setNextFocusLeftId((i > 0 ? buttons.get(i - 1) : btn).getId());
            btn.setNextFocusRightId((i < kotlin.collections.CollectionsKt.getLastIndex(buttons) ? buttons.get(i + 1) : btn).getId());
        }
    }

    /**
     * The result is truncated, not rounded. Example: 32dp at density 1.5 gives 48px, and 280dp at
     * density 2.625 gives 735px.
     */
    public final int dpToPx(int dp) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return (int) (dp * dm.density);
    }
}

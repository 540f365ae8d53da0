/*
 * Handles clicks for update and logout buttons, with kind choosing the action. Kind 0 opens the
 * release APK link in a browser, falling back first to a second link and then to a written hint.
 * Kind 1 installs an APK already downloaded or starts a download coroutine, and ignores taps while
 * a download runs. Any other kind disables a button and launches LogoutCoroutine. The Object
 * fields are cast on click, so each kind needs matching objects.
 */
package app.guide;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.channels.OtaReleaseInfo;
import app.session.StringDecoder;
import app.views.LoginDialog;

import java.io.File;

import kotlinx.coroutines.Job;

import app.binding.VipLoginBinding;

public final class UpdateClickListener implements View.OnClickListener {

    public final int kind;

    public final Object first;

    public final Object second;

    public final Object third;

    public UpdateClickListener(Object first, Object third, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.third = third;
        this.second = second;
    }

    public UpdateClickListener(UpdateDialog updateDialog, LoginDialog loginDialog, OtaReleaseInfo otaReleaseInfo) {
        this.kind = 1;
        this.first = updateDialog;
        this.second = loginDialog;
        this.third = otaReleaseInfo;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // The status TextView comes from the LoginDialog's onSuccessCallback field, cast
                // to TextView.
                TextView textView = (TextView) ((LoginDialog) this.second).onSuccessCallback;
                UpdateDialog updateDialog = (UpdateDialog) this.first;
                Context context = updateDialog.activity;
                OtaReleaseInfo release = (OtaReleaseInfo) this.third;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(release, "release");
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(release.apkUrl));
                    intent.addCategory("android.intent.category.BROWSABLE");
                    // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception unused) {
                    // fall back to the download page, then to a manual hint
                    try {
                        String fallback = StringDecoder.decode(0).concat("/tv");
                        Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse(fallback));
                        intent2.addCategory("android.intent.category.BROWSABLE");
                        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent2);
                    } catch (Exception unused2) {
                        // Reached only when both launches throw. A non-empty downloaderCode goes
                        // into the hint, otherwise a fixed message is used. The hint is shown and
                        // sent to updateDialog.callback, and the break skips the browser-opened
                        // message.
                        String code = kotlin.text.StringsKt.trim(release.downloaderCode).toString();
                        String str = code.length() > 0 ? "Mở trình duyệt hoặc Downloader nhập mã " + code + " để tải bản mới" : "Mở trình duyệt vào update-site.example/tv để tải bản mới";
                        textView.setText(str);
                        textView.setVisibility(View.VISIBLE);
                        updateDialog.callback.invoke(str);
                        break;
                    }
                }
                // Reached when either launch succeeded.
                textView.setText("Đã mở trình duyệt để tải tệp cài đặt. Tải xong hãy mở tệp APK để cài.");
                textView.setVisibility(View.VISIBLE);
                break;
            case 1:
                UpdateDialog updateDialog2 = (UpdateDialog) this.first;
                File file = updateDialog2.apkFile;
                LoginDialog loginDialog = (LoginDialog) this.second;
                // A downloaded file that still exists is installed directly, without a new
                // download.
                if (file != null && file.exists()) {
                    updateDialog2.install(file, loginDialog);
                    break;
                } else {
                    Job installTask = updateDialog2.installTask;
                    // A new download starts only when installTask is null or its isActive() returns
                    // false, so taps while one runs do nothing.
                    if (installTask == null || !installTask.isActive()) {
                        TextView textView2 = (TextView) loginDialog.prefs;
                        // The button is disabled and progress is reset to 0% before the coroutine
                        // starts, so the download state shows at once.
                        textView2.setEnabled(false);
                        textView2.setText("Đang tải...");
                        ((LinearLayout) loginDialog.onLoginCallback).setVisibility(View.VISIBLE);
                        ((ProgressBar) loginDialog.onCancelCallback).setProgress(0);
                        ((TextView) loginDialog.dialog).setText("0%");
                        // The task is stored in installTask so the check above and the cancel in
                        // ActionClickListener kind 2 can reach it.
                        updateDialog2.installTask = kotlinx.coroutines.BuildersKt.launch(updateDialog2.lifecycleScope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new ApkDownloadCoroutine(updateDialog2, (OtaReleaseInfo) this.third, loginDialog));
                        break;
                    }
                }
                break;
            default:
                ((VipLoginBinding) this.first).closeButton.setEnabled(false);
                LoginDialog loginDialog2 = (LoginDialog) this.third;
                kotlinx.coroutines.BuildersKt.launch((androidx.lifecycle.LifecycleCoroutineScope) loginDialog2.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new LogoutCoroutine(loginDialog2, (Dialog) this.second));
                break;
        }
    }
}

/*
 * Applies three-argument callbacks to the UI or to other objects, with the id choosing both the
 * branch and how the target and arguments are cast. Id 1 shows download progress in a dialog's bar
 * and label, and id 0 lays out MainActivity's two subtitle lines. Every other id releases its
 * target semaphore. All branches return kotlin.Unit.INSTANCE.
 */
package app.alvedex.ui;

import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calretec.jptv.MainActivity;
import com.calretec.jptv.R;

import app.views.LoginDialog;

public final class UiCallback implements kotlin.jvm.functions.Function3 {
    public final int id;
    public final Object target;

    public UiCallback(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final Object invoke(Object first, Object second, Object third) {
        switch (this.id) {
            case 1: {
                // Download progress: percent, bytes read, total bytes
                Integer progress = (Integer)first;
                Long downloaded = (Long)second;
                Long total = (Long)third;
                LoginDialog dialog = (LoginDialog)this.target;
                ((ProgressBar)dialog.onCancelCallback).setProgress(progress.intValue());
                // Sizes are divided by 1048576, the number of bytes in a MiB. So 5242880 of
                // 10485760 bytes at 50 shows "50% (5.0 / 10.0 MB)", and a total of zero or less
                // shows only "50%".
                double downloadedMb = (double)downloaded.longValue() / 1048576.0;
                long totalBytes = total;
                double totalMb = totalBytes > 0L ? (double)total.longValue() / 1048576.0 : 0.0;
                String text = totalMb > 0.0 ? String.format("%d%% (%.1f / %.1f MB)", progress, downloadedMb, totalMb) : progress + "%";
                ((TextView)dialog.dialog).setText(text);
                return kotlin.Unit.INSTANCE;
            }
            default: {
                // The throwable and context are cast but not used; only release is called on the target.
                Throwable throwable = (Throwable)first;
                kotlin.coroutines.CoroutineContext context = (kotlin.coroutines.CoroutineContext)third;
                ((kotlinx.coroutines.sync.Semaphore)this.target).release();
                return kotlin.Unit.INSTANCE;
            }
            case 0: {
                // Japanese line on top; below it the translation, or the hint when there is none
                String jaText = (String)first;
                String viText = (String)second;
                String hintText = (String)third;
                MainActivity mainActivity = (MainActivity)this.target;
                String ja = kotlin.text.StringsKt.trim(jaText).toString();
                String vi = kotlin.text.StringsKt.trim(viText).toString();
                String hint = kotlin.text.StringsKt.trim(hintText).toString();
                // When all three strings are empty after trim and toString, both lines and their
                // container are hidden and the top bar is not updated.
                if (ja.length() == 0 && vi.length() == 0 && hint.length() == 0) {
                    mainActivity.binding.subtitleJa.setVisibility(View.GONE);
                    mainActivity.binding.subtitleVi.setVisibility(View.GONE);
                    mainActivity.binding.subtitleContainer.setVisibility(View.GONE);
                    return kotlin.Unit.INSTANCE;
                }
                if (ja.length() > 0) {
                    mainActivity.binding.subtitleJa.setText(ja);
                    mainActivity.binding.subtitleJa.setTextColor(mainActivity.getColor(R.color.subtitle_ja));
                    mainActivity.binding.subtitleJa.setVisibility(View.VISIBLE);
                } else {
                    mainActivity.binding.subtitleJa.setVisibility(View.GONE);
                }
                // The second line shows the translation when there is one and the hint otherwise,
                // so a hint never appears beside a translation.
                String secondLine = vi.length() != 0 ? vi : hint;
                if (secondLine.length() > 0) {
                    mainActivity.binding.subtitleVi.setText(secondLine);
                    // Size is in sp (unit 2): 11 in picture-in-picture, and on large screens 16.5
                    // with a translation or 13 for a hint. Otherwise it is 22 with a translation
                    // or 16 for a hint.
                    float textSize = mainActivity.inPictureInPicture ? 11.0f : (mainActivity.isLargeScreen && vi.length() > 0 ? 16.5f : (mainActivity.isLargeScreen ? 13.0f : (vi.length() > 0 ? 22.0f : 16.0f)));
                    mainActivity.binding.subtitleVi.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                    // A hint takes the same color resource as the Japanese line, while a
                    // translation has its own.
                    int color = vi.length() > 0 ? R.color.subtitle_vi : R.color.subtitle_ja;
                    mainActivity.binding.subtitleVi.setTextColor(mainActivity.getColor(color));
                    mainActivity.binding.subtitleVi.setVisibility(View.VISIBLE);
                } else {
                    mainActivity.binding.subtitleVi.setVisibility(View.GONE);
                }
                mainActivity.updateTopBarVisibility();
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}

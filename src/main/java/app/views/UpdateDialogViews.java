/*
 * Views of the app-update dialog (layout tv_update_dialog), bound by UpdateDialog.show and shared
 * with its click listeners, the download coroutine and the progress callback. detailText is the
 * percent label inside progressContainer; statusText is the hint line under the buttons.
 */
package app.views;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calretec.jptv.ui.TvGlassLinearLayout;

public final class UpdateDialogViews {
    public final TvGlassLinearLayout root;
    public final TextView primaryButton;
    public final TextView secondaryButton;
    public final TextView tertiaryButton;
    public final LinearLayout progressContainer;
    public final ProgressBar progressBar;
    public final TextView statusText;
    public final TextView notesText;
    public final TextView detailText;
    public final TextView titleText;
    public final TextView versionText;

    public UpdateDialogViews(TvGlassLinearLayout root, TextView primaryButton, TextView secondaryButton, TextView tertiaryButton, LinearLayout progressContainer, ProgressBar progressBar, TextView statusText, TextView notesText, TextView detailText, TextView titleText, TextView versionText) {
        this.root = root;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.tertiaryButton = tertiaryButton;
        this.progressContainer = progressContainer;
        this.progressBar = progressBar;
        this.statusText = statusText;
        this.notesText = notesText;
        this.detailText = detailText;
        this.titleText = titleText;
        this.versionText = versionText;
    }
}

/*
 * View binding of the programme row, layout item_program (written by hand as view binding would
 * generate it): the root LinearLayout, the progress bar, the time range and the title.
 */
package app.databinding;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class ItemProgramBinding {
    public final LinearLayout root;
    public final ProgressBar progress;
    public final TextView time;
    public final TextView title;

    public ItemProgramBinding(LinearLayout root, ProgressBar progress, TextView time, TextView title) {
        this.root = root;
        this.progress = progress;
        this.time = time;
        this.title = title;
    }
}

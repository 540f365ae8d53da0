/*
 * View binding of the programme row, layout item_program (written by hand), with its fields under
 * the names of the views they hold: root the root LinearLayout, progress the
 * progress bar, time the time range and title the title. ProgramAdapter.onCreateViewHolder fills them in
 * one by one.
 */
package app.databinding;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class ItemProgramBinding {
    public LinearLayout root;
    public ProgressBar progress;
    public TextView time;
    public TextView title;
}

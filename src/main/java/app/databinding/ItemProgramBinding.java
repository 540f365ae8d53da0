/*
 * View binding of the programme row, layout item_program (written by hand), with its fields under
 * the names ProgramAdapter and ProgramViewHolder read them: f the root LinearLayout, g the
 * progress bar, h the time range and i the title. ProgramAdapter.onCreateViewHolder fills them in
 * one by one.
 */
package app.databinding;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class ItemProgramBinding {
    public LinearLayout f;
    public ProgressBar g;
    public TextView h;
    public TextView i;
}

/*
 * Gives a view a click listener whose onClick only reads MainActivity.STATIC_MARKER and returns.
 */
package app.alvedex.ui;

import android.view.View;

import com.calretec.jptv.MainActivity;

public final class EmptyClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        int marker = MainActivity.STATIC_MARKER;
        // Consumes the click without doing anything.
    }
}

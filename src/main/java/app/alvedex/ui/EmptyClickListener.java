/*
 * Gives a view a click listener whose onClick does nothing, so the click is consumed.
 */
package app.alvedex.ui;

import android.view.View;

public final class EmptyClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        // Consumes the click without doing anything.
    }
}

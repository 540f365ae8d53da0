/*
 * Gives a view a rounded-rectangle outline whose radius comes from the TvGlassLinearLayout it was
 * built with.
 */
package app.guide;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.calretec.jptv.ui.TvGlassLinearLayout;

public final class RoundOutlineProvider extends ViewOutlineProvider {
    public final TvGlassLinearLayout glassLayout;

    public RoundOutlineProvider(TvGlassLinearLayout tvGlassLinearLayout) {
        this.glassLayout = tvGlassLinearLayout;
    }

    @Override // android.view.ViewOutlineProvider
    public final void getOutline(View view, Outline outline) {
        // The outline spans the whole view from 0,0 to its current size, and cornerRadius is read
        // on every call, so a new radius applies the next time the outline is requested.
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), this.glassLayout.cornerRadius);
    }
}

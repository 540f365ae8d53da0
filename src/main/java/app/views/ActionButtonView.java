/*
 * A clickable, focusable image button that reports its clicks to an l.k_2 listener and keeps its
 * background ripple centred on the padded content. The constructor sets the view up and installs a
 * k.b_2 touch listener. performClick falls back to the listener when the base class does not
 * handle the click.
 */
package app.views;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class ActionButtonView extends l.x_2 implements l.l_2 {
    public final l.k_2 listener;

    public ActionButtonView(l.k_2 listener, Context context) {
        super(context, null, 2130968609);
        setClickable(true);
        setFocusable(true);
        setVisibility(0);
        setEnabled(true);
        B2.d_2.P(this, getContentDescription());
        setOnTouchListener(new k.b_2(this, this));
        this.listener = listener;
    }

    @Override
    public final boolean a() {
        return false;
    }

    @Override
    public final boolean c() {
        return false;
    }

    @Override
    public final boolean performClick() {
        // When the base click handling already consumed the click, the listener is skipped so the
        // action does not fire twice; otherwise a sound is played and listener.l() runs, and true
        // is always returned.
        if (super.performClick()) {
            return true;
        }
        playSoundEffect(0);
        this.listener.l();
        return true;
    }

    @Override
    public final boolean setFrame(int left, int top, int right, int bottom) {
        boolean changed = super.setFrame(left, top, right, bottom);
        Drawable drawable = getDrawable();
        Drawable background = getBackground();
        if (drawable != null && background != null) {
            int width = getWidth();
            int height = getHeight();
            // The hotspot is a square whose side is the larger dimension, centred at (width +
            // padLeft - padRight)/2; for example, width 48, height 40 and paddings left 8, right 4
            // give a centre of 26 and 20 and bounds of 2, -4, 50, 44.
            int halfSize = Math.max(width, height) / 2;
            int paddedWidth = (getPaddingLeft() - getPaddingRight()) + width;
            int paddedHeight = (getPaddingTop() - getPaddingBottom()) + height;
            int centerX = paddedWidth / 2;
            int centerY = paddedHeight / 2;
            // Keeps the ripple hotspot centered on the padded content.
            background.setHotspotBounds(centerX - halfSize, centerY - halfSize, centerX + halfSize, centerY + halfSize);
        }
        return changed;
    }
}

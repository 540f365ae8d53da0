/*
 * A RecyclerView that fades its bottom edge toward transparent while more content lies below.
 * dispatchDraw renders the children into an offscreen layer, then paints a gradient band over the
 * bottom with DST_IN, which scales the content's alpha by the gradient's alpha. The gradient is
 * cached on fadePaint. updateFadeShader rebuilds it whenever the height or bottomFadePx changes.
 */
package com.calretec.jptv.ui;

import app.alvedex.ui.AttrIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public final class BottomFadeRecyclerView extends RecyclerView {
    /**
     * Requested fade height in pixels, 24dp by default. dispatchDraw and updateFadeShader both cap
     * the effective band at 45% of the view height.
     */
    public float bottomFadePx;
    public final Paint fadePaint;

    public BottomFadeRecyclerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        this.bottomFadePx = 24.0f * getResources().getDisplayMetrics().density;
        // DST_IN keeps the already drawn content only where the gradient is opaque.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        this.fadePaint = paint;
        setVerticalFadingEdgeEnabled(false);
        if (attributeSet != null) {
            // Attribute index 0 can override the default; the setter ignores a value equal to the
            // current one.
            TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, AttrIds.bottomFadeAttrs);
            setBottomFadePx(obtainStyledAttributes.getDimension(0, this.bottomFadePx));
            obtainStyledAttributes.recycle();
        }
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        float height = getHeight();
        float width = getWidth();
        // The fade never covers more than 45% of the view height.
        float min = Math.min(this.bottomFadePx, 0.45f * height);
        // No fade is drawn when the view has no size, the band would be empty, or the list cannot
        // scroll further down. Once the end is reached, the last item shows at full opacity.
        if ((width <= 0.0f) || (height <= 0.0f) || (min <= 0.0f) || !canScrollVertically(1)) {
            super.dispatchDraw(canvas);
            return;
        }
        // The layer isolates the children; without it, DST_IN would also affect whatever was drawn
        // beneath this view on the same canvas.
        int saveLayer = canvas.saveLayer(0.0f, 0.0f, width, height, null);
        super.dispatchDraw(canvas);
        Paint paint = this.fadePaint;
        // Builds the shader lazily when none exists, for example when the last size pass ran while
        // the height was zero.
        if (paint.getShader() == null) {
            updateFadeShader();
        }
        // Example: a height of 100 with bottomFadePx 72 gives a band of min(72, 45) = 45, painted
        // from y 55 to 100.
        canvas.drawRect(0.0f, height - min, width, height, paint);
        // Restoring composites the faded layer back onto the canvas.
        canvas.restoreToCount(saveLayer);
    }

    public final float getBottomFadePx() {
        return this.bottomFadePx;
    }

    @Override
    public float getTopFadingEdgeStrength() {
        // The top edge never fades.
        return 0.0f;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateFadeShader();
    }

    public final void setBottomFadePx(float bottomFadePx) {
        if (this.bottomFadePx != bottomFadePx) {
            this.bottomFadePx = bottomFadePx;
            // The shader must be rebuilt because its start point depends on the band height.
            updateFadeShader();
            invalidate();
        }
    }

    public final void updateFadeShader() {
        float min = Math.min(this.bottomFadePx, getHeight() * 0.45f);
        Paint paint = this.fadePaint;
        float height = getHeight();
        if ((height <= 0.0f) || (min <= 0.0f)) {
            paint.setShader(null);
        } else {
            // The gradient spans only the band, with stops at 0, 45% and 100%. Under DST_IN, the
            // content takes the alpha of each stop.
            paint.setShader(new LinearGradient(0.0f, getHeight() - min, 0.0f, getHeight(), new int[]{-16777216, 1711276032, 0}, new float[]{0.0f, 0.45f, 1.0f}, Shader.TileMode.CLAMP));
        }
    }
}

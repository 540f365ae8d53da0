/*
 * A LinearLayout drawn as a rounded translucent panel that shows part of a blurred bitmap held by
 * AmbientBlur. onDraw paints a fill, the slice of that bitmap lying under this view, a vertical
 * color gradient and a top highlight. Children draw next, and dispatchDraw adds a border on top.
 * onSizeChanged must run with a positive size before the shaders and rects are set. Each instance
 * registers weakly with AmbientBlur while attached and asks it to refresh on attach, detach and
 * visibility changes.
 */
package com.calretec.jptv.ui;

import app.alvedex.ui.AttrIds;

import app.player.DispatchFunction;

import app.guide.AmbientBlur;
import app.guide.RoundOutlineProvider;

import kotlin.collections.CollectionsKt;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import kotlin.ranges.RangesKt;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public final class TvGlassLinearLayout extends LinearLayout {
    /**
     * Comes from attribute index 0 and defaults to 20dp. dispatchDraw also uses it to derive the
     * border radius.
     */
    public final float cornerRadius;
    /**
     * The start color comes from attribute index 2 and the end color from index 1; the gradient
     * runs from top to bottom.
     */
    public final int startColor;
    public final int endColor;
    public final Paint highlightPaint;
    /**
     * Flag 1 is ANTI_ALIAS_FLAG. bitmapPaint's 3 adds FILTER_BITMAP_FLAG, so the scaled blur
     * bitmap is sampled smoothly.
     */
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();
    public final RectF strokeRect = new RectF();
    /**
     * Scratch objects reused on every draw, so no allocation happens per frame.
     */
    public final int[] screenLocation = new int[2];
    public final Rect srcRect = new Rect();
    public final RectF dstRect = new RectF();

    public final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public final Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TvGlassLinearLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        this.highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint paint = this.backgroundPaint;
        paint.setColor(-871099112);
        paint.setStyle(Paint.Style.FILL);
        Paint paint2 = this.borderPaint;
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeWidth(1.0f * getResources().getDisplayMetrics().density);
        // LinearLayout skips onDraw by default; clearing willNotDraw makes the glass layers paint.
        setWillNotDraw(false);
        float defaultRadius = 20.0f * getResources().getDisplayMetrics().density;
        if (attributeSet != null) {
            TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, AttrIds.glassAttrs);
            this.cornerRadius = obtainStyledAttributes.getDimension(0, defaultRadius);
            this.startColor = obtainStyledAttributes.getColor(2, -1894509288);
            this.endColor = obtainStyledAttributes.getColor(1, -1307767280);
            obtainStyledAttributes.recycle();
        } else {
            this.cornerRadius = defaultRadius;
            this.startColor = -1894509288;
            this.endColor = -1307767280;
        }
        // Clipping to the rounded outline trims the children and all painted layers to the corner
        // radius.
        setOutlineProvider(new RoundOutlineProvider(this));
        setClipToOutline(true);
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        Paint paint = this.borderPaint;
        // The stroke is centred on its path, so the radius shrinks by half the stroke width to
        // stay inside the clip and concentric with it. Example: a 2px stroke and a 40px radius
        // give 39. Negative results are floored at 0.
        float strokeWidth = paint.getStrokeWidth() * 0.5f;
        float radius = this.cornerRadius - strokeWidth;
        if (radius < 0.0f) {
            radius = 0.0f;
        }
        canvas.drawRoundRect(this.strokeRect, radius, radius, paint);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        ArrayList arrayList = AmbientBlur.attachedViews;
        // Registers this view once with the shared blur source.
        boolean alreadyAttached = false;
        if (!arrayList.isEmpty()) {
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                if (((WeakReference) it.next()).get() == this) {
                    alreadyAttached = true;
                    break;
                }
            }
        }
        if (!alreadyAttached) {
            // Weak references let the shared list hold views without keeping them reachable.
            arrayList.add(new WeakReference(this));
        }
        // An update is always scheduled; an immediate one runs only when the view is actually
        // shown.
        AmbientBlur.scheduleUpdate();
        if (isShown()) {
            AmbientBlur.update();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // The shared list and a DispatchFunction bound to this view go to CollectionsKt.removeAll before the
        // refresh is scheduled and the superclass detaches.
        CollectionsKt.removeAll(AmbientBlur.attachedViews, new DispatchFunction(2, this));
        AmbientBlur.scheduleUpdate();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (getWidth() > 0 && getHeight() > 0) {
            canvas.drawRect(this.bounds, this.backgroundPaint);
            Handler handler = AmbientBlur.mainHandler;
            // The blur is used only once blurReady is true; otherwise only the fill, gradient and
            // highlight are drawn.
            Bitmap bitmap = AmbientBlur.blurReady ? AmbientBlur.blurBitmap : null;
            if (bitmap != null) {
                Rect rect = AmbientBlur.screenRect;
                int width = rect.width();
                int height = rect.height();
                if (width > 0 && height > 0) {
                    getLocationOnScreen(this.screenLocation);
                    float screenX = this.screenLocation[0];
                    float screenY = this.screenLocation[1];
                    // The on-screen extent is taken as the view's size times its scale, starting
                    // from the reported screen location.
                    float scaledWidth = getScaleX() * getWidth();
                    float scaledHeight = getScaleY() * getHeight();
                    if (!(scaledWidth <= 0.0f) && !(scaledHeight <= 0.0f)) {
                        // Part of this view that overlaps the blurred screen area.
                        float overlapLeft = Math.max(screenX, rect.left);
                        float overlapTop = Math.max(screenY, rect.top);
                        float overlapRight = Math.min(scaledWidth + screenX, rect.right);
                        float overlapBottom = Math.min(scaledHeight + screenY, rect.bottom);
                        // Nothing is drawn when the view lies entirely outside the blurred screen
                        // area.
                        if (!(overlapRight <= overlapLeft) && !(overlapBottom <= overlapTop)) {
                            float bitmapWidth = bitmap.getWidth();
                            float bitmapHeight = bitmap.getHeight();
                            // Each overlap edge becomes a fraction of the screen rect and then a
                            // pixel in the bitmap, which may be smaller than the screen. Example:
                            // screenRect 1920x1080 at the origin, a 480x270 bitmap, and a 400x270
                            // view at (240,540) with scale 1. The overlap is x 240..640 and y
                            // 540..810. The fractions are 0.125, 0.5, 0.333 and 0.75, giving raw
                            // source pixels 60, 135, 160 and 202.
                            float leftFraction = RangesKt.coerceAtLeast((overlapLeft - rect.left) / width, 0.0f);
                            float topFraction = RangesKt.coerceAtLeast((overlapTop - rect.top) / height, 0.0f);
                            float rightFraction = RangesKt.coerceAtLeast((overlapRight - rect.left) / width, 0.0f);
                            float bottomFraction = RangesKt.coerceAtLeast((overlapBottom - rect.top) / height, 0.0f);
                            // RangesKt.coerceIn receives bounds 0..size-1 for the left and top edges and
                            // 1..size for the right and bottom edges.
                            this.srcRect.set(RangesKt.coerceIn((int) (leftFraction * bitmapWidth), 0, bitmap.getWidth() - 1), RangesKt.coerceIn((int) (topFraction * bitmapHeight), 0, bitmap.getHeight() - 1), RangesKt.coerceIn((int) (rightFraction * bitmapWidth), 1, bitmap.getWidth()), RangesKt.coerceIn((int) (bottomFraction * bitmapHeight), 1, bitmap.getHeight()));
                            // The canvas is already scaled by the view's scale, so screen offsets
                            // are divided by it to get local coordinates, with a zero scale
                            // treated as 1. In the example, dstRect is 0,0,400,270.
                            float invScaleX = getScaleX() == 0.0f ? 1.0f : 1.0f / getScaleX();
                            float invScaleY = getScaleY() != 0.0f ? 1.0f / getScaleY() : 1.0f;
                            this.dstRect.set((overlapLeft - screenX) * invScaleX, (overlapTop - screenY) * invScaleY, (overlapRight - screenX) * invScaleX, (overlapBottom - screenY) * invScaleY);
                            canvas.drawBitmap(bitmap, this.srcRect, this.dstRect, this.bitmapPaint);
                        }
                    }
                }
            }
            // The gradient and highlight are painted after the blur, so they tint it.
            canvas.drawRect(this.bounds, this.gradientPaint);
            canvas.drawRect(this.bounds, this.highlightPaint);
        }
        super.onDraw(canvas);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Non-positive sizes leave the previous rects and shaders unchanged.
        if (w <= 0 || h <= 0) {
            return;
        }
        float width = w;
        float height = h;
        this.bounds.set(0.0f, 0.0f, width, height);
        Paint paint = this.borderPaint;
        float strokeWidth = paint.getStrokeWidth() * 0.5f;
        // Inset by half the stroke width so the centred border line stays fully inside the view.
        this.strokeRect.set(strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth);
        this.gradientPaint.setShader(new LinearGradient(0.0f, 0.0f, 0.0f, height, this.startColor, this.endColor, Shader.TileMode.CLAMP));
        // The highlight fades between its two colors over the top 35% of the height; CLAMP holds
        // the end color below that.
        this.highlightPaint.setShader(new LinearGradient(0.0f, 0.0f, 0.0f, height * 0.35f, 285212671, 16777215, Shader.TileMode.CLAMP));
        // The border shader runs diagonally from top-left to bottom-right with three stops.
        paint.setShader(new LinearGradient(0.0f, 0.0f, width, height, new int[]{1124073471, 520093695, 419430399}, new float[]{0.0f, 0.5f, 1.0f}, Shader.TileMode.CLAMP));
        // The outline provider must recompute for the new size, or the clip keeps its old shape.
        invalidateOutline();
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // An immediate update runs only if AmbientBlur still reports a visible view.
        AmbientBlur.scheduleUpdate();
        if (AmbientBlur.hasVisibleViews()) {
            AmbientBlur.update();
        }
    }
}

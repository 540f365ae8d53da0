/*
 * Makes a small saturated, blurred copy of the current video frame and invalidates the registered
 * views that are on screen. update captures a 160x90 frame from the player's TextureView into
 * fixed static buffers, boosts its saturation, runs three box-blur passes, stores the result in
 * blurBitmap and then invalidates views. updateScheduling posts or removes updateTask on a
 * main-looper Handler, tracked by posted, based on enabled, the player reference and whether any
 * view is visible. Buffers are allocated once, so each capture overwrites the previous one.
 */
package app.guide;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import kotlin.ranges.RangesKt;
import android.view.TextureView;
import android.view.View;

import androidx.media3.ui.PlayerView;

import app.update.StaleViewFilter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class AmbientBlur {
    /**
     * Views are held weakly, so a collected view leaves a cleared reference here instead of being
     * kept alive.
     */
    public static final ArrayList<WeakReference<View>> attachedViews;
    public static final Bitmap blurBitmap;
    public static final int[] blurPixels;
    public static final Bitmap frameBitmap;
    public static final int[] framePixels;
    public static final Handler mainHandler;
    public static final Rect screenRect;
    public static final UpdateTask updateTask;
    public static WeakReference<PlayerView> playerRef;
    /**
     * Set to true after a successful capture and never reset here; it is the only volatile field.
     */
    public static volatile boolean blurReady;
    public static boolean posted;
    public static final int[] location = new int[2];
    public static boolean enabled = true;

    static {
        Handler handler = new Handler(Looper.getMainLooper());
        mainHandler = handler;
        attachedViews = new ArrayList<>();
        // Both bitmaps and both arrays are 160x90, or 14400 pixels, and boxBlur and captureFrame
        // hard-code these sizes, so they must change together.
        Bitmap frame = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        frameBitmap = frame;
        Bitmap blur = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        blurBitmap = blur;
        framePixels = new int[160 * 90];
        blurPixels = new int[160 * 90];
        screenRect = new Rect();
        updateTask = new UpdateTask();
    }

    // 9-tap box blur on a 160x90 image: horizontal pass into tmp, vertical pass back into src.
    public static void boxBlur(int[] src, int[] tmp) {
        // Horizontal pass: each row's sums start from offsets -4 to 4 around x=0, with every
        // column index passed through RangesKt.coerceIn with bounds 0 and 159.
        for (int row = 0; row < 90; row++) {
            int rowStart = row * 160;
            int offset = -4;
            int red = 0;
            int green = 0;
            int blue = 0;
            while (true) {
                int pixel = src[RangesKt.coerceIn(offset, 0, 159) + rowStart];
                red += (pixel >>> 16) & 255;
                green += (pixel >>> 8) & 255;
                blue += pixel & 255;
                if (offset == 4) {
                    break;
                } else {
                    offset++;
                }
            }
            // Sliding sum: after pixel x is written, the pixel at x+5 is added and the one at x-4
            // removed, so the sums cover x-3 to x+5, which is the window for x+1, at a fixed cost
            // per pixel.
            for (int x = 0; x < 160; x++) {
                // Each channel is the truncated mean of nine samples with alpha forced to 255; for
                // example, a red sum of 909 gives 101.
                tmp[rowStart + x] = (blue / 9) | 0xff000000 | ((red / 9) << 16) | ((green / 9) << 8);
                int incoming = src[RangesKt.coerceIn(x + 5, 0, 159) + rowStart];
                int outgoing = src[RangesKt.coerceIn(x - 4, 0, 159) + rowStart];
                red += ((incoming >>> 16) & 255) - ((outgoing >>> 16) & 255);
                green += ((incoming >>> 8) & 255) - ((outgoing >>> 8) & 255);
                blue += (incoming & 255) - (outgoing & 255);
            }
        }
        // The vertical pass reads tmp and writes back into src, so the result ends up in src and
        // tmp is only scratch; row indices use bounds 0 and 89.
        for (int column = 0; column < 160; column++) {
            int red = 0;
            int green = 0;
            int blue = 0;
            int offset = -4;
            while (true) {
                int pixel = tmp[RangesKt.coerceIn(offset, 0, 89) * 160 + column];
                red += (pixel >>> 16) & 255;
                green += (pixel >>> 8) & 255;
                blue += pixel & 255;
                if (offset == 4) {
                    break;
                } else {
                    offset++;
                }
            }
            for (int y = 0; y < 90; y++) {
                src[(y * 160) + column] = (255 << 24) | (blue / 9) | ((red / 9) << 16) | ((green / 9) << 8);
                int incoming = tmp[RangesKt.coerceIn(y + 5, 0, 89) * 160 + column];
                int outgoing = tmp[RangesKt.coerceIn(y - 4, 0, 89) * 160 + column];
                red += ((incoming >>> 16) & 255) - ((outgoing >>> 16) & 255);
                green += ((incoming >>> 8) & 255) - ((outgoing >>> 8) & 255);
                blue += (incoming & 255) - (outgoing & 255);
            }
        }
    }

    // Grabs a small frame from the player's TextureView, boosts its saturation and blurs it.
    public static boolean captureFrame() {
        // Returns false without touching blurBitmap when the player is gone or its video surface
        // is not an available TextureView with a nonzero size.
        PlayerView playerView;
        WeakReference<PlayerView> weakReference = playerRef;
        if (weakReference == null || (playerView = weakReference.get()) == null) {
            return false;
        }
        View videoSurfaceView = playerView.getVideoSurfaceView();
        TextureView textureView = videoSurfaceView instanceof TextureView ? (TextureView) videoSurfaceView : null;
        if (textureView == null || !textureView.isAvailable() || textureView.getWidth() <= 0 || textureView.getHeight() <= 0) {
            return false;
        }
        try {
            int[] onScreen = location;
            textureView.getLocationOnScreen(onScreen);
            screenRect.set(onScreen[0], onScreen[1], textureView.getWidth() + onScreen[0], onScreen[1] + textureView.getHeight());
            Bitmap bitmap = frameBitmap;
            // getBitmap scales the view content into the existing 160x90 bitmap, whatever size the
            // view has.
            textureView.getBitmap(bitmap);
            int[] pixels = framePixels;
            bitmap.getPixels(pixels, 0, 160, 0, 0, 160, 90);
            for (int i = 0; i < pixels.length; i++) {
                int pixel = pixels[i];
                int red = (pixel >>> 16) & 255;
                int green = (pixel >>> 8) & 255;
                int blue = pixel & 255;
                // The luma weights sum to 256, so a gray pixel keeps its value: r=g=b=100 gives
                // 25600>>>8 = 100, and the boost below leaves it unchanged.
                int luma = ((77 * red) + (150 * green) + (29 * blue)) >>> 8;
                int boostedRed = (((red - luma) * 155) / 100) + luma;
                int boostedGreen = (((green - luma) * 155) / 100) + luma;
                // Each channel moves 1.55 times farther from luma: r=200, g=b=100 gives luma 130,
                // red 238, and green and blue 84, before each goes through RangesKt.coerceIn with bounds 0 and
                // 255.
                pixels[i] = (-16777216) | (RangesKt.coerceIn(boostedRed, 0, 255) << 16) | (RangesKt.coerceIn(boostedGreen, 0, 255) << 8) | RangesKt.coerceIn((((blue - luma) * 155) / 100) + luma, 0, 255);
            }
            int[] frame = framePixels;
            int[] scratch = blurPixels;
            // Three box passes in a row give a smoother falloff than one, and each pass overwrites
            // framePixels in place.
            boxBlur(frame, scratch);
            boxBlur(frame, scratch);
            boxBlur(frame, scratch);
            blurBitmap.setPixels(frame, 0, 160, 0, 0, 160, 90);
            blurReady = true;
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean hasVisibleViews() {
        ArrayList<WeakReference<View>> views = attachedViews;
        boolean visible = false;
        // An empty list gives false; otherwise the first view that is attached and shown gives
        // true, and cleared references are skipped.
        if (views == null || !views.isEmpty()) {
            Iterator<WeakReference<View>> iterator = views.iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                View view = iterator.next().get();
                if (view != null && view.isAttachedToWindow() && view.isShown()) {
                    visible = true;
                    break;
                }
            }
        }
        return visible;
    }

    public static void invalidateViews() {
        Iterator<WeakReference<View>> iterator = attachedViews.iterator();
        while (iterator.hasNext()) {
            WeakReference<View> next = iterator.next();
            WeakReference<View> weakReference = next;
            View view = weakReference.get();
            if (view != null && view.isAttachedToWindow() && view.isShown()) {
                view.invalidate();
            }
        }
    }

    public static void update() {
        // When disabled, this returns before updateScheduling, so this call neither removes nor
        // reposts a task that is already posted.
        if (!enabled) {
            return;
        }
        // Views are invalidated only when blurBitmap holds a new frame, and scheduling runs
        // whichever way the capture went.
        if (captureFrame()) {
            invalidateViews();
        }
        updateScheduling();
    }

    // The name the glass panels call updateScheduling by.
    public static void scheduleUpdate() {
        updateScheduling();
    }

    // Drops stale view references, then starts or stops the repeating update task.
    public static void updateScheduling() {
        kotlin.collections.CollectionsKt.removeAll(attachedViews, new StaleViewFilter());
        boolean shouldRun;
        if (enabled) {
            WeakReference<PlayerView> weakReference = playerRef;
            // The task runs only when enabled is set, the player reference is live and at least
            // one view is visible; losing any of these stops it on the next call.
            shouldRun = (weakReference != null ? weakReference.get() : null) != null && hasVisibleViews();
        } else {
            shouldRun = false;
        }
        UpdateTask task = updateTask;
        Handler handler = mainHandler;
        // Posting and removal happen only when the running state changes, so repeated calls never
        // queue updateTask twice.
        if (shouldRun && !posted) {
            posted = true;
            handler.post(task);
        } else if (!shouldRun && posted) {
            posted = false;
            handler.removeCallbacks(task);
        }
    }
}

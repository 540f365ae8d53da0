/*
 * Turns raw touches on the player view into brightness, volume and panel gestures, after always
 * passing each event to the given GestureDetector first. The custom handling runs only while the
 * activity's isTouchScreen flag is true, and in that case every event is consumed; otherwise the
 * detector's result is returned. A gesture runs from ACTION_DOWN, which records the start point,
 * brightness and volume, through ACTION_MOVE, which picks a mode once and applies it, to ACTION_UP
 * or ACTION_CANCEL, which schedules the overlay hide or opens a panel. State for each gesture
 * lives in the element fields of the objects passed to the constructor, so it survives between calls.
 */
package app.alvedex.ui;

import android.media.AudioManager;
import kotlin.ranges.RangesKt;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.databinding.MainBinding;
import app.guide.AmbientBlur;
import app.text.StringConcat;

import com.calretec.jptv.MainActivity;
import com.calretec.jptv.R;

import kotlinx.coroutines.Job;

/**
 * Vertical drags change brightness (left half) or volume (right half);
 * horizontal swipes open the side panel or the channel panel.
 */
public final class TvTouchListener implements View.OnTouchListener {
    /**
     * Width of the border band, in event coordinates. A touch that starts within this distance of
     * any edge blocks drag adjustments for the whole gesture.
     */
    public final float edgeSize;
    /**
     * Set on ACTION_DOWN; when true, ACTION_MOVE changes nothing for the rest of that gesture.
     */
    public final kotlin.jvm.internal.Ref.BooleanRef gestureActive;
    /**
     * Holds the gesture mode: 0 is undecided, 1 brightness, 2 volume and 3 horizontal swipe. It is
     * reset to 0 on down and again on up or cancel.
     */
    public final kotlin.jvm.internal.Ref.IntRef gestureMode;
    public final GestureDetector gestureScanner;
    public final kotlin.jvm.internal.Ref.FloatRef startBrightness;
    public final kotlin.jvm.internal.Ref.IntRef startVolume;
    public final kotlin.jvm.internal.Ref.FloatRef touchStartX;
    public final kotlin.jvm.internal.Ref.FloatRef touchStartY;
    /**
     * Minimum movement along an axis before a mode is chosen.
     */
    public final float touchSlop;
    public final AudioManager volumeMgr;
    public final kotlin.jvm.internal.Ref.IntRef volumeMax;
    /**
     * Horizontal distance a swipe must exceed before it can open a panel.
     */
    public final float swipeThreshold;
    public final MainActivity activity;

    public TvTouchListener(GestureDetector gestureScanner, MainActivity activity, kotlin.jvm.internal.Ref.FloatRef touchStartX, kotlin.jvm.internal.Ref.FloatRef touchStartY, kotlin.jvm.internal.Ref.IntRef gestureMode, kotlin.jvm.internal.Ref.BooleanRef gestureActive, float edgeSize, kotlin.jvm.internal.Ref.FloatRef startBrightness, AudioManager volumeMgr, kotlin.jvm.internal.Ref.IntRef volumeMax, kotlin.jvm.internal.Ref.IntRef startVolume, float touchSlop, float swipeThreshold) {
        this.gestureScanner = gestureScanner;
        this.activity = activity;
        this.touchStartX = touchStartX;
        this.touchStartY = touchStartY;
        this.gestureMode = gestureMode;
        this.gestureActive = gestureActive;
        this.edgeSize = edgeSize;
        this.startBrightness = startBrightness;
        this.volumeMgr = volumeMgr;
        this.volumeMax = volumeMax;
        this.startVolume = startVolume;
        this.touchSlop = touchSlop;
        this.swipeThreshold = swipeThreshold;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        boolean touched = this.gestureScanner.onTouchEvent(event);
        if (this.activity.isTouchScreen) {
            AudioManager audio = this.volumeMgr;
            TvTouchListener listener = this;
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                listener.touchStartX.element = event.getX();
                listener.touchStartY.element = event.getY();
                listener.gestureMode.element = 0;
                int width = view.getWidth();
                // Width and height are floored at 1, so the edge tests have a positive size even
                // before layout.
                int screenWidth = width < 1 ? 1 : width;
                int height = view.getHeight();
                int screenHeight = height < 1 ? 1 : height;
                boolean sidePanelOpen = this.activity.sidePanelVisible || this.activity.rightPanelVisible;
                // An open side or right panel also sets the flag, so drags never adjust anything
                // while a panel is showing. For example, with edgeSize 48 and height 1080, a start
                // at y 20 or y 1040 blocks the drag.
                boolean isGestureArea = sidePanelOpen
                        || listener.touchStartY.element < listener.edgeSize
                        || listener.touchStartY.element > ((float) screenHeight) - listener.edgeSize
                        || listener.touchStartX.element < listener.edgeSize
                        || listener.touchStartX.element > ((float) screenWidth) - listener.edgeSize;
                listener.gestureActive.element = isGestureArea;
                float currentBrightness = listener.activity.getWindow().getAttributes().screenBrightness;

                // A window brightness outside 0.01 to 1, such as a negative value, is replaced
                // with 0.5 as the starting point.
                if (!(0.01F <= currentBrightness ? currentBrightness <= 1.0F : false)) {
                    currentBrightness = 0.5F;
                }
                float startBrightness = currentBrightness;
                listener.startBrightness.element = startBrightness;
                if (audio != null) {
                    int volMax = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // The maximum is floored at 1 because the volume percent later divides by it.
                    if (volMax < 1) {
                        volMax = 1;
                    }
                    listener.volumeMax.element = volMax;
                    listener.startVolume.element = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
            } else if (action == MotionEvent.ACTION_MOVE) {
                // Drags are ignored when they started in the edge band or on an open panel, while
                // the screen is locked, or with more than one pointer down.
                if (!listener.gestureActive.element && !listener.activity.screenLocked && event.getPointerCount() <= 1) {
                    float deltaX = event.getX() - listener.touchStartX.element;
                    float deltaY = event.getY() - listener.touchStartY.element;
                    // The mode is chosen only once per gesture. With slop 20, dx 50 and dy 30 give
                    // horizontal, since 50 > 40.5. With dx 30 and dy 25, neither rule holds, so
                    // the mode stays 0 until the finger moves further.
                    if (listener.gestureMode.element == 0) {
                        if (Math.abs(deltaX) > listener.touchSlop && Math.abs(deltaX) > Math.abs(deltaY) * 1.35F) {
                            listener.gestureMode.element = 3;
                        } else if (Math.abs(deltaY) > listener.touchSlop && Math.abs(deltaY) >= Math.abs(deltaX)) {
                            // A vertical drag that starts left of the view's middle controls
                            // brightness; anywhere else it controls volume.
                            listener.gestureMode.element = ((float) listener.touchStartX.element < ((float) view.getWidth()) * 0.5F) ? 1 : 2;
                        }
                    }
                    // A full-range change takes 55% of the view height, but at least 140 dp. With
                    // a height of 1080 px that is 594 px, so dragging up 297 px adds 0.5 to
                    // brightness.
                    float travel = (float) view.getHeight() * 0.55F;
                    float minTravel = (float) listener.activity.dpToPx(140);
                    if (travel < minTravel) {
                        travel = minTravel;
                    }
                    int state = listener.gestureMode.element;
                    if (state == 1) {
                        // Upward movement gives a negative deltaY, so it is negated to raise the
                        // value.
                        float brightness = listener.startBrightness.element + (-deltaY / travel);
                        float newBrightness = RangesKt.coerceIn(brightness, 0.05F, 1.0F);
                        Window window = listener.activity.getWindow();
                        WindowManager.LayoutParams lp = listener.activity.getWindow().getAttributes();
                        lp.screenBrightness = newBrightness;
                        window.setAttributes(lp);
                        int percent = (int) (newBrightness * 100.0F);
                        // The shown percent is passed through RangesKt.coerceIn with 5 and 100 before it
                        // reaches the text and the progress bar.
                        int clampedPercent = RangesKt.coerceIn(percent, 5, 100);
                        Job job = listener.activity.toastJob;
                        // The pending toastJob gets cancel(null) before the overlay is shown; a new job
                        // replaces it on release.
                        if (job != null) job.cancel((java.util.concurrent.CancellationException) null);
                        MainBinding iconBinding = listener.activity.binding;
                        iconBinding.overlayIcon.setImageResource(R.drawable.ic_brightness);
                        MainBinding textBinding = listener.activity.binding;
                        textBinding.overlayText.setText(StringConcat.insertNumber(clampedPercent, "Độ sáng ", "%"));
                        MainBinding progressBinding = listener.activity.binding;
                        progressBinding.overlayProgress.setProgress(clampedPercent);
                        MainBinding layoutBinding = listener.activity.binding;
                        layoutBinding.overlayLayout.setVisibility(View.VISIBLE);
                        listener.activity.updateNavigationVisibility();
                        AmbientBlur.update();
                    } else if (state == 2 && audio != null) {
                        int volumeMax = listener.volumeMax.element;
                        // Volume moves in whole steps. With a maximum of 15 and travel of 594 px,
                        // dragging up 297 px adds 7 (7.5 truncated) to the start volume, and the
                        // sum then goes through RangesKt.coerceIn with 0 and the maximum.
                        int volume = RangesKt.coerceIn(listener.startVolume.element + (int) ((-deltaY / travel) * volumeMax), 0, volumeMax);
                        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                        // The percent is the volume over the floored maximum: 7 of 15 shows 46.
                        int percent = (int) (((float) volume) * 100.0F / listener.volumeMax.element);
                        int clampedPercent = RangesKt.coerceIn(percent, 0, 100);
                        Job job = listener.activity.toastJob;
                        if (job != null) job.cancel((java.util.concurrent.CancellationException) null);
                        MainBinding iconBinding = listener.activity.binding;
                        // A percent of zero selects a separate icon.
                        iconBinding.overlayIcon.setImageResource(clampedPercent <= 0 ? R.drawable.ic_volume_off : R.drawable.ic_volume);
                        MainBinding textBinding = listener.activity.binding;
                        textBinding.overlayText.setText(StringConcat.insertNumber(clampedPercent, "Âm lượng ", "%"));
                        MainBinding progressBinding = listener.activity.binding;
                        progressBinding.overlayProgress.setProgress(clampedPercent);
                        MainBinding layoutBinding = listener.activity.binding;
                        layoutBinding.overlayLayout.setVisibility(View.VISIBLE);
                        listener.activity.updateNavigationVisibility();
                        AmbientBlur.update();
                    }
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                int state = listener.gestureMode.element;
                // After a brightness or volume drag, a HideOverlayDelayed job is launched and
                // stored in toastJob to hide the overlay later.
                if (state == 1 || state == 2) {
                    Job job = listener.activity.toastJob;
                    if (job != null) job.cancel((java.util.concurrent.CancellationException) null);
                    listener.activity.toastJob = kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(listener.activity), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new HideOverlayDelayed(listener.activity));
                } else if (state == 3 && !listener.activity.screenLocked && !listener.activity.sidePanelVisible && !listener.activity.rightPanelVisible) {
                    float swipeX = event.getX() - listener.touchStartX.element;
                    // A rightward swipe must start in the left 55% of the width, and a leftward
                    // swipe in the right 55%. With a width of 1000 px that means x < 550 and x >
                    // 450, so a start in the middle band allows either direction.
                    if (swipeX > listener.swipeThreshold && (float) listener.touchStartX.element < ((float) view.getWidth()) * 0.55F) {
                        listener.activity.showSidePanel();
                    } else if (swipeX < -listener.swipeThreshold && (float) listener.touchStartX.element > ((float) view.getWidth()) * 0.45F) {
                        listener.activity.showChannelPanel();
                    }
                }
                // The mode resets after every up or cancel, so the next gesture starts undecided.
                listener.gestureMode.element = 0;
            }
            return true;
        }
        return touched;
    }
}

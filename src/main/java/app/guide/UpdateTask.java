/*
 * The glass panels' periodic blur refresh: while AmbientBlur keeps it posted (a live player and a
 * visible panel), each run captures and blurs a new frame and runs again after a short pause.
 */
package app.guide;

public final class UpdateTask implements Runnable {
    /** Pause between two frame captures. */
    public static final long INTERVAL_MS = 250L;

    @Override
    public void run() {
        // update() ends in updateScheduling, which clears posted when the refresh should stop.
        AmbientBlur.update();
        if (AmbientBlur.posted) {
            AmbientBlur.mainHandler.postDelayed(this, INTERVAL_MS);
        }
    }
}

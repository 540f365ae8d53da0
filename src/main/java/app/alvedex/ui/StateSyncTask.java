/*
 * Runs the side panel's state update as a Runnable: when enabled, it scrolls to the current
 * channel while the side panel is shown.
 */
package app.alvedex.ui;

import com.calretec.jptv.MainActivity;

public final class StateSyncTask
implements Runnable {
    public final int id;
    public final Object target;
    public final boolean enabled;

    public StateSyncTask(boolean enabled, MainActivity target) {
        this.id = 0;
        this.enabled = enabled;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.id) {
            case 0: {
                // A false flag does nothing. A true one scrolls to the current channel, but only
                // while the side panel is shown.
                if (this.enabled) {
                    MainActivity mainActivity = (MainActivity)this.target;
                    if (!mainActivity.sidePanelVisible) return;
                    mainActivity.scrollToCurrentChannel();
                }
            }
        }
    }
}

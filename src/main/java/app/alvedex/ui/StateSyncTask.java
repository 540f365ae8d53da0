/*
 * Runs one of two state updates as a Runnable. Each constructor fixes the id, so the h_2 form
 * always takes the player-flag branch and the MainActivity form always takes the side panel
 * branch.
 */
package app.alvedex.ui;

import com.calretec.jptv.MainActivity;

import Z.D_2;
import Z.w_2;
import b0.h_2;

public final class StateSyncTask
implements Runnable {
    public final int id;
    public final Object target;
    public final boolean enabled;

    public StateSyncTask(h_2 target, boolean enabled) {
        this.id = 1;
        this.target = target;
        this.enabled = enabled;
    }

    public StateSyncTask(boolean enabled, MainActivity target) {
        this.id = 0;
        this.enabled = enabled;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.id) {
            default: {
                D_2 player = ((h_2)this.target).b.f;
                // Store the new flag and notify listeners only when it changed
                if (player.Z_3 != this.enabled) {
                    player.Z_3 = this.enabled;
                    player.l.f(23, new w_2(1, this.enabled));
                }
                return;
            }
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

/*
 * Runs one focus or startup step for MainActivity, chosen by id. Ids 1, 2 and any others move
 * focus within the options area or to the default view, while id 0 falls through the switch to
 * start the VipInfo job.
 */
package app.alvedex.ui;

import android.view.View;

import com.calretec.jptv.MainActivity;

import kotlinx.coroutines.Job;

public final class ActivityTask implements Runnable {
    public final int id;
    public final MainActivity activity;

    public ActivityTask(MainActivity mainActivity, int id) {
        this.id = id;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        switch (this.id) {
            case 1: {
                // The first child of the options container gets focus, and if the container is
                // empty the options button gets it.
                View view = this.activity.binding.optionsContainer.getChildAt(0);
                if (view != null) {
                    MainActivity.requestFocusCompat(view);
                    return;
                }
                MainActivity.requestFocusCompat(this.activity.binding.optionsButton);
                return;
            }
            case 2: {
                MainActivity.requestFocusCompat(this.activity.binding.defaultFocusView);
                return;
            }
            default: {
                View view = this.activity.binding.optionsContainer.getChildAt(0);
                if (view == null) return;
                MainActivity.requestFocusCompat(view);
                return;
            }
            case 0: 
        }
        // Launch the VipInfo job once, while the activity is still alive
        MainActivity mainActivity = this.activity;
        if (mainActivity.vipInfoRequested) return;
        if (mainActivity.isFinishing() || mainActivity.isDestroyed()) return;
        // The flag is set before the launch, so later id-0 tasks return early. Any earlier job
        // gets cancel(null) before the new one replaces it.
        mainActivity.vipInfoRequested = true;
        Job job = mainActivity.vipInfoJob;
        if (job != null) {
            job.cancel((java.util.concurrent.CancellationException) null);
        }
        mainActivity.vipInfoJob = kotlinx.coroutines.BuildersKt.launch(androidx.lifecycle.LifecycleOwnerKt.getLifecycleScope(mainActivity), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new VipInfo(mainActivity));
    }
}

/*
 * MainActivity's back-press callback: it starts
 * enabled and hands every back press to the activity, which closes what is open.
 */
package app.alvedex.ui;

import com.calretec.jptv.MainActivity;

import androidx.activity.OnBackPressedCallback;

public final class ListenerHolder extends OnBackPressedCallback {
    public Object owner;

    public ListenerHolder(MainActivity mainActivity) {
        super(true);
        this.owner = mainActivity;
    }

    @Override
    public void handleOnBackPressed() {
        ((MainActivity) this.owner).onBackPressedAction();
    }
}

/*
 * Holds a copy-on-write list of cancellables beside an enabled flag, a kind tag and an owner. Each
 * owner-taking constructor sets all three: kind 0, MainActivity's back-press callback, starts
 * enabled and hands every back press to the activity, which closes what is open.
 */
package app.alvedex.ui;

import com.calretec.jptv.MainActivity;

import androidx.activity.OnBackPressedCallback;

public final class ListenerHolder extends OnBackPressedCallback {
    public int kind;
    public Object owner;

    public ListenerHolder(MainActivity mainActivity) {
        super(true);
        this.kind = 0;
        this.owner = mainActivity;
    }

    @Override
    public void handleOnBackPressed() {
        ((MainActivity) this.owner).onBackPressedAction();
    }
}

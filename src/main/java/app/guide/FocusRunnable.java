/*
 * Moves focus inside a login form: kind 0 focuses the holder's textView, and any other kind
 * focuses its editText.
 */
package app.guide;

import android.widget.EditText;
import android.widget.TextView;

import app.forms.LoginFormViews;

public final class FocusRunnable implements Runnable {
    public final int kind;
    public final LoginFormViews holder;

    public FocusRunnable(LoginFormViews holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((TextView) holder.textView).requestFocus();
                break;
            default:
                ((EditText) holder.editText).requestFocus();
                break;
        }
    }
}

/*
 * Moves focus inside a login form: kind 0 focuses the holder's closeButton, and any other kind
 * focuses its usernameInput.
 */
package app.guide;

import android.widget.EditText;
import android.widget.TextView;

import app.binding.VipLoginBinding;

public final class FocusRunnable implements Runnable {
    public final int kind;
    public final VipLoginBinding holder;

    public FocusRunnable(VipLoginBinding holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((TextView) holder.closeButton).requestFocus();
                break;
            default:
                ((EditText) holder.usernameInput).requestFocus();
                break;
        }
    }
}

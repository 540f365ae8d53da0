/*
 * Clears the LoginDialog holder's dialog reference and reports Boolean.FALSE to the callback kept
 * in its statusText field when the dialog closes. Both kind values currently do the same thing, so
 * the holder cannot keep a dismissed dialog and the caller always receives a negative result.
 */
package app.guide;

import android.content.DialogInterface;

import app.alvedex.ui.MainCallback;
import app.views.LoginDialog;

public final class DismissCallback implements DialogInterface.OnDismissListener {
    public final int kind;
    public final LoginDialog holder;

    public DismissCallback(LoginDialog loginDialog, int kind) {
        this.kind = kind;
        this.holder = loginDialog;
    }

    @Override
    public final void onDismiss(DialogInterface d) {
        switch (kind) {
            case 0:
                LoginDialog loginDialog = this.holder;
                loginDialog.dialog = null;
                // here this field carries the result callback
                ((MainCallback) loginDialog.statusText).invoke(Boolean.FALSE);
                break;
            default:
                LoginDialog loginDialog2 = this.holder;
                loginDialog2.dialog = null;
                ((MainCallback) loginDialog2.statusText).invoke(Boolean.FALSE);
                break;
        }
    }
}

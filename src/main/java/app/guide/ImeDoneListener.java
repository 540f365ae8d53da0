/*
 * Lets the keyboard submit the login form. When the editor action id is 6, or a key event reports
 * ENTER with action 0, it calls LoginDialog.submitLogin with the stored form pieces, the dialog
 * and switchFlag.element, and consumes the event. All other actions return false so default handling
 * continues.
 */
package app.guide;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import app.binding.VipLoginBinding;
import app.views.LoginDialog;

public final class ImeDoneListener implements TextView.OnEditorActionListener {
    public final kotlin.jvm.internal.Ref.BooleanRef switchFlag;
    public final kotlin.jvm.internal.Ref.BooleanRef loading;
    public final VipLoginBinding views;
    public final LoginDialog loginDialog;
    public final Dialog dialog;

    public ImeDoneListener(kotlin.jvm.internal.Ref.BooleanRef switchFlag, kotlin.jvm.internal.Ref.BooleanRef loading, VipLoginBinding views, LoginDialog loginDialog, Dialog dialog) {
        this.switchFlag = switchFlag;
        this.loading = loading;
        this.views = views;
        this.loginDialog = loginDialog;
        this.dialog = dialog;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int action, KeyEvent evt) {
        if (action != EditorInfo.IME_ACTION_DONE && (evt == null || evt.getKeyCode() != KeyEvent.KEYCODE_ENTER || evt.getAction() != KeyEvent.ACTION_DOWN)) {
            return false;
        }
        LoginDialog.submitLogin(loading, views, loginDialog, switchFlag, dialog, switchFlag.element);
        return true;
    }
}

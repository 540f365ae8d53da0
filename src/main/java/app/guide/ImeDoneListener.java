/*
 * Lets the keyboard submit the login form. When the editor action id is 6, or a key event reports
 * ENTER with action 0, it calls LoginDialog.submitLogin with the stored form pieces, the dialog
 * and first.f, and consumes the event. All other actions return false so default handling
 * continues.
 */
package app.guide;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.TextView;

import app.binding.VipLoginBinding;
import app.views.LoginDialog;

public final class ImeDoneListener implements TextView.OnEditorActionListener {
    public final kotlin.jvm.internal.Ref.BooleanRef first;
    public final kotlin.jvm.internal.Ref.BooleanRef second;
    public final VipLoginBinding third;
    public final LoginDialog holder;
    public final Dialog dialog;

    public ImeDoneListener(kotlin.jvm.internal.Ref.BooleanRef first, kotlin.jvm.internal.Ref.BooleanRef second, VipLoginBinding third, LoginDialog holder, Dialog dialog) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.holder = holder;
        this.dialog = dialog;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int action, KeyEvent evt) {
        if (action != 6 && (evt == null || evt.getKeyCode() != KeyEvent.KEYCODE_ENTER || evt.getAction() != 0)) {
            return false;
        }
        LoginDialog.submitLogin(second, third, holder, first, dialog, first.element);
        return true;
    }
}

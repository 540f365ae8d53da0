/*
 * Holds the values captured for one login dialog and, on click, passes them to
 * LoginDialog.submitLogin.
 */
package app.guide;

import android.app.Dialog;
import android.view.View;

import app.views.LoginDialog;

import kotlin.jvm.internal.Ref.BooleanRef;

import app.binding.VipLoginBinding;

public final class ActionClickListener2 implements View.OnClickListener {
    public final BooleanRef switchFlag;
    public final BooleanRef loading;
    public final VipLoginBinding views;
    public final LoginDialog loginDialog;
    public final Dialog dialog;

    public ActionClickListener2(BooleanRef switchFlag, BooleanRef loading, VipLoginBinding views, LoginDialog loginDialog, Dialog dialog) {
        this.switchFlag = switchFlag;
        this.loading = loading;
        this.views = views;
        this.loginDialog = loginDialog;
        this.dialog = dialog;
    }

    /**
     * The last argument is read from switchFlag's element when the click happens, not at
     * construction, so later changes to that field are picked up; the clicked view is ignored.
     */
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        LoginDialog.submitLogin(this.loading, this.views, this.loginDialog, this.switchFlag, this.dialog, this.switchFlag.element);
    }
}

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
    public final BooleanRef username;
    public final BooleanRef password;
    public final VipLoginBinding loginService;
    public final LoginDialog loginDialog;
    public final Dialog dialog;

    public ActionClickListener2(BooleanRef username, BooleanRef password, VipLoginBinding loginService, LoginDialog loginDialog, Dialog dialog) {
        this.username = username;
        this.password = password;
        this.loginService = loginService;
        this.loginDialog = loginDialog;
        this.dialog = dialog;
    }

    /**
     * The last argument is read from username's f field when the click happens, not at
     * construction, so later changes to that field are picked up; the clicked view is ignored.
     */
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        BooleanRef loginInput = this.username;
        boolean rememberMe = loginInput.element;
        LoginDialog.submitLogin(this.password, this.loginService, this.loginDialog, loginInput, this.dialog, rememberMe);
    }
}

/*
 * Holds the values captured for one login dialog and, on click, passes them to
 * LoginDialog.submitLogin.
 */
package app.guide;

import android.app.Dialog;
import android.view.View;

import app.views.LoginDialog;

import b2.j_2;

import z1.LoginService;

public final class ActionClickListener2 implements View.OnClickListener {
    public final j_2 username;
    public final j_2 password;
    public final LoginService loginService;
    public final LoginDialog loginDialog;
    public final Dialog dialog;

    public ActionClickListener2(j_2 username, j_2 password, LoginService loginService, LoginDialog loginDialog, Dialog dialog) {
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
        j_2 loginInput = this.username;
        boolean rememberMe = loginInput.f;
        LoginDialog.submitLogin(this.password, this.loginService, this.loginDialog, loginInput, this.dialog, rememberMe);
    }
}

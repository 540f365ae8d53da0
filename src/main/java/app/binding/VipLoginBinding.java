/*
 * Views of the VIP login dialog (layout dialog_vip_login, 0x7f0d0020), as LoginDialog.showDialog
 * looks them up in ascending id order. The form shows the username field first and submits from
 * the password field's IME action; the account panel has a close and a logout button.
 */
package app.binding;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calretec.jptv.ui.TvGlassLinearLayout;

public final class VipLoginBinding {
    public final TvGlassLinearLayout root;
    public final TextView cancelButton;
    public final TextView closeButton;
    public final TextView logoutButton;
    public final TextView actionButton;
    public final EditText passwordInput;
    public final EditText usernameInput;
    public final ImageView icon;
    public final LinearLayout loggedInState;
    public final LinearLayout loginState;
    public final TextView statusText;
    public final TextView titleText;
    public final TextView errorText;

    public VipLoginBinding(TvGlassLinearLayout root, TextView cancelButton, TextView closeButton, TextView logoutButton, TextView actionButton, EditText passwordInput, EditText usernameInput, ImageView icon, LinearLayout loggedInState, LinearLayout loginState, TextView statusText, TextView titleText, TextView errorText) {
        this.root = root;
        this.cancelButton = cancelButton;
        this.closeButton = closeButton;
        this.logoutButton = logoutButton;
        this.actionButton = actionButton;
        this.passwordInput = passwordInput;
        this.usernameInput = usernameInput;
        this.icon = icon;
        this.loggedInState = loggedInState;
        this.loginState = loginState;
        this.statusText = statusText;
        this.titleText = titleText;
        this.errorText = errorText;
    }
}

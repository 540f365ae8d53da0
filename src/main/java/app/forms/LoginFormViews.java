/*
 * The two views of the VIP login form that get focus when the dialog opens, under the names
 * FocusRunnable and ImeDoneListener know the form by: textView is the button focused in the
 * logged-in state, editText the first field of the login state. VipLoginBinding extends it.
 */
package app.forms;

import android.widget.EditText;
import android.widget.TextView;

public class LoginFormViews {
    public final TextView textView;
    public final EditText editText;

    public LoginFormViews(TextView textView, EditText editText) {
        this.textView = textView;
        this.editText = editText;
    }
}

/*
 * Builds, shows and submits a VIP login dialog, and the same class also holds image-loader
 * defaults, a tooltip-style popup window or a set of login views, depending on which constructor
 * ran. With the MainActivity constructor, showDialog inflates the layout and checks that every
 * required view is present, then wraps them in a VipLoginBinding and sizes the window through
 * createDialog. It then wires the input, button and dismiss listeners and switches between the
 * logged-in and login states using TvPrefs. Both the IME listener and the submit button share one
 * loading flag and lead to submitLogin, which validates the fields and hands the credentials to a
 * LoginCoroutine on the stored scope. buildController only makes sense after the kind-3
 * constructor, because it casts the fields to the types that constructor stores.
 */
package app.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.binding.VipLoginBinding;
import app.channels.TvPrefs;
import app.guide.ActionClickListener2;
import app.guide.AmbientBlur;
import app.guide.DismissCallback;
import app.guide.DismissClickListener;
import app.guide.FocusRunnable;
import app.guide.ImeDoneListener;
import app.guide.LoginCoroutine;
import app.guide.UpdateClickListener;
import app.alvedex.ui.MainCallback;
import app.alvedex.ui.MainTask;
import com.calretec.jptv.MainActivity;
import com.calretec.jptv.ui.TvGlassLinearLayout;
import com.calretec.jptv.R;

public final class LoginDialog {
    /**
     * What each untyped field holds depends on the constructor, so every reader casts it to the
     * type its own constructor stored.
     */
    public final Object activity;
    public Object scope;
    public Object prefs;
    public Object onLoginCallback;
    public Object onCancelCallback;
    public Object onSuccessCallback;

    /**
     * Holds the shown Dialog after showDialog, null for kind 3, an int[2] for the
     * popup form, or the password view for the views form.
     */
    public Object dialog;

    /**
     * The update dialog's views under the names its code reads them by, set by the views
     * constructor only (secondary is secondaryButton again, status the percent line kept in
     * dialog). statusText holds the status line there and the overlay callback after the
     * MainActivity constructor, as onSuccessCallback does.
     */
    public TextView primaryButton;
    public TextView secondaryButton;
    public TextView tertiaryButton;
    public TextView secondary;
    public TextView status;
    public Object statusText;

    /**
     * The loading flag comes first so that a second press, from the IME or the button, does
     * nothing while a submit is running. Null editor text is treated as an empty string. The
     * username goes through kotlin.text.trim, but the password is used as typed, and the emptiness check is
     * made on these two results.
     */
    public static final void submitLogin(kotlin.jvm.internal.Ref.BooleanRef loading, VipLoginBinding views, LoginDialog loginDialog, kotlin.jvm.internal.Ref.BooleanRef switchFlag, Dialog dialog, boolean isTv) {
        if (loading.element) return;
        Editable userText = views.usernameInput.getText();
        String userSeq;
        if (userText != null) {
            userSeq = userText.toString();
        } else {
            userSeq = null;
        }
        String rawUser = userSeq;
        if (rawUser == null) {
            rawUser = "";
        }
        String username = kotlin.text.StringsKt.trim(rawUser).toString();
        Editable passText = views.passwordInput.getText();
        String passSeq;
        if (passText != null) {
            passSeq = passText.toString();
        } else {
            passSeq = null;
        }
        String rawPass = passSeq;
        if (rawPass == null) {
            rawPass = "";
        }
        String password = rawPass;
        TextView errorText = views.errorText;
        // An empty field shows the validation message and returns before loading is set, so the
        // user can correct the input and submit again.
        if (username.length() == 0 || password.length() == 0) {
            errorText.setText("Vui lòng nhập đầy đủ tài khoản và mật khẩu.");
            errorText.setVisibility(View.VISIBLE);
            return;
        }
        // The flag is set before the submit button is disabled and the coroutine is started, so an
        // IME action arriving at the same moment sees it and stops.
        loading.element = true;
        errorText.setVisibility(View.GONE);
        TextView submitButton = views.actionButton;
        submitButton.setEnabled(false);
        // The label depends on isTv, and it stays this way until the coroutine changes it, because
        // nothing here restores it.
        submitButton.setText(isTv ? "\u0110ang chuyển..." : "\u0110ang đăng nhập...");
        // The coroutine gets the same loading and switchFlag holders plus the Dialog, so it can
        // act on the shared state and on the window once the login finishes.
        kotlinx.coroutines.BuildersKt.launch((androidx.lifecycle.LifecycleCoroutineScope) loginDialog.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new LoginCoroutine(username, password, loginDialog, isTv, loading, views, switchFlag, dialog));
    }

    /**
     * The fields are filled by position, not by name: onCancelCallback holds the VIP-refresh task
     * and onSuccessCallback holds the overlay callback, which showDialog invokes with TRUE.
     */
    public LoginDialog(MainActivity activity, androidx.lifecycle.LifecycleCoroutineScope scope, TvPrefs prefs, MainCallback onLoginSuccess, MainTask onCheckUpdateClick, MainCallback onLogoutClick) {
        this.activity = activity;
        this.scope = scope;
        this.prefs = prefs;
        this.onLoginCallback = onLoginSuccess;
        this.onCancelCallback = onCheckUpdateClick;
        this.onSuccessCallback = onLogoutClick;
        this.statusText = onLogoutClick;
    }

    // Parts that were not set are replaced by defaults before building.
    public coil.ImageLoader buildController() {
        // Expects the kind-3 constructor, which leaves the application Context in activity; Coil's
        // ImageLoader.Builder supplies the default options and lazy caches and call factory.
        Context context = (Context) this.activity;
        return new coil.ImageLoader.Builder(context).build();
    }

    public Dialog createDialog(TvGlassLinearLayout root, int widthDp) {
        Dialog dialog = new Dialog((MainActivity) activity);
        dialog.setContentView(root);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent background leaves only the glass root's own drawing visible, with the
            // content behind dimmed by 0.32.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setDimAmount(0.32f);
            int screenW = window.getContext().getResources().getDisplayMetrics().widthPixels;
            int maxWindowWidth = screenW - dpToPx(32);
            int minWindowWidth = dpToPx(280);
            int widthCap = maxWindowWidth;
            // This keeps the upper bound at least 280dp; for example, a 600px screen at density 2
            // gives 600-64=536, which is below 560, so the bound becomes 560.
            if (maxWindowWidth < minWindowWidth) {
                widthCap = minWindowWidth;
            }
            // Width is about 60% of the screen, kept between 280dp and the requested width.
            window.setLayout(kotlin.ranges.RangesKt.coerceIn((int) (screenW * 0.6), dpToPx(280),
                    Math.min(dpToPx(widthDp), widthCap)), WindowManager.LayoutParams.WRAP_CONTENT);
        }
        AmbientBlur.update();
        return dialog;
    }

    /**
     * Truncates rather than rounds, so 5dp at density 1.5 gives 7.5, which becomes 7px.
     */
    public int dpToPx(int dp) {
        return (int) (dp * ((MainActivity) this.activity).getResources().getDisplayMetrics().density);
    }

    public void showDialog() {
        // Dismisses any dialog from an earlier call, so repeated calls never leave two login
        // dialogs stacked.
        if (this.dialog != null) {
            Dialog d = (Dialog) this.dialog;
            if (d != null) {
                d.dismiss();
            }
        }
        this.dialog = null;
        LayoutInflater inflater = LayoutInflater.from((MainActivity) this.activity);
        View rootView = inflater.inflate(R.layout.dialog_vip_login, null, false);
        // id always holds the ID of the lookup in progress, so when any lookup yields null,
        // control falls through to the end and the exception names that exact view.
        int id = R.id.btnCancelLogin;
        TextView btnCancelLogin = (TextView) rootView.findViewById(id);
        if (btnCancelLogin != null) {
            id = R.id.btnCloseLogin;
            TextView btnCloseLogin = (TextView) rootView.findViewById(id);
            if (btnCloseLogin != null) {
                id = R.id.btnLogoutAction;
                TextView btnLogoutAction = (TextView) rootView.findViewById(id);
                if (btnLogoutAction != null) {
                    id = R.id.btnSubmitLogin;
                    TextView btnSubmitLogin = (TextView) rootView.findViewById(id);
                    if (btnSubmitLogin != null) {
                        id = R.id.etPassword;
                        EditText etPassword = (EditText) rootView.findViewById(id);
                        if (etPassword != null) {
                            id = R.id.etUsername;
                            EditText etUsername = (EditText) rootView.findViewById(id);
                            if (etUsername != null) {
                                id = R.id.ivIcon;
                                ImageView ivIcon = (ImageView) rootView.findViewById(id);
                                if (ivIcon != null) {
                                    id = R.id.llLoggedInState;
                                    LinearLayout llLoggedInState = (LinearLayout) rootView.findViewById(id);
                                    if (llLoggedInState != null) {
                                        id = R.id.llLoginState;
                                        LinearLayout llLoginState = (LinearLayout) rootView.findViewById(id);
                                        if (llLoginState != null) {
                                            id = R.id.tvStatus;
                                            TextView tvStatus = (TextView) rootView.findViewById(id);
                                            if (tvStatus != null) {
                                                id = R.id.tvTitle;
                                                TextView tvTitle = (TextView) rootView.findViewById(id);
                                                if (tvTitle != null) {
                                                    id = R.id.tvWarning;
                                                    TextView tvWarning = (TextView) rootView.findViewById(id);
                                                    if (tvWarning != null) {
                                                        VipLoginBinding views = new VipLoginBinding((TvGlassLinearLayout) rootView, btnCancelLogin, btnCloseLogin, btnLogoutAction, btnSubmitLogin, etPassword, etUsername, ivIcon, llLoggedInState, llLoginState, tvStatus, tvTitle, tvWarning);
                                                        // Asks for a 450dp width, which createDialog still
                                                        // caps at the screen width minus 32dp.
                                                        Dialog dialog = createDialog((TvGlassLinearLayout) rootView, 450);
                                                        // New holders are made for each dialog, so a submit
                                                        // left running from an earlier dialog cannot block
                                                        // this one.
                                                        kotlin.jvm.internal.Ref.BooleanRef switchFlag = new kotlin.jvm.internal.Ref.BooleanRef();
                                                        kotlin.jvm.internal.Ref.BooleanRef loading = new kotlin.jvm.internal.Ref.BooleanRef();
                                                        etPassword.setOnEditorActionListener(new ImeDoneListener(switchFlag, loading, views, this, dialog));
                                                        btnSubmitLogin.setOnClickListener(new ActionClickListener2(switchFlag, loading, views, this, dialog));
                                                        // Both close and cancel only dismiss the dialog; the
                                                        // integer chooses the DismissClickListener mode.
                                                        btnCancelLogin.setOnClickListener(new DismissClickListener(dialog, 0));
                                                        btnCloseLogin.setOnClickListener(new DismissClickListener(dialog, 1));
                                                        btnLogoutAction.setOnClickListener(new UpdateClickListener(views, this, dialog, 2));
                                                        dialog.setOnDismissListener(new DismissCallback(this, 1));
                                                        // The dialog is stored before the overlay callback
                                                        // runs with TRUE and before it is shown, so a later
                                                        // showDialog can dismiss it.
                                                        this.dialog = dialog;
                                                        ((MainCallback) this.onSuccessCallback).invoke(Boolean.TRUE);
                                                        dialog.show();
                                                        TvPrefs prefs = (TvPrefs) this.prefs;
                                                        // An active VIP hides the form and shows the account
                                                        // panel; otherwise the form is shown.
                                                        if (prefs.isVipActive()) {
                                                            ivIcon.setImageResource(R.drawable.ic_vip_active);
                                                            tvTitle.setText("Tài khoản VIP");
                                                            llLoginState.setVisibility(View.GONE);
                                                            llLoggedInState.setVisibility(View.VISIBLE);
                                                            // A missing or null saved user becomes an empty
                                                            // string before kotlin.text.isBlank decides whether the generic
                                                            // member label replaces the name.
                                                            String savedUser = prefs.prefs.getString("jp_tv_vip_user", "");
                                                            if (savedUser == null) {
                                                                savedUser = "";
                                                            }
                                                            tvStatus.setText("Tài khoản: " + (kotlin.text.StringsKt.isBlank(savedUser) ? "Thành viên VIP" : savedUser) + "\nTrạng thái: Đang hoạt động trên TV này");
                                                            // Posting runs the focus request after the current
                                                            // UI pass, once show has laid out the window.
                                                            btnCloseLogin.post(new FocusRunnable(views, 0));
                                                        } else {
                                                            ivIcon.setImageResource(R.drawable.ic_vip_login);
                                                            tvTitle.setText("Đăng nhập VIP");
                                                            llLoginState.setVisibility(View.VISIBLE);
                                                            llLoggedInState.setVisibility(View.GONE);
                                                            etUsername.post(new FocusRunnable(views, 1));
                                                        }
                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the required views is absent, and it names the missing view's
        // resource.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Any kind other than 3 builds the popup form.
     */
    public LoginDialog(Context context, int kind) {
        switch (kind) {
            case 3:
                // Defaults for building the image loader.
                this.activity = context.getApplicationContext();
                // The other parts stay null, so buildController later puts its lazy defaults in
                // their place.
                this.prefs = null;
                this.onLoginCallback = null;
                this.onCancelCallback = null;
                this.onSuccessCallback = null;
                return;
            default:
                {
                    // Tooltip-style popup window.
                    WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                    // The layout params, a Rect and two int[2] arrays are stored in the callback
                    // and dialog fields for the popup's use.
                    this.onLoginCallback = params;
                    this.onCancelCallback = new Rect();
                    this.onSuccessCallback = new int[2];
                    this.dialog = new int[2];
                    this.activity = context;
                    View view = LayoutInflater.from(context).inflate(2131558427, null);
                    this.scope = view;
                    // In this form scope holds the inflated popup view and prefs holds its text
                    // view.
                    this.prefs = (TextView) view.findViewById(2131362093);
                    // The window is titled with the simple class name and tagged with the app's
                    // package name.
                    params.setTitle(LoginDialog.class.getSimpleName());
                    params.packageName = context.getPackageName();
                    params.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
                    params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.format = PixelFormat.TRANSLUCENT;
                    params.windowAnimations = 2131820548;
                    params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
                    return;
                }
        }
    }

    /**
     * The update dialog's views. Only some are kept: the primary button in prefs, secondary in
     * activity, tertiary in scope, the progress container, progress bar, status text and percent
     * text; the other parameters are not stored.
     */
    public LoginDialog(TvGlassLinearLayout root, TextView primaryButton, TextView secondaryButton, TextView tertiaryButton, LinearLayout progressContainer, ProgressBar progressBar, TextView statusText, TextView notesText, TextView percentText, TextView titleText, TextView versionText) {
        this.prefs = primaryButton;
        this.activity = secondaryButton;
        this.scope = tertiaryButton;
        this.onLoginCallback = progressContainer;
        this.onCancelCallback = progressBar;
        this.onSuccessCallback = statusText;
        this.dialog = percentText;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.secondary = secondaryButton;
        this.tertiaryButton = tertiaryButton;
        this.status = percentText;
        this.statusText = statusText;
    }
}

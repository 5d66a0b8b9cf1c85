/*
 * Builds a login dialog on first use and reuses it afterwards. Each showing stores the callback to
 * resume, reloads the saved credentials into the fields, shows an optional red message and enables
 * Login only while both trimmed fields are non-empty. Login saves the entered credentials to
 * ForumRepository.state and starts the login through the activity with the stored callback; Cancel
 * reports "login cancelled" to that callback instead.
 */
package net.alrofen.parkview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnShowListener;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import com.dorrevex.android.AppInfo;
import com.dorrevex.android.TaskCallbackChain;
import com.dorrevex.android.ViewStyles;
import com.dorrevex.android.layout.BoxView;
import com.dorrevex.android.layout.LinearBox;
import com.dorrevex.android.list.CellView;

class LoginDialog implements OnClickListener, OnShowListener, TextWatcher {

    final ForumBrowserView activity;
    AlertDialog loginDialog;
    TextView messageView;
    BoxView formView;
    CellView usernameField;
    CellView passwordField;
    Button loginButton;
    /**
     * Callback handed to startLogin on Login and told of cancellation on Cancel; replaced by every
     * showLoginDialog call.
     */
    TaskCallbackChain pendingTask;

    LoginDialog(ForumBrowserView activity) { this.activity = activity; }

    /**
     * Shows the dialog with no message, resuming the activity's loginCallback.
     */
    void showLogin() {
        showLoginDialog(activity.loginCallback, null);
    }

    void showLoginDialog(TaskCallbackChain pendingTask, String message) {
        this.pendingTask = pendingTask;
        if(loginDialog == null) {
            messageView = new TextView(activity.context);
            messageView.setTextColor(Color.RED);
            messageView.setGravity(Gravity.CENTER);
            usernameField = ViewStyles.createFormField(activity.context, AppInfo.translate("Username"));
            usernameField.detailView.setImeOptions(usernameField.detailView.getImeOptions() | EditorInfo.IME_ACTION_NEXT);
            usernameField.detailView.addTextChangedListener(this);
            passwordField = ViewStyles.createFormField(activity.context, AppInfo.translate("Password"));
            passwordField.detailView.setImeOptions(passwordField.detailView.getImeOptions() | EditorInfo.IME_ACTION_GO);
            passwordField.detailView.addTextChangedListener(this);
            LinearBox root = LinearBox.createVertical();
            root.setAllMargins(10);
            root.addChild(messageView);
            root.addChild(usernameField);
            root.addChild(passwordField);
            formView = new BoxView(activity.context);
            formView.setRootBox(root);
            loginDialog = new AlertDialog.Builder(activity.context)
                    .setNegativeButton(AppInfo.translate("Cancel"), this)
                    .setPositiveButton(AppInfo.translate("Login"), this)
                    .create();
            loginDialog.setOnShowListener(this);
            loginDialog.setTitle(AppInfo.translate("Login to Read Post"));
            loginDialog.setView(formView);
        }
        // Focus is switched off here and restored in onShow, so the form cannot take focus until
        // the dialog window is showing.
        formView.setFocusable(false);
        formView.setFocusableInTouchMode(false);
        loginDialog.show();
        // A null message hides the red text entirely; any other string appears above the fields.
        messageView.setVisibility((message == null) ? View.GONE : View.VISIBLE);
        messageView.setText(message);
        refreshDetails();
        // Must follow show(), because AlertDialog creates its buttons only when first shown and an
        // earlier lookup would return null.
        updateLoginButton();

        Window window = loginDialog.getWindow();
        // Clearing this flag lets the soft keyboard work with the dialog's text fields, and the
        // input mode asks for the keyboard to appear with the dialog.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    void refreshDetails() {
        // Listeners are detached while the stored credentials are written in, so filling the
        // fields does not call updateLoginButton part way; showLoginDialog calls it once
        // afterwards.
        usernameField.detailView.removeTextChangedListener(this);
        passwordField.detailView.removeTextChangedListener(this);
        usernameField.setDetailText(ForumRepository.state.getUserName());
        passwordField.setDetailText(ForumRepository.state.getPassword());
        usernameField.detailView.addTextChangedListener(this);
        passwordField.detailView.addTextChangedListener(this);
    }

    void updateLoginButton() {
        // The button is looked up once and cached, which needs the dialog to have been shown
        // already.
        if(loginButton == null) loginButton = loginDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // A username of only spaces trims to empty, so Login stays disabled until both fields hold
        // non-blank text.
        loginButton.setEnabled((getUsername().length() > 0) && (getPassword().length() > 0));
    }

    String getUsername() {
        return usernameField.detailView.getText().toString().trim();
    }

    String getPassword() {
        return passwordField.detailView.getText().toString().trim();
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override public void afterTextChanged(Editable s) {
        activity.log("afterTextChanged(", s, ")");
        updateLoginButton();
    }

    @Override public void onShow(DialogInterface dialog) {
        formView.setFocusable(true);
        formView.setFocusableInTouchMode(true);
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        ViewStyles.hideKeyboard(formView);
        if(which == DialogInterface.BUTTON_POSITIVE) {
            ForumRepository.state.setUserName(getUsername());
            ForumRepository.state.setPassword(getPassword());
            // The task returned by startLogin becomes the pending post task, which the post
            // callbacks compare against to ignore stale reports.
            activity.pendingPostTask = activity.startLogin(pendingTask);
        } else if(which == DialogInterface.BUTTON_NEGATIVE) {
            activity.progressIndicator.pause();
            pendingTask.notifyError(null, null, "login cancelled");
        }
    }

}

package net.alrofen.parkview;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Watches the user name and password fields of the settings group: every edit stores both fields
 * as the credentials in the state and updates the Login button as a pending login.
 */
class LoginFieldWatcher implements TextWatcher {

    final ForumBrowserView activity;

    LoginFieldWatcher(ForumBrowserView activity) { this.activity = activity; }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override public void afterTextChanged(Editable s) {
        // Both fields are read on every edit, whichever one changed, so one watcher can serve
        // both.
        ForumRepository.state.setUserName(activity.usernameField.detailView.getText().toString());
        // Only the password is trimmed; the user name is stored exactly as typed, surrounding
        // spaces included.
        ForumRepository.state.setPassword(activity.passwordField.detailView.getText().toString().trim());
        ForumRepository.state.needsSave = true;
        activity.updateLoginButton(true /*pending*/);
    }

}

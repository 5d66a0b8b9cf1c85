/*
 * Reports a login outcome: either way the progress indicator stops and a message is shown. Success
 * also hides the keyboard and calls updateLoginButton(false) on the activity, while failure
 * disables its login button. Unlike the post and forum callbacks, it does not check which task
 * reported.
 */
package net.alrofen.parkview;

import static com.dorrevex.android.AppInfo.translate;
import static com.dorrevex.android.ViewStyles.hideKeyboard;
import static com.dorrevex.android.ViewStyles.showMessage;

import android.os.AsyncTask;

import com.dorrevex.android.TaskCallbackChain;

class LoginResultCallback extends TaskCallbackChain {

    final ForumBrowserView activity;

    LoginResultCallback(ForumBrowserView activity) { this.activity = activity; }

    @Override public void notifyResult(AsyncTask task, Object tag, Object result) {
        activity.log("task: ", task, ", context: ", tag);
        activity.progressIndicator.pause();
        hideKeyboard(activity);
        showMessage(translate("Login Success"), R.string.login_success);
        activity.updateLoginButton(false);
    }

    @Override public void notifyError(AsyncTask task, Object tag, Object error) {
        activity.progressIndicator.pause();
        showMessage(translate("Login Failure"), R.string.check_username_password);
        activity.loginButton.setEnabled(false);
    }

}

/*
 * Finishes a post load once login is involved, acting only when the reporting task is still the
 * activity's pending post task, so reports from other tasks are just logged. Success shows the
 * current post's content; failure clears the pending task and, unless the user cancelled, reopens
 * the login dialog with a credentials hint.
 */
package net.alrofen.parkview;

import android.os.AsyncTask;

import com.dorrevex.android.AppInfo;
import com.dorrevex.android.TaskCallbackChain;

class CurrentPostTaskCallback extends TaskCallbackChain {

    final ForumBrowserView activity;

    CurrentPostTaskCallback(ForumBrowserView activity) { this.activity = activity; }

    @Override public void notifyResult(AsyncTask task, Object tag, Object result) {
        activity.log("task: ", task, ", tag: ", tag, ", result: ", result);
        if(task == activity.pendingPostTask) {
            activity.pendingPostTask = null;
            activity.progressIndicator.pause();
            activity.showPostContent(activity.currentPost);
        }
    }

    @Override public void notifyError(AsyncTask task, Object tag, Object error) {
        activity.log("task: ", task, ", tag: ", tag, ", error: ", error);
        if(task == activity.pendingPostTask) {
            activity.setPostTask(null);
            activity.progressIndicator.pause();
            // LoginDialog's Cancel button reports "login cancelled" with a null task, which passes
            // the check above only when no post task is pending.
            if(error != "login cancelled") {
                activity.loginDialog.showLoginDialog(activity.loginCallback, AppInfo.getStringById(R.string.check_username_password));
            }
        }
    }

}

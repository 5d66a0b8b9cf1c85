/*
 * Completes the post fetch the activity is waiting on and ignores reports from any other task.
 * Success shows the post view; errors are split by message into starting a login, showing a
 * not-found message, or a connection-error dialog whose retry starts a copy of the failed task.
 */
package net.alrofen.parkview;

import static com.dorrevex.android.ViewStyles.showMessage;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.AsyncTask;

import com.dorrevex.android.DocumentFetchTask;
import com.dorrevex.android.TaskCallbackChain;

class PostLoadCallback extends TaskCallbackChain implements OnClickListener {

    final ForumBrowserView activity;
    DocumentFetchTask task;

    PostLoadCallback(ForumBrowserView activity) { this.activity = activity; }

    @Override public void notifyResult(AsyncTask task, Object tag, Object result) {
        activity.log("           task: ", task);
        activity.log("currentPostTask: ", activity.pendingPostTask);
        activity.log("context: ", tag);
        if(task == activity.pendingPostTask) {
            activity.setPostTask(null);
            activity.showPostView((PostData) tag, true);
        }
    }

    @Override public void notifyError(AsyncTask task, Object tag, Object error) {
        activity.log("           task: ", task);
        activity.log("currentPostTask: ", activity.pendingPostTask);
        activity.log("context: ", tag);
        activity.log("error: ", error);
        if(task == activity.pendingPostTask) {
            activity.setPostTask(null);
            // "login required" comes from PostPageCallback when a gated forum answers with a login
            // form; the new login task becomes the pending post task.
            if(error == "login required") {
                activity.pendingPostTask = activity.startLogin(activity.loginCallback);
            } else if(error == "post not found") {
                showMessage(R.string.post_not_found, (String) error);
            } else {
                // Any other error keeps the task so that onClick can retry it.
                this.task = (DocumentFetchTask) task;
                activity.showConnectionError(error, this);
            }
        }
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        if(which == DialogInterface.BUTTON_POSITIVE) activity.setPostTask(task.copy());
    }

}

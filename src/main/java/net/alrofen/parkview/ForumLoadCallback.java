/*
 * Reacts to the forum page task the activity is waiting on: results refresh the forum list and
 * show the forum, and errors raise a connection-error dialog whose retry button restarts the same
 * fetch. Reports from any task other than activity.pendingForumTask are only logged.
 */
package net.alrofen.parkview;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.AsyncTask;

import com.dorrevex.android.DocumentFetchTask;
import com.dorrevex.android.TaskCallbackChain;

class ForumLoadCallback extends TaskCallbackChain implements OnClickListener {

    final ForumBrowserView activity;
    /**
     * Failed task kept by notifyError so that onClick can start a copy of it.
     */
    DocumentFetchTask task;

    ForumLoadCallback(ForumBrowserView activity) { this.activity = activity; }

    @Override public void notifyResult(AsyncTask task, Object tag, Object result) {
        activity.log("            task: ", task);
        activity.log("currentForumTask: ", activity.pendingForumTask);
        activity.log("context: ", tag);
        if(task == activity.pendingForumTask) {
            activity.setForumTask(null);
            ForumPageData page_data = (ForumPageData) tag;
            // The front page's forums are new; the adult section's list may have come in first.
            if(activity.forumAdapter.getCount() == 0 || ForumRepository.isFrontPageForum(page_data.forumName)) activity.loadForumList();
            // A page with no posts leaves the current page number and the view unchanged;
            // otherwise the forum's current page becomes this page's number before the forum is
            // shown.
            if(page_data.posts.size() > 0) {
                ForumData forum_data = ForumRepository.state.getForumData(page_data.forumName);
                forum_data.currentPage = page_data.pageNumber;
                activity.showForum(forum_data.forumName);
            }
        }
    }

    @Override public void notifyError(AsyncTask task, Object tag, Object error) {
        activity.log("            task: ", task);
        activity.log("currentForumTask: ", activity.pendingForumTask);
        activity.log("context: ", tag, ", error: ", error);
        if(task == activity.pendingForumTask) {
            activity.setForumTask(null);
            this.task = (DocumentFetchTask) task;
            activity.showConnectionError(error, this);
        }
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        // Only the positive button retries, with a copy of the failed task; any other button does
        // nothing.
        if(which == DialogInterface.BUTTON_POSITIVE) activity.setForumTask(task.copy());
    }

}

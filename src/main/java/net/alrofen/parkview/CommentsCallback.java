/*
 * Receives the outcome of a comments-page download and refreshes the post's comments area in the
 * web view. Results and errors reaching a callback that reset has since replaced are dropped, so
 * an old download cannot redraw the current page.
 */
package net.alrofen.parkview;

import android.os.AsyncTask;

import com.dorrevex.android.TaskCallbackChain;

class CommentsCallback extends TaskCallbackChain {
    final PostWebViewClient client;

    CommentsCallback(final PostWebViewClient client_) {
        client = client_;
    }

    @Override
    public void notifyError(
        final AsyncTask task, final Object tag, final Object progress) {

        PostWebViewClient.debug("this != showCommentsAfterDownload: ",
            this != client.commentsCallback);
        if (this == client.commentsCallback) {
            client.loadCommentsStatus((PostData)tag);
        }
    }

    @Override
    public void notifyResult(
        final AsyncTask task, final Object tag, final Object result) {

        PostWebViewClient.debug("this != showCommentsAfterDownload: ",
            this != client.commentsCallback);

        if (this == client.commentsCallback) {
            final PostData post = (PostData)tag;

            // A true result re-renders both the comments and their status line; false re-renders
            // only the status line.
            if ((Boolean)result) {
                client.loadCommentsAndStatus(post);
            } else {
                client.loadCommentsStatus(post);
            }
        }
    }
}

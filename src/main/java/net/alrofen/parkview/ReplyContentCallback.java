/*
 * Finishes loading a reply's content. Success expands the reply in the page; a "login required"
 * error starts a login that LoginPostCallback continues with the same post; any other error
 * collapses the reply. Only the callback the client currently holds acts.
 */
package net.alrofen.parkview;

import android.os.AsyncTask;

import com.dorrevex.android.TaskCallbackChain;

class ReplyContentCallback extends TaskCallbackChain {
    final PostWebViewClient client;

    ReplyContentCallback(final PostWebViewClient client_) {
        client = client_;
    }

    @Override
    public void notifyError(
        final AsyncTask task, final Object tag, final Object progress) {

        PostWebViewClient.debug("this != showReplyPostContentAfterDownload: ",
            this != client.replyContentCallback);
        if (this == client.replyContentCallback) {
            final PostData post = (PostData)tag;

            if (progress == "login required") {
                ForumRepository.loginIfNeeded(
                    client.loginPostCallback, post);
            } else {
                client.setReplyExpanded(post, false);
            }
        }
    }

    @Override
    public void notifyResult(
        final AsyncTask task, final Object tag, final Object result) {

        PostWebViewClient.debug("this != showReplyPostContentAfterDownload: ",
            this != client.replyContentCallback);
        if (this == client.replyContentCallback) {
            // The tag is the PostData the download was started for.
            client.setReplyExpanded((PostData)tag, true);
        }
    }
}

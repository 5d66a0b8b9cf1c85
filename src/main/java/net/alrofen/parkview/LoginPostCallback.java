/*
 * Continues a reply expansion that needed a login. Once login succeeds, it reloads the reply's
 * content with the client's current reply callback; on cancel, it collapses the reply again. Only
 * the instance the client currently holds acts, so callbacks replaced by reset stay silent.
 */
package net.alrofen.parkview;

import android.os.AsyncTask;

import com.dorrevex.android.TaskCallbackChain;

class LoginPostCallback extends TaskCallbackChain {
    final PostWebViewClient client;
    /** The reply logged in for; the login dialog's Login and Cancel carry no tag. */
    PostData post;

    LoginPostCallback(final PostWebViewClient client_) {
        client = client_;
    }

    @Override
    public void notifyError(
        final AsyncTask task, final Object tag, final Object progress) {

        PostWebViewClient.debug("task: ", task, ", tag: ", tag, ", error: ", progress,
            ", this != loadPostAfterLogin: ", this != client.loginPostCallback);
        if (this == client.loginPostCallback) {
            // Untagged notifications keep the post remembered from an earlier tagged one.
            if (tag != null) post = (PostData)tag;

            if (progress == "login cancelled") {
                client.setReplyExpanded(post, false);
            } else {
                // Any other login failure shows the login error dialog and hands it this callback.
                ForumBrowserView.showLoginError(this);
            }
        }
    }

    @Override
    public void notifyResult(
        final AsyncTask task, final Object tag, final Object result) {

        PostWebViewClient.debug("task: ", task, ", tag: ", tag, ", result: ", result,
            ", this != loadPostAfterLogin: ", this != client.loginPostCallback);
        if (this == client.loginPostCallback) {
            if (tag != null) post = (PostData)tag;
            ForumRepository.loadPost(
                post, client.replyContentCallback);
        }
    }
}

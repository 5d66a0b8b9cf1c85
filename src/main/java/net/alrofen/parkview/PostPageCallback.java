/*
 * Decides what a fetched post page means: parsed content marks state for saving and is passed on
 * to the child, otherwise the child gets "login required" or "post not found".
 */
package net.alrofen.parkview;

import android.os.AsyncTask;

import com.dorrevex.android.TaskCallbackChain;

import org.jsoup.nodes.Document;

class PostPageCallback extends TaskCallbackChain {

    @Override public void notifyResult(TaskCallbackChain child, AsyncTask task, Object tag, Object result) {
        PostData post = (PostData) tag;
        Document document = (Document) result;
        if(ForumRepository.parsePostContent(document, post)) {
            ForumRepository.state.needsSave = true;
            if(!ForumRepository.isFrontPagePost(post)) post.commentsTimestamp = System.currentTimeMillis();
            child.notifyResult(task, post, null);
        } else {
            // Login is reported only for a gated forum whose page contains an element matching the
            // configured login-form selector; everything else counts as not found.
            if(ForumRepository.isGatedForum(post) && !document.select(ForumRepository.getString("login", "login-form-selector")).isEmpty()) {
                child.notifyError(task, post, "login required");
            } else {
                child.notifyError(task, post, "post not found");
            }
        }
    }

}

/*
 * Handles one page of a post's comments, tagged with its PostData: a parsed page marks state for
 * saving and stamps the comment time. When parsing reports more comments, the next page is
 * requested with the same next callback before the flag is passed on.
 */
package net.alrofen.parkview;

import android.os.AsyncTask;

import com.dorrevex.android.TaskCallbackChain;

import org.jsoup.nodes.Document;

class PostCommentsCallback extends TaskCallbackChain {

    /**
     * Index of the page this callback handles; with pageIndex 1, a page reporting more comments
     * requests page 2.
     */
    final int pageIndex;

    public PostCommentsCallback(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override public void notifyError(AsyncTask task, Object tag, Object error) {
        ((PostData) tag).loaded = false;
    }

    @Override public void notifyResult(TaskCallbackChain next, AsyncTask task, Object tag, Object result) {
        ForumRepository.state.needsSave = true;
        PostData post_data = (PostData) tag;
        post_data.commentsTimestamp = System.currentTimeMillis();
        post_data.loaded = false;
        boolean new_page = ForumRepository.parseComments((Document) result, post_data);
        // Queue the next page of comments when this one says there is more.
        if(new_page) ForumRepository.loadCommentsPage(post_data, pageIndex + 1, next);
        next.notifyResult(task, post_data, new_page);
    }

}

/*
 * Handles the outcome of fetching one forum page tagged with its ForumPageData: either way the
 * task is removed from that forum's tasks. A successful document is parsed into posts, with
 * front-page forums also feeding the front-page forum list, and state is then marked for saving.
 */
package net.alrofen.parkview;

import android.os.AsyncTask;

import com.dorrevex.android.TaskCallbackChain;

import org.jsoup.nodes.Document;

class ForumPageCallback extends TaskCallbackChain {

    @Override public void notifyError(AsyncTask task, Object tag, Object error) {
        ForumPageData page_data = (ForumPageData) tag;
        ForumRepository.logDebug("page_data: ", page_data);
        ForumData forum_data = ForumRepository.state.getForumData(page_data.forumName);
        ForumRepository.logDebug("forum_data: ", forum_data);

        forum_data.removeTask(task);
    }

    @Override public void notifyResult(AsyncTask task, Object tag, Object result) {
        ForumPageData page_data = (ForumPageData) tag;
        ForumRepository.logDebug("page_data: ", page_data);

        ForumData forum_data = ForumRepository.state.getForumData(page_data.forumName);
        ForumRepository.logDebug("forum_data: ", forum_data);
        forum_data.removeTask(task);

        Document document = (Document) result;

        ForumRepository.logDebug("point 1");
        if(ForumRepository.isFrontPageForum(forum_data.forumName))
            ForumRepository.collectFrontPageForums(document);

        ForumRepository.logDebug("point 2");
        // Posts are parsed into forum_data using the page's details; needsSave is set only after
        // both parses have run.
        ForumRepository.parsePosts(document, forum_data, page_data);

        ForumRepository.state.needsSave = true;
        ForumRepository.logDebug("point 3");
    }

}

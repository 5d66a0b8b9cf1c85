/*
 * Passes each fetched page's document to ForumRepository.collectAdultForums; only results are
 * handled here.
 */
package net.alrofen.parkview;

import android.os.AsyncTask;

import com.dorrevex.android.TaskCallbackChain;

import org.jsoup.nodes.Document;

class ThreadPageCallback extends TaskCallbackChain {

    @Override public void notifyResult(AsyncTask task, Object tag, Object result) {
        ForumRepository.collectAdultForums((Document) result);
    }

}

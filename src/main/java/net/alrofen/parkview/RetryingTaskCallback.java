/*
 * Loads the adult section with retries: success reloads the forum list, and each error starts
 * another load with this same callback.
 */
package net.alrofen.parkview;

import android.os.AsyncTask;

import com.dorrevex.android.TaskCallbackChain;

class RetryingTaskCallback extends TaskCallbackChain {

    final ForumBrowserView activity;
    int retriesLeft = 2;

    RetryingTaskCallback(ForumBrowserView activity) { this.activity = activity; }

    @Override public void notifyResult(AsyncTask task, Object tag, Object result) {
        activity.loadForumList();
    }

    @Override public void notifyError(AsyncTask task, Object tag, Object error) {
        activity.log("error: ", error);
        // Post-decrement from 2 allows two retries: the third error finds 0 and stops.
        if(retriesLeft-- > 0) ForumRepository.loadAdultSection(this);
    }

}

package com.dorrevex.android;

import android.os.AsyncTask;

import java.io.IOException;

import misc.UrlConnectionListener;
import misc.UrlFetcher;

/**
 * Requests a URL in the background through UrlFetcher, letting a connection handler take part in
 * the request (for example to post a form and read the reply's headers), and reports the result or
 * the error to a callback.
 */
public class HttpConnectionTask extends AsyncTask<String, Void, String> {

    private String url;

    /**
     * Passed back unchanged to the callback so the caller can match the result to its request.
     */
    private Object userData;
    private Throwable error;
    /**
     * Connection timeout in milliseconds, as for DocumentFetchTask.
     */
    private int timeout = 10000;

    private String userAgent;

    private UrlConnectionListener connectionHandler;

    private TaskCallbackChain listener;
    private TaskCallbackChain listenerTarget;

    @Override
    protected String doInBackground(String... urls) {
        // Only the first URL is fetched; any others passed to execute are ignored.
        return fetch(urls[0]);
    }

    @Override
    protected void onPostExecute(String body) {
        // AsyncTask runs this on the UI thread, so the callback may touch views.
        deliverResult(body);
    }

    public HttpConnectionTask(TaskCallbackChain listener, TaskCallbackChain listenerTarget) {
        this.listener = listener;
        this.listenerTarget = listenerTarget;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setConnectionHandler(UrlConnectionListener connectionHandler) {
        this.connectionHandler = connectionHandler;
    }

    /**
     * Returns the body of the reply as text, or null when the request failed.
     */
    protected String fetch(String url) {
        // Kept so the URL of the request stays on the task.
        this.url = url;

        try {
            UrlFetcher fetcher = new UrlFetcher(connectionHandler);
            fetcher.setTimeout(timeout);
            fetcher.setUserAgent(userAgent);

            // The reply is always decoded as UTF-8, whatever charset it declares. An empty reply
            // gives "" and so still counts as a result.
            return new String(fetcher.fetchBytes(url), "UTF-8");
        } catch (IOException e) {
            // Stored for deliverResult, which passes it to the callback when the result is null.
            error = e;
            AppInfo.logError("Error reading URL (", url, "): ", e.toString());
            AppInfo.logError(e);
            return null;
        }
    }

    /**
     * Runs on the UI thread; a failed request goes to notifyError with the error, a completed
     * one to notifyResult with the reply's body.
     */
    protected void deliverResult(String result) {
        // Null comes only from the catch in fetch, so error is set whenever this branch runs.
        if (result == null) {
            listener.notifyError(listenerTarget, this, userData, error);
        } else {
            listener.notifyResult(listenerTarget, this, userData, result);
        }
    }

}

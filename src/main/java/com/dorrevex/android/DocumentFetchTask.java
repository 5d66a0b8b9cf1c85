/*
 * Downloads and parses one HTML page with jsoup on an AsyncTask worker thread, then reports the
 * outcome to a TaskCallbackChain on the UI thread. fetch records the URL and applies the optional
 * user agent, the optional cookie and the timeout. On an IOException it stores the error and
 * returns null, and deliverResult then picks notifyResult or notifyError. copy() reruns the
 * recorded URL with the same settings.
 */
package com.dorrevex.android;

import android.os.AsyncTask;

import java.io.IOException;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Loads an HTML document in the background and reports the result or the error to a callback.
 */
public class DocumentFetchTask extends AsyncTask<String, Void, Document> {

    // allow retry if URL failed
    private String url;

    private Object userData;
    private Throwable error;
    /**
     * A non-null tag turns on logging and, together with a positive retryDelay, the pause at the
     * end of fetch.
     */
    public String tag;
    /**
     * Milliseconds given to the jsoup connection; the default is 10 seconds.
     */
    private int timeout = 10000;

    private String userAgent;

    private String cookieName;
    private String cookieValue;

    private int retryDelay;

    private TaskCallbackChain listener;
    private TaskCallbackChain listenerTarget;

    @Override
    protected Document doInBackground(String... urls) {
        // Only the first URL is used, so execute needs at least one.
        return fetch(urls[0]);
    }

    @Override
    protected void onPostExecute(Document document) {
        deliverResult(document);
    }

    public DocumentFetchTask(TaskCallbackChain listener, TaskCallbackChain listenerTarget) {
        this.listener = listener;
        this.listenerTarget = listenerTarget;
    }

    public void setRetryDelay(int delay) {
        retryDelay = delay;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setCookie(String name, String value) {
        cookieName = name;
        cookieValue = value;
    }

    /**
     * Copies every setting except error and starts the copy at once. url is set only in fetch, so
     * call this after a fetch has run, and never execute the returned task again.
     */
    public DocumentFetchTask copy() {
        DocumentFetchTask result = new DocumentFetchTask(listener, listenerTarget);
        result.userData = userData;
        result.timeout = timeout;
        result.userAgent = userAgent;
        result.cookieName = cookieName;
        result.cookieValue = cookieValue;
        result.tag = tag;
        result.retryDelay = retryDelay;

        result.execute(url);
        return result;
    }

    /**
     *
     * @param urls urls array, single
     */
    protected Document fetch(String... urls) {
        url = urls[0];

        try {

            Connection connection = Jsoup.connect(url);

            if (userAgent != null) {
                connection.userAgent(userAgent);
                log("User-Agent: ", userAgent);
            }

            if (cookieName != null) {
                connection.cookie(cookieName, cookieValue);
                log("Cookie: ", cookieName, "=", cookieValue);
            }

            connection.timeout(timeout);

            // Network failures and HTTP error statuses surface here as IOException.
            return connection.get();
        } catch (IOException e) {
            error = e;
            AppInfo.logError("Error reading URL (", url, "): ", e.toString());
            AppInfo.logError(e);
            return null;
        } finally {
            // Runs after both success and failure on the worker thread, so it delays delivery:
            // with retryDelay 2000, the callback comes about two seconds after the request ends.
            if (tag != null && retryDelay > 0) {
                try {
                    Thread.sleep(retryDelay);
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * Runs on the UI thread; a null document goes to notifyError with the error, a document
     * goes to notifyResult.
     */
    protected void deliverResult(Document result) {
        if (result == null) {
            // Passing this lets the listener call copy() to retry.
            listener.notifyError(listenerTarget, this, userData, error);
        } else {
            listener.notifyResult(listenerTarget, this, userData, result);
        }
    }

    public void log(Object... args) {
        if (tag != null) {
            AppInfo.log(1, tag, args);
        }
    }

}

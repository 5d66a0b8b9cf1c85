package com.dorrevex.android.app;

import com.dorrevex.android.AppInfo;

import misc.UrlFetcher;

/**
 * Fetches the profile text from the callback's base URL and hands it to the callback before
 * loadProfile returns. The fetch runs on a thread of its own, so the main thread does no network
 * I/O while it waits.
 */
public class ProfileLoader implements Runnable {

    /**
     * 15000 ms, which is 15 seconds.
     */
    static final int TIMEOUT = 15000;

    final ProfileCallback callback;
    String data;

    ProfileLoader(ProfileCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns true when the profile was fetched and applied; a failure is logged.
     */
    public static boolean loadProfile(ProfileCallback callback) {
        ProfileLoader loader = new ProfileLoader(callback);
        Thread thread = new Thread(loader, "ProfileLoader");
        thread.start();
        try {
            // The caller blocks until the fetch ends. join also makes the worker's write to data
            // visible here.
            thread.join();
        }
        catch (InterruptedException e) {
            AppInfo.logError(e);
            // The interrupt flag is restored for the caller. data may still be null at this point.
            Thread.currentThread().interrupt();
        }
        // applyData runs on the calling thread and only when text arrived.
        return loader.data != null && callback.applyData(loader.data);
    }

    @Override
    public void run() {
        String url = callback.getBaseUrl();
        AppInfo.log("profile_url: ", url);
        try {
            UrlFetcher fetcher = new UrlFetcher();
            fetcher.setTimeout(TIMEOUT);
            data = new String(fetcher.fetchBytes(url), "UTF-8");
        }
        catch (Throwable e) {
            AppInfo.logError("Failed to load the profile from ", url, ": ", e);
        }
    }

}

package com.dorrevex.android.app;

/**
 * Names where the profile is fetched from and takes the fetched text.
 */
public interface ProfileCallback {

    /**
     * Called on the loader's own thread, not on the caller's.
     */
    String getBaseUrl();

    /**
     * Returns true when the text was taken as the profile.
     */
    boolean applyData(String data);

}

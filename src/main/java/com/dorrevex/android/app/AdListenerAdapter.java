/*
 * Shows or hides the ad banner's container depending on whether an ad load succeeds. A successful
 * load makes the container visible and a failed load removes it from layout; both outcomes are
 * logged.
 */
package com.dorrevex.android.app;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.dorrevex.android.AppInfo;

class AdListenerAdapter extends AdListener {

    final BaseActivity activity;
    /**
     * This is the parent view whose visibility is switched. createAdView starts it as GONE, so it
     * only appears after an ad has loaded.
     */
    final ViewGroup container;

    AdListenerAdapter(BaseActivity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    @Override
    public void onAdLoaded() {
        AppInfo.log(": : : : : : : : : : Ad loaded");
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        AppInfo.log(": : : : : : : : : : Ad failed to load.  Error: ", errorCode);
        if (container.getVisibility() != View.GONE) {
            container.setVisibility(View.GONE);
        }
    }

}

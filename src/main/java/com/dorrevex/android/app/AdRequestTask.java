/*
 * Builds and submits one banner ad request for the owning activity. The activity posts it to
 * AppInfo.handler rather than running it inline.
 */
package com.dorrevex.android.app;

import com.google.android.gms.ads.AdRequest;
import com.dorrevex.android.AppInfo;

class AdRequestTask implements Runnable {

    final BaseActivity owner;

    AdRequestTask(BaseActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (AppInfo.debugMode) {
            builder
                    .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                    .addTestDevice("0D9224768E67DDA6EE74100DC084F225")
                    .addTestDevice("527BACE78BF8D46E2E634D0460C55CBF");
        }
        // Throwable is caught, so no load error escapes the posted runnable; the error is only
        // logged.
        try {
            owner.adView.loadAd(builder.build());
        }
        catch (Throwable e) {
            AppInfo.logError(e);
        }
    }

}

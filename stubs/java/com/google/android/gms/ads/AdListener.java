// Stand-in for Google Mobile Ads' AdListener, because the Play services ads library cannot be had
// here: the callbacks an ad view reports to, doing nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

}

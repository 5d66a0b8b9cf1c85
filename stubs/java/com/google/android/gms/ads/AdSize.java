// Stand-in for Google Mobile Ads' AdSize, because the Play services ads library cannot be had here.
package com.google.android.gms.ads;

public final class AdSize {

    /** The standard banner, 320 by 50 density-independent pixels. */
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width;
    final int height;

    /**
     * Package-private here; the real constructor is public.
     */
    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

}

package com.dorrevex.android.app;

import android.content.Context;
import android.widget.ViewFlipper;

/**
 * Shows its children one at a time and moves on to the next one every INTERVAL milliseconds while
 * started.
 */
public class IntervalCarousel extends ViewFlipper {

    static final int INTERVAL = 30000;

    public IntervalCarousel(Context context) {
        super(context);
        // 30000 ms is 30 seconds. Nothing moves until start() is called.
        setFlipInterval(INTERVAL);
    }

    public void start() {
        startFlipping();
    }

    public void stop() {
        stopFlipping();
    }

}

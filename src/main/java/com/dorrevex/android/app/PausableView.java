/*
 * The activity calls pause on app views implementing this in every onPause.
 */
package com.dorrevex.android.app;

public interface PausableView {

    void pause();

}

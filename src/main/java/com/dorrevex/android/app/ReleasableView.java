/*
 * The activity calls release on app views implementing this in onDestroy.
 */
package com.dorrevex.android.app;

public interface ReleasableView {

    void release();

}

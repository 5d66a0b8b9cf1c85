/*
 * A process-wide uncaught-exception handler. It increments and persists the owning activity's
 * crash count and crash time with a synchronous commit, then passes the exception to the handler
 * that was installed before it.
 */
package com.dorrevex.android.app;

import android.content.SharedPreferences;

class CrashRecordingHandler implements Thread.UncaughtExceptionHandler {

    final BaseActivity owner;

    CrashRecordingHandler(BaseActivity owner) {
        this.owner = owner;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        SharedPreferences.Editor editor = owner.prefs.edit();
        editor.putInt("crash_count", ++owner.crashCount);
        editor.putLong("last_crash_timestamp", System.currentTimeMillis());
        editor.commit();
        if (owner.previousExceptionHandler != null) {
            owner.previousExceptionHandler.uncaughtException(t, e);
        }
    }

}

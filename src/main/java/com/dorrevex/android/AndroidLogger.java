/*
 * Sends log calls to the Android system log. The caller's location and a two-space gap are put in
 * front of the arguments, and the message is formatted with a non-negative indent raised by two.
 * Errors are written at error level and everything else at warning level.
 */
package com.dorrevex.android;

import android.util.Log;

import misc.Logger;
import misc.Util;

public class AndroidLogger implements Logger {
    public final String tag;

    public AndroidLogger(String tag) {
        this.tag = tag;
    }

    @Override
    public void log(boolean is_error, int stack_offset, int indent, String format, Object[] objects) {
        Object[] padded_objects = new Object[objects.length + 2];
        padded_objects[0] = Util.callerLocation(stack_offset + 1);
        padded_objects[1] = "  ";
        System.arraycopy(objects, 0, padded_objects, 2, objects.length);

        String message = Util.formatMessage((indent >= 0)? (indent + 2) : indent, format, padded_objects);

        if (is_error) {
            Log.e(tag, message);
        }
        else {
            Log.w(tag, message);
        }
    }
}

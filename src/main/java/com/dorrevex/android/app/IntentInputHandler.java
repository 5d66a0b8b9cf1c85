/*
 * Receives shared and clipboard text on each resume. Returning true suppresses the rating prompt.
 */
package com.dorrevex.android.app;

public interface IntentInputHandler {

    boolean handleInput(String intentText, String clipboardText);

}

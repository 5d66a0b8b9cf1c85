/*
 * Root view for a ScreenController. Content views are layered as covers in its Box over a black
 * background, and the Back key is routed to the controller's onBack.
 */
package com.dorrevex.android;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;

import com.dorrevex.android.layout.Box;
import com.dorrevex.android.layout.BoxView;

class ScreenHostView extends BoxView {
    final ScreenController owner;

    public ScreenHostView(ScreenController owner, Context context) {
        super(context);
        this.owner = owner;

        setBackgroundColor(Color.BLACK);

        rootBox = new Box();

        // we want to handle onBack
        AppInfo.log("isFocusable(): ", isFocusable());
        AppInfo.log("isFocusableInTouchMode(): ", isFocusableInTouchMode());

        // Needed to receive key events, including in touch mode.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void addContent(View covered) {
        rootBox.addCover(covered);
    }

    public void removeContent(View covered) {
        rootBox.removeChild(covered);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        AppInfo.log("event: ", event);
        boolean result = true;

        // Back is always consumed after onBack; other keys go to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                owner.onBack();
                break;
            }
            default:
                result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

}

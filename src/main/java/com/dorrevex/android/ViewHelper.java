package com.dorrevex.android;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Progress overlay laid over a pane: a spinner centered in the view, hidden until show() and
 * again after hide() or pause(). It does not take clicks, so the pane below stays usable.
 */
public class ViewHelper extends ImageView {

    private Drawable spinner;

    public ViewHelper(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER);
        setVisibility(GONE);
    }

    public void show() {
        // The spinner is loaded again after release().
        if (spinner == null) {
            spinner = AppInfo.resources.getDrawable(DrawableIds.spinner_white);
            setImageDrawable(spinner);
        }
        setVisibility(VISIBLE);
        // A drawable that is not Animatable is still shown, only without motion.
        if (spinner instanceof Animatable) {
            ((Animatable)spinner).start();
        }
    }

    public void hide() {
        // Hiding and pausing are the same.
        pause();
    }

    /**
     * Stops the spinner and takes the overlay away, as when the task it stood for has ended.
     */
    public void pause() {
        if (spinner instanceof Animatable) {
            ((Animatable)spinner).stop();
        }
        setVisibility(GONE);
    }

    /**
     * Hides the overlay and drops the spinner drawable.
     */
    public void release() {
        pause();
        // Clearing the image stops the view from holding the dropped drawable.
        setImageDrawable(null);
        spinner = null;
    }
}

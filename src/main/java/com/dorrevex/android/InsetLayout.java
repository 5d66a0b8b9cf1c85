/*
 * A BoxView root tied to a BaseActivity that turns the system window insets it receives into its
 * own padding and tracks compact layout from its size. fitSystemWindows stores the insets and
 * calls applyInsets. applyInsets pads by the insets, except when ViewStyles.isImmersive() or the
 * static showUnderSystemWindows flag is true, in which case padding is zero. onSizeChanged
 * recomputes Theme.compact and reapplies the theme when the landscape state flips.
 */
package com.dorrevex.android;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

import com.dorrevex.android.app.BaseActivity;
import com.dorrevex.android.layout.BoxView;
import com.dorrevex.android.theme.Theme;

/**
 * Handles size changes and system window insets
 */

public class InsetLayout extends BoxView {

    public final BaseActivity host;
    private final Rect insets = new Rect();

    private static boolean showUnderSystemWindows;

    /**
     * Walks every ancestor and keeps the last match, so it returns the outermost InsetLayout. If
     * no InsetLayout encloses the view, it returns the view itself when that is an InsetLayout,
     * and null otherwise.
     */
    public static InsetLayout findInsetLayout(View view) {
        InsetLayout result = null;
        if (view instanceof InsetLayout) {
             result = (InsetLayout)view;
        }
        ViewParent parent = view.getParent();
        while (parent != null) {
            if (parent instanceof InsetLayout) {
                result = (InsetLayout)parent;
            }
            parent = parent.getParent();
        }
        return result;
    }

    public static void setShowUnderSystemWindows(boolean show) {
        showUnderSystemWindows = show;
    }

    public InsetLayout(BaseActivity host) {
        super(host);
        this.host = host;
    }

    public void applyInsets() {
        boolean full_screen = ViewStyles.isImmersive();

        log("currentInsets: ", insets, ", full_screen: ", full_screen, " showUnderSystemWindows: ", showUnderSystemWindows);

        if (full_screen || showUnderSystemWindows) {
            setPadding(0, 0, 0, 0);
        } else {
            setPadding(insets.left, insets.top, insets.right, insets.bottom);
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        this.insets.set(insets);
        applyInsets();
        // Returning true marks the insets as consumed.
        return true;
    }

    @Override
    public void onSizeChanged(int width, int height, int old_width, int old_height) {
        AppInfo.log("width: ", width, ", height: ", height, ", old_width: ", old_width, ", old_height: ", old_height);
        Theme.compact = ViewStyles.isLandscape(width, height);
        AppInfo.log("UIStyle.CompactLayout: ", Theme.compact);

        // The findInsetLayout check passes only when no InsetLayout encloses this one.
        if (Theme.compact != ViewStyles.isLandscape(old_width, old_height)
        // This code should be applied at top level layout, not sub-layout
                && findInsetLayout(this) == this
                ) {
            // Need to ask screen to change layout
            ViewStyles.applyTheme(this, ViewStyles.theme);
        }
    }

}

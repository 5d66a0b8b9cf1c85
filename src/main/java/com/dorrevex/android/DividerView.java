/*
 * A full-width bar whose height is the theme spacing converted from dp to pixels and whose
 * background is the theme's bar drawable, applied when built and on each theme change.
 */
package com.dorrevex.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorrevex.android.theme.Theme;
import com.dorrevex.android.theme.ThemeListener;

public class DividerView extends View
        implements ThemeListener {
    public DividerView(Context context)
    {
        super( context );

        setLayoutParams( layoutParams );

        onThemeChanged( null, ViewStyles.theme );
    }

    @Override
    public void onThemeChanged( Theme oldTheme, Theme newTheme )
    {
        layoutParams.height = AppInfo.dpToPx( newTheme.getSpacing() );

        if ( newTheme != oldTheme )
        {
            setBackgroundDrawable( newTheme.getBarBackground() );
        }
    }

    /**
     * One static LayoutParams shared by every DividerView, so a theme change resizes them all; the
     * height of 9 is overwritten by the constructor.
     */
    private static final ViewGroup.LayoutParams layoutParams =
            ViewStyles.createLayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, 9 );
}

/*
 * Keeps the base theme's behaviour but swaps in a grey background, black and light-grey tints,
 * IconDrawable images for the background, bar and buttons, and zero shadow colors.
 */
package com.dorrevex.android.theme;

import android.graphics.drawable.Drawable;

import com.dorrevex.android.IconDrawable;

public class ClassicTheme extends Theme
{
    public ClassicTheme()
    {
        // These assignments run after Theme's field initializers, so values the base builds from
        // other fields, such as its rounded button drawables, keep their base colors.
        backgroundColor = 0xffd4d0c8;
        activeTint = 0xff000000;
        inactiveTint = 0xffcccccc;
    }

    @Override
    public Drawable getBackgroundImage()
    {
        return IconDrawable.BACKGROUND;
    }

    @Override
    public Drawable getBarBackground()
    {
        return IconDrawable.BAR;
    }

    @Override
    public int getShadowColor()
    {
        // Zero is fully transparent in ARGB, unlike the base's opaque black.
        return 0;
    }

    @Override
    public Drawable getButtonBackground()
    {
        // A new IconDrawable is made on each call; every button getter here except the back button
        // passes this same index.
        return new IconDrawable(11);
    }

    @Override
    public Drawable getBackButtonBackground()
    {
        return new IconDrawable(12);
    }

    @Override
    public Drawable getDeleteButtonBackground()
    {
        return new IconDrawable(11);
    }

    @Override
    public Drawable getDoneButtonBackground()
    {
        return new IconDrawable(11);
    }

    @Override
    public Drawable getLeftButtonBackground()
    {
        return new IconDrawable(11);
    }

    @Override
    public Drawable getMiddleButtonBackground()
    {
        return new IconDrawable(11);
    }

    @Override
    public Drawable getRightButtonBackground()
    {
        return new IconDrawable(11);
    }

    @Override
    public int getButtonShadowColor()
    {
        return 0;
    }
}

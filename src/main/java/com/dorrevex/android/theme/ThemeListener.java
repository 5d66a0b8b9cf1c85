/*
 * Callback that receives the previous theme and the new one.
 */
package com.dorrevex.android.theme;

public interface ThemeListener
{
    void onThemeChanged(Theme old, Theme theme);
}

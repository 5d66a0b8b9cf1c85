/*
 * Pairs a display name with a theme class name and creates that theme by reflection on the first
 * getTheme call, keeping it afterwards; on failure the error is logged, null is returned and the
 * next call tries again.
 */
package com.dorrevex.android.theme;

import com.dorrevex.android.AppInfo;

public class ThemeHolder
{
    public static final String baseThemeClassName = Theme.class.getName();
    public static final String darkThemeClassName = DarkTheme.class.getName();
    public static final String classicThemeClassName = ClassicTheme.class.getName();

    public final String name;
    public final String className;

    private Theme theme;

    public ThemeHolder(String name, String className)
    {
        this.name = name;
        this.className = className;
    }

    public Theme getTheme()
    {
        if (theme == null)
            try
            {
                // Needs a public no-argument constructor.
                theme = (Theme)Class.forName(className).newInstance();
            }
            catch (Exception e)
            {
                AppInfo.logError(e);
            }
        return theme;
    }
}

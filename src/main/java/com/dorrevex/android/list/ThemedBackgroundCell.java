/*
 * Box view whose background is the theme's pinstripe image; it is set at construction and replaced
 * only when a different theme object arrives.
 */
package com.dorrevex.android.list;

import android.content.Context;

import com.dorrevex.android.ViewStyles;
import com.dorrevex.android.layout.BoxView;
import com.dorrevex.android.theme.Theme;
import com.dorrevex.android.theme.ThemeListener;

public class ThemedBackgroundCell extends BoxView implements ThemeListener {

  public ThemedBackgroundCell(Context context) {
    super(context);

    onThemeChanged(null, ViewStyles.theme);
  }

  @Override
  public void onThemeChanged(Theme oldTheme, Theme newTheme) {
    if (newTheme != oldTheme) {
      setBackgroundDrawable(newTheme.getPinstripeImage());
    }
  }
}

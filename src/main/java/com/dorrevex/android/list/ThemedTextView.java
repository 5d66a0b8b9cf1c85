/*
 * Text view styled as a section header from the theme. Background, dp padding and text size
 * refresh on every callback. Typeface, color and dark shadow change only when the theme object
 * changes, which the constructor's null old theme ensures once.
 */
package com.dorrevex.android.list;

import android.content.Context;
import android.widget.TextView;

import com.dorrevex.android.ViewStyles;
import com.dorrevex.android.theme.Theme;
import com.dorrevex.android.theme.ThemeListener;

public class ThemedTextView extends TextView implements ThemeListener {

  public ThemedTextView(Context context) {
    super(context);

    onThemeChanged(null, ViewStyles.theme);
  }

  @Override
  public void onThemeChanged(Theme oldTheme, Theme newTheme) {
    setBackground(newTheme.getSectionHeaderImage());
    ViewStyles.setPaddingDp(this, newTheme.getCellPaddingLeft(), newTheme.getCellPaddingTop(), newTheme.getCellPaddingRight(), newTheme.getCellPaddingBottom());

    setTextSize(newTheme.getSwitchTextSize());
    if (oldTheme != newTheme) {
      setTypeface(null, newTheme.getSwitchTextStyle());
      setTextColor(newTheme.getAccessoryTint());
      ViewStyles.setDarkShadow(this);
    }
  }
}

/*
 * CellView variant styled as a section header: each theme callback sets the header background, and
 * all text uses the switch text size, accessory tint and a dark shadow.
 */
package com.dorrevex.android.list;

import android.content.Context;
import android.widget.TextView;

import com.dorrevex.android.ViewStyles;
import com.dorrevex.android.theme.Theme;

public class ThemedTextCell extends CellView {

    public ThemedTextCell(Context context, int style) {
        super(context, style);

        // Runs again after CellView's own call; the null old theme makes the text restyle.
        onThemeChanged(null, ViewStyles.theme);
    }

    @Override
    protected void applyTextStyle(TextView textView, boolean detail) {
        if (textView != null) {
            textView.setTextSize(ViewStyles.theme.getSwitchTextSize());
            textView.setTextColor(ViewStyles.theme.getAccessoryTint());
            ViewStyles.setDarkShadow(textView);
        }
    }

    @Override
    public void onThemeChanged(Theme oldTheme, Theme newTheme) {
        // Set before the parent call, which restyles text through the overridden applyTextStyle.
        setBackground(newTheme.getSectionHeaderImage());

        super.onThemeChanged(oldTheme, newTheme);
    }
}

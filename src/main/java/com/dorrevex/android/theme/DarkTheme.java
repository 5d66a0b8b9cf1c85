/*
 * Turns the base theme dark by overwriting its colors, flags and drawable ids in the constructor;
 * Theme's getters and lazily built color lists then read these values.
 */
package com.dorrevex.android.theme;

import com.dorrevex.android.DrawableIds;

public class DarkTheme extends Theme
{
    public DarkTheme()
    {
        dark = true;
        backgroundColor = 0xff000000;
        titleColor = 0xffcccccc;
        secondaryColor = 0xff888888;
        accentColor = 0xffaaaaaa;
        disabledColor = 0xff888888;
        separatorColor = 0xff23d7fd;
        // Buttons fill with the background color, so only their outline and text set them apart.
        fillColor = backgroundColor;
        strokeColor = 0xff444444;
        textColor = titleColor;
        disabledTextColor = secondaryColor;
        // Rebuilt here because Theme created both drawables from its own fillColor and strokeColor
        // during field initialization, before this constructor ran; the outline is drawn in
        // textColor.
        solidBackground = new RoundedButtonDrawable(fillColor, textColor, false);
        tiledBackground = new RoundedButtonDrawable(fillColor, textColor, true);
        translucentColor = 0xcc333333;
        barDrawableId = DrawableIds.dark_bar;
        buttonBackgroundId = DrawableIds.dark_bar_button;
        backButtonId = DrawableIds.dark_bar_button_back;
        leftButtonId = DrawableIds.dark_bar_button_left;
        middleButtonId = DrawableIds.dark_bar_button_middle;
        rightButtonId = DrawableIds.dark_bar_button_right;
        searchBarId = DrawableIds.dark_search_bar;
        groupedBackgroundColor = 0xff494949;
        checkmarkId = DrawableIds.checkmark_pressed;
        disclosureId = DrawableIds.disclosure_indicator_pressed;
        sectionHeaderId = DrawableIds.dark_section_header;
        footerTextColor = 0xffadb7ca;
        // showsSeparators() then returns false.
        separatorsEnabled = false;
        pinstripeId = DrawableIds.dark_pinstripe;
        groupedFirstId = DrawableIds.dark_grouped_cell_first;
        groupedLastId = DrawableIds.dark_grouped_cell_last;
        groupedMiddleId = DrawableIds.dark_grouped_cell_middle;
        groupedOnlyId = DrawableIds.dark_grouped_cell_only;
    }
}

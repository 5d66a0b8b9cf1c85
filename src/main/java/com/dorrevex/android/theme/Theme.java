/*
 * Holds the default look of the interface as protected fields that subclasses overwrite in their
 * constructors, and exposes it through getters that turn those fields into colors, resource
 * drawables, state lists and sizes. Resource and color drawables are made anew on each call, while
 * the three color state lists and the segment text colors are built on first request and then
 * reused, so any field change must happen before the first such getter call. Sizes that read the
 * static compact flag follow it on every call.
 */
package com.dorrevex.android.theme;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.dorrevex.android.AppInfo;
import com.dorrevex.android.DrawableIds;
import com.dorrevex.android.ViewStyles;

public class Theme
{
    /**
     * One transparent drawable shared by every theme and every segment drawable.
     */
    public static final ColorDrawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);

    /**
     * Static, so it switches every theme at once; the getters that read it pick up a change on
     * their next call.
     */
    public static boolean compact = false;

    protected boolean dark = false;

    /**
     * All colors here are packed ARGB ints, alpha first, so a leading 0xff is fully opaque and
     * translucentColor's 0xcc is partly see-through.
     */
    protected int backgroundColor = 0xffeeeeee;

    protected int titleColor = 0xff000000;

    protected int secondaryColor = 0xff888888;

    protected int accentColor = 0xff444444;

    protected int disabledColor = 0xff888888;

    protected int separatorColor = 0xffb3d7fd;

    /**
     * Copies titleColor's value during initialization; a subclass that later changes titleColor
     * leaves this unchanged, and likewise for highlightColor below.
     */
    protected int shadowColor = titleColor;

    protected int highlightColor = accentColor;

    protected int barTintColor = 0xff3d80df;

    protected int buttonColor = 0xffffffff;

    protected int inactiveColor = 0xffcccccc;

    protected int fillColor = 0xffffffff;

    protected int strokeColor = 0xff989b9d;

    protected int textColor = 0xff000000;

    protected int disabledTextColor = 0xff888888;

    protected int selectedTextColor = 0xffffffff;

    /**
     * Built from the base fillColor and strokeColor while fields initialize, before any subclass
     * constructor body runs, so a subclass that changes those colors must create these drawables
     * again.
     */
    protected RoundedButtonDrawable solidBackground =
            new RoundedButtonDrawable(fillColor, strokeColor, false);

    protected RoundedButtonDrawable tiledBackground =
            new RoundedButtonDrawable(fillColor, strokeColor, true);

    protected int translucentColor = 0xcccccccc;

    protected int barDrawableId = DrawableIds.bar;

    protected int buttonBackgroundId = DrawableIds.bar_button;

    protected int backButtonId = DrawableIds.bar_button_back;

    protected int deleteButtonId = DrawableIds.bar_button_delete;

    protected int doneButtonId = DrawableIds.bar_button_done;

    protected int leftButtonId = DrawableIds.bar_button_left;

    protected int middleButtonId = DrawableIds.bar_button_middle;

    protected int rightButtonId = DrawableIds.bar_button_right;

    protected int activeTint = 0xffffffff;

    protected int inactiveTint = 0xff888888;

    protected int searchBarId = DrawableIds.search_bar;

    protected int sectionHeaderId = DrawableIds.section_header;

    protected int accessoryTint = 0xffffffff;

    protected int secondaryAccent = 0xff526690;

    protected int groupedBackgroundColor = 0xffd9d9d9;

    protected int lineWidth = 1;

    protected int checkmarkId = DrawableIds.checkmark;

    protected int disclosureId = DrawableIds.disclosure_indicator;

    protected int footerTextColor = 0xff4d576a;

    /**
     * Read by showsSeparators; DarkTheme sets it to false.
     */
    protected boolean separatorsEnabled = true;

    protected int pinstripeId = DrawableIds.pinstripe;

    protected int groupedFirstId = DrawableIds.grouped_cell_first;

    protected int groupedLastId = DrawableIds.grouped_cell_last;

    protected int groupedMiddleId = DrawableIds.grouped_cell_middle;

    protected int groupedOnlyId = DrawableIds.grouped_cell_only;

    /**
     * Built lazily by their getters and never cleared, so later field changes don't reach them.
     */
    private ColorStateList buttonColors;

    private ColorStateList titleColors;

    private ColorStateList tintColors;

    /**
     * One slot for each of the eight combinations of the three flags that getSegmentTextColors
     * packs into its index.
     */
    private ColorStateList[] segmentColorCache = new ColorStateList[8];

    public boolean isDark()
    {
        return dark;
    }

    public int getBackgroundColor()
    {
        return backgroundColor;
    }

    public Drawable getBackgroundImage()
    {
        return null;
    }

    public int getTitleColor()
    {
        return titleColor;
    }

    public ColorStateList getTitleColorStates()
    {
        // The two colors pair by position with the state sets in ViewStyles.COLOR_STATES_ENABLED.
        if (titleColors == null)
            titleColors = new ColorStateList(ViewStyles.COLOR_STATES_ENABLED,
                                             new int[] { titleColor, secondaryColor });
        return titleColors;
    }

    public int getSeparatorColor()
    {
        return separatorColor;
    }

    public int getBarTintColor()
    {
        return barTintColor;
    }

    public int getButtonColor()
    {
        return buttonColor;
    }

    public Drawable getBarTintDrawable()
    {
        return new ColorDrawable(barTintColor);
    }

    public float getTitleFontSize()
    {
        return compact ? 15 : 19;
    }

    public Drawable getButtonStateDrawable()
    {
        // StateListDrawable uses the first entry whose states match, so the pressed entry must be
        // added before the EMPTY_STATE one; both entries are the two drawables held by this theme.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(ViewStyles.PRESSED_STATE, tiledBackground);
        drawable.addState(ViewStyles.EMPTY_STATE, solidBackground);
        return drawable;
    }

    public int getStrokeColor()
    {
        return strokeColor;
    }

    public ColorStateList getButtonTextColors()
    {
        // The colors pair by position with ViewStyles.COLOR_STATES_PRESSED: selectedTextColor,
        // textColor, then disabledTextColor.
        if (buttonColors == null)
            buttonColors = new ColorStateList(ViewStyles.COLOR_STATES_PRESSED, new int[] {
                selectedTextColor, textColor, disabledTextColor });
        return buttonColors;
    }

    public float getButtonFontSize()
    {
        return 18;
    }

    public float getSmallFontSize()
    {
        return 14;
    }

    public int getButtonTextStyle()
    {
        return Typeface.NORMAL;
    }

    public int getTranslucentColor()
    {
        return translucentColor;
    }

    public int getSpacing()
    {
        // Spacing, title and detail font sizes and bar height all switch on compact; for example
        // this gives 4 when compact and 6 otherwise.
        return compact ? 4 : 6;
    }

    public Drawable getBarBackground()
    {
        // Looked up from resources on each call, so callers get a new drawable and a subclass only
        // needs to change the id field.
        return AppInfo.resources.getDrawable(barDrawableId);
    }

    public ColorStateList getTintColors()
    {
        // getSearchTintColors and getAccessoryTintColors return this same cached list unless
        // overridden.
        if (tintColors == null)
            tintColors = new ColorStateList(ViewStyles.COLOR_STATES_ENABLED, new int[] {
                activeTint, inactiveTint });
        return tintColors;
    }

    public int getShadowColor()
    {
        // Base shadow is opaque black; ClassicTheme returns 0 instead.
        return 0xff000000;
    }

    public float getTitleTextSize()
    {
        return 19.0f;
    }

    public int getTitleTextStyle()
    {
        return Typeface.NORMAL;
    }

    public Drawable getButtonBackground()
    {
        return AppInfo.resources.getDrawable(buttonBackgroundId);
    }

    public Drawable getBackButtonBackground()
    {
        return AppInfo.resources.getDrawable(backButtonId);
    }

    public Drawable getDeleteButtonBackground()
    {
        return AppInfo.resources.getDrawable(deleteButtonId);
    }

    public Drawable getDoneButtonBackground()
    {
        return AppInfo.resources.getDrawable(doneButtonId);
    }

    public Drawable getLeftButtonBackground()
    {
        return AppInfo.resources.getDrawable(leftButtonId);
    }

    public Drawable getMiddleButtonBackground()
    {
        return AppInfo.resources.getDrawable(middleButtonId);
    }

    public Drawable getRightButtonBackground()
    {
        return AppInfo.resources.getDrawable(rightButtonId);
    }

    public ColorStateList getSearchTintColors()
    {
        return getTintColors();
    }

    public int getButtonShadowColor()
    {
        return 0xff000000;
    }

    public float getDetailTextSize()
    {
        return compact ? 12 : 15;
    }

    public int getDetailTextStyle()
    {
        return Typeface.NORMAL;
    }

    public ColorStateList getAccessoryTintColors()
    {
        return getTintColors();
    }

    public float getBodyTextSize()
    {
        return 16;
    }

    public int getBodyTextStyle()
    {
        return Typeface.NORMAL;
    }

    public int getRowPaddingHorizontal()
    {
        return 6;
    }

    public int getRowPaddingVertical()
    {
        return 2;
    }

    public int getBarSpacing()
    {
        return 6;
    }

    public int getBarCrossSpacing()
    {
        return 2;
    }

    public Drawable getBackgroundFill()
    {
        // Backgrounds are plain color fills made anew on each call.
        return new ColorDrawable(backgroundColor);
    }

    public Drawable getGroupedBackgroundFill()
    {
        return new ColorDrawable(groupedBackgroundColor);
    }

    public int getLineWidth()
    {
        return lineWidth;
    }

    public int getBarHeight()
    {
        return compact ? 44 : 60;
    }

    public Drawable getCheckmarkImage()
    {
        return AppInfo.resources.getDrawable(checkmarkId);
    }

    public Drawable getDisclosureImage()
    {
        return AppInfo.resources.getDrawable(disclosureId);
    }

    public float getHeaderTextSize()
    {
        return 17;
    }

    public float getFooterTextSize()
    {
        return 14;
    }

    public float getLabelTextSize()
    {
        return 17;
    }

    public float getPlaceholderTextSize()
    {
        return 17;
    }

    public int getCellPaddingLeft()
    {
        return 8;
    }

    public int getCellPaddingTop()
    {
        return 3;
    }

    public int getCellPaddingRight()
    {
        return 8;
    }

    public int getCellPaddingBottom()
    {
        return 3;
    }

    public Drawable getSectionHeaderImage()
    {
        return AppInfo.resources.getDrawable(sectionHeaderId);
    }

    public float getSwitchTextSize()
    {
        return 17;
    }

    public int getSwitchTextStyle()
    {
        return Typeface.NORMAL;
    }

    public int getAccessoryTint()
    {
        return accessoryTint;
    }

    public Drawable getSegmentDrawable()
    {
        StateListDrawable drawable = new StateListDrawable();
        // Activated and pressed both show the bar tint, each through its own new ColorDrawable;
        // any other state shows the shared transparent drawable.
        drawable.addState(ViewStyles.ACTIVATED_STATE, getBarTintDrawable());
        drawable.addState(ViewStyles.PRESSED_STATE, getBarTintDrawable());
        drawable.addState(ViewStyles.EMPTY_STATE, transparentDrawable);
        return drawable;
    }

    public ColorStateList getSegmentTextColors(int position, boolean activated, boolean pressed)
    {
        // Position only matters when activated: 3 or 33 selects the middle colors, 1 or 11 the
        // left ones, and every other case falls back to the plain colors.
        boolean middle = activated &&
                (position == 3 || position == 33);
        boolean left = activated && (position == 1 || position == 11);
        // Cache slot: one bit each for middle, left and pressed.
        int index = ((middle ? 1 : 0) << 2) + ((left ? 1 : 0) << 1) + (pressed ? 1 : 0);
        // For example, activated at position 1 and pressed gives 0 + 2 + 1 = 3; activated at
        // position 3 and not pressed gives 4. Each slot is built once from the field values at
        // that time.
        if (segmentColorCache[index] == null)
        {
            int disabled = middle ? disabledColor : secondaryColor;
            // Pressed always uses the disabled color; otherwise the middle, left and plain cases
            // use accentColor, secondaryAccent and titleColor. For slot 4, disabled is
            // disabledColor, selected is accentColor and normal is inactiveColor.
            int selected =
                    pressed ? disabled : middle ? accentColor : left ? secondaryAccent : titleColor;
            int normal = middle ? inactiveColor : buttonColor;
            // The four colors pair by position with ViewStyles.COLOR_STATES_ACTIVATED: normal
            // twice, then selected, then disabled.
            segmentColorCache[index] = new ColorStateList(ViewStyles.COLOR_STATES_ACTIVATED,
                                                          new int[] { normal, normal, selected,
                                                                      disabled });
        }
        return segmentColorCache[index];
    }

    public Drawable getPinstripeImage()
    {
        Drawable drawable = AppInfo.resources.getDrawable(pinstripeId);
        // Only bitmap resources are set to repeat in both directions; any other drawable is
        // returned unchanged.
        if (drawable instanceof BitmapDrawable)
            ((BitmapDrawable)drawable).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        return drawable;
    }

    public Drawable getGroupedFirstImage()
    {
        return AppInfo.resources.getDrawable(groupedFirstId);
    }

    public Drawable getGroupedLastImage()
    {
        return AppInfo.resources.getDrawable(groupedLastId);
    }

    public Drawable getGroupedMiddleImage()
    {
        return AppInfo.resources.getDrawable(groupedMiddleId);
    }

    public Drawable getGroupedOnlyImage()
    {
        return AppInfo.resources.getDrawable(groupedOnlyId);
    }

    public int getRowHeight()
    {
        return 30;
    }

    public float getSegmentTextSize()
    {
        return 17;
    }

    public int getSegmentTextStyle()
    {
        return Typeface.NORMAL;
    }

    public int getFooterTextColor()
    {
        return footerTextColor;
    }

    public boolean showsSeparators()
    {
        return separatorsEnabled;
    }
}

/*
 * Shows a vertical run of cell views under an optional header, with each cell's background chosen
 * by its position. Cells live in a LinearBox at the centre of the BorderLayout, and the header
 * sits in its north slot. A lone cell gets getGroupedOnlyImage; with several cells, the first gets
 * the first image, the last gets the last image and the rest get the middle image. addCell keeps
 * this true by restyling the previous last cell, and onThemeChanged redoes every background and
 * the header style.
 */
package com.dorrevex.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.dorrevex.android.layout.BorderLayout;
import com.dorrevex.android.layout.LinearBox;
import com.dorrevex.android.theme.Theme;
import com.dorrevex.android.theme.ThemeListener;

import java.util.List;

public class GroupedCellView extends BorderLayout implements ThemeListener {
    private LinearBox views;
    private Object header;

    public GroupedCellView() {
        super();

        views = LinearBox.createVertical();

        setCenter(views);
    }

    public GroupedCellView(Context context, String text) {
        this();

        TextView header = new TextView(context);
        header.setText(text);

        setHeader(header);
    }

    public void setHeader(Object newHeader) {
        // Passing the current header again does nothing.
        if (newHeader != header) {
            removeChild(header);

            header = newHeader;

            setNorth(header); // add before

            // Only a TextView header gets styled; any other object is placed as is.
            applyStyle(ViewStyles.theme, newHeader);
        }
    }

    public void addCell(View cell) {
        // Example: adding a third cell finds count 2, so the old last cell becomes middle and the
        // new cell gets last. Adding a second cell turns the lone cell into first.
        final int count = views.childCount();

        if (count == 0) {
            cell.setBackgroundDrawable(ViewStyles.theme.getGroupedOnlyImage());
        } else {
            View prevCell = (View)views.getChild(count - 1);

            Drawable drawable;
            if (count == 1) {
                drawable = ViewStyles.theme.getGroupedFirstImage();
            } else {
                drawable = ViewStyles.theme.getGroupedMiddleImage();
            }

            prevCell.setBackgroundDrawable(drawable);

            cell.setBackgroundDrawable(ViewStyles.theme.getGroupedLastImage());
        }

        // Added only after the backgrounds are set, so count above excludes the new cell.
        views.addChild(cell);
    }

    public List getViews() {
        return views.getChildren();
    }


    @Override
    public void onThemeChanged(Theme oldTheme, Theme newTheme) {
        applyStyle(newTheme, header);

        final int count = views.childCount();
        for (int i = 0; i < count; i++) {
            View cell = (View)views.getChild(i);
            // Checked first so that a single cell gets the only image, not the first image.
            if (count == 1) {
                cell.setBackgroundDrawable(newTheme.getGroupedOnlyImage());
            } else if (i == 0) {
                cell.setBackgroundDrawable(newTheme.getGroupedFirstImage());
            } else if (i == count - 1) {
                cell.setBackgroundDrawable(newTheme.getGroupedLastImage());
            } else {
                cell.setBackgroundDrawable(newTheme.getGroupedMiddleImage());
            }
        }
    }

    private void applyStyle(Theme theme, Object child) {
        // apply labels font size, color, padding
        if (child instanceof TextView) {
            TextView label = (TextView)child;
            label.setTextSize(theme.getSegmentTextSize());
            label.setTypeface(null, theme.getSegmentTextStyle());
            label.setTextColor(theme.getFooterTextColor());
            int rowHeight = theme.getRowHeight();

            // Row height is reused as left and right padding; top and bottom padding are zero.
            ViewStyles.setPaddingDp(label, rowHeight, 0, rowHeight, 0);

            if (theme.showsSeparators()) {
                ViewStyles.setLightShadow(label);
            } else {
                ViewStyles.clearShadow(label);
            }
        }
    }
}

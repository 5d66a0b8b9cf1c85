/*
 * Puts the visible children in a grid of equal cells, filled row by row. computeDimensions works
 * out columns from rows, and with the default of one row every child goes in a single row. When
 * rows is not positive it works out rows from columns instead, and keeps doing so on later calls.
 * resetSize makes every cell as large as the largest visible child, and layoutContents splits the
 * actual bounds evenly, giving leftover pixels one at a time to the first columns and rows.
 */
package com.dorrevex.android.layout;

import com.dorrevex.android.AppInfo;

public class GridLayout extends Box {
    public static GridLayout create() {
        return new GridLayout();
    }

    protected int rows = 1;
    protected int columns;
    // Set once rows are derived from a column count, so later passes keep that count.
    private boolean rowsDerived;

    @Override
    protected void layoutContents(boolean changed, int left, int top, int right, int bottom) {
        int count = countVisible();

        // With no visible child, columns would be 0 and the division below would fail.
        if (count == 0) {
            return;
        }

        computeDimensions();

        int spacing_pixels = AppInfo.dpToPx(spacing);
        int cross_spacing_pixels = AppInfo.dpToPx(crossSpacing);

        int width = (right - left) - ((columns - 1) * spacing_pixels);

        int column_width = width / columns;
        // With a width of 100, three columns and no spacing, each column is 33 wide with 1 pixel
        // left over, so the first column is 34.
        int extra_width_count = width % columns;

        int height = (bottom - top) - ((rows - 1) * cross_spacing_pixels);

        int row_height = height / rows;
        int extra_height_count = height % rows;

        int view_top = top;
        int view_left = left;

        int view_width;
        int view_height;

        int column_index = 0;
        int row_index = 0;

        for (Object child : children) {
            if (!isGone(child)) {
                view_width = (column_index < extra_width_count) ? (column_width + 1) : column_width;
                view_height = (row_index < extra_height_count) ? (row_height + 1) : row_height;

                layoutChild(child, changed, view_left, view_top, view_left + view_width, view_top + view_height);
                log(child);

                // The index wraps to 0 after the last column, which starts a new row at the left
                // edge.
                column_index = (column_index + 1) % columns;

                if (column_index == 0) {
                    ++row_index;

                    view_top += view_height + cross_spacing_pixels;
                    view_left = left;
                }
                else {
                    view_left += view_width + spacing_pixels;
                }
            }
        }
    }

    @Override
    protected void resetSize(int spec_width, int spec_height) {
        computeDimensions();

        int spacing_pixels = AppInfo.dpToPx(spacing);
        int cross_spacing_pixels = AppInfo.dpToPx(crossSpacing);

        int column_width = 0;
        int row_height = 0;

        for (Object child : children) {
            if (!isGone(child)) {
                int size = measureChild(child, spec_width, spec_height);
                log("view size: ", unpackWidth(size), " x ", unpackHeight(size));

                column_width = Math.max(column_width, unpackWidth(size));
                row_height = Math.max(row_height, unpackHeight(size));
            }
        }

        log("column_width = ", column_width, ", row_height = ", row_height);

        // With no visible child there are no cells, and no spacing between them.
        contentWidth = (columns * column_width) + (Math.max(columns - 1, 0) * spacing_pixels);
        contentHeight = (rows * row_height) + (Math.max(rows - 1, 0) * cross_spacing_pixels);
    }

    private void computeDimensions() {
        int count = countVisible();

        if (rows > 0 && !rowsDerived) {
            // This is a ceiling division. Seven children in 2 rows give 3 columns plus 1, which is
            // 4.
            columns = count / rows;

            if (count % rows > 0) {
                ++columns;
            }
        }
        else {
            // Reached when rows is not positive, and on later calls once rows were derived here.
            rowsDerived = true;
            // columns must be positive here, or the division fails. Seven children in 3 columns
            // give 3 rows.
            rows = count / columns;

            if (count % columns > 0) {
                ++rows;
            }
        }
    }
}

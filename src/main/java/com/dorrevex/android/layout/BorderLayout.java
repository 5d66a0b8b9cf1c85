/*
 * Places up to five children around a border. North and south take the full width at the top and
 * bottom, west and east sit between them on the sides, and center either fills the rest or, when
 * centerExpands is set, is centered at its measured size. resetSize measures each assigned child
 * and adds the sizes into contentWidth and contentHeight. layoutContents then cuts the bounds
 * down, moving top and bottom in as north and south are placed, and puts west, east and center in
 * what is left. spacing is the horizontal gap in the middle row and crossSpacing the vertical gap
 * between rows, both in dp converted by AppInfo.dpToPx.
 */
package com.dorrevex.android.layout;

import com.dorrevex.android.AppInfo;

public class BorderLayout extends Box {
    protected Object center;
    protected Object north;
    protected Object south;
    protected Object east;
    protected Object west;
    /**
     * When true, center keeps its measured size and is centered, instead of stretching between the
     * sides.
     */
    public boolean centerExpands;
    /**
     * When true, west keeps its measured height and is centered vertically in the middle row,
     * instead of being stretched to the row's height.
     */
    public boolean westCentered;
    public boolean eastCentered;

    public BorderLayout() {
    }

    public BorderLayout(int spacing, int cross_spacing) {
        this.spacing = spacing;
        this.crossSpacing = cross_spacing;
    }

    public void setSidesCentered(boolean centered) {
        westCentered = centered;
        eastCentered = centered;
    }

    public void setCenter(Object child) {
        // Goes through the overridden addChild, so center is the only slot that gets
        // ensureLayoutParams with FILL_PARAMS. The side setters call super.addChild directly and
        // skip that step.
        addChild(child);
    }

    public void setEast(Object child) {
        super.addChild(child);
        east = child;
    }

    public void setNorth(Object child) {
        super.addChild(child);
        north = child;
    }

    public void setSouth(Object child) {
        super.addChild(child);
        south = child;
    }

    public void setWest(Object child) {
        super.addChild(child);
        west = child;
    }

    @Override
    public void addChild(Object child) {
        ensureLayoutParams(child, FILL_PARAMS);
        super.addChild(child);
        // Any child added through addChild becomes center. A previous center loses its slot but is
        // not removed from the children.
        center = child;
    }

    @Override
    public void removeChild(Object child) {
        // Clears only the first slot that holds this child. super.removeChild is then called in
        // every case, so a child with no slot is still removed.
        if (center == child) {
            center = null;
        }
        else if (east == child) {
            east = null;
        }
        else if (north == child) {
            north = null;
        }
        else if (south == child) {
            south = null;
        }
        else if (west == child) {
            west = null;
        }

        super.removeChild(child);
    }

    @Override
    protected void layoutContents(boolean changed, int left, int top, int right, int bottom) {
        int spacing_pixels = AppInfo.dpToPx(spacing);
        int cross_spacing_pixels = AppInfo.dpToPx(crossSpacing);

        if (north != null && isShown(north)) {
            // North goes at the top at its measured height, and top moves past it plus the cross
            // spacing. With top 0, height 50 and an 8 px gap, north spans 0 to 50 and top becomes
            // 58.
            int view_bottom = top + measuredHeightOf(north);
            layoutChild(north, changed, left, top, right, view_bottom);
            top = view_bottom + cross_spacing_pixels;
        }

        if (south != null && isShown(south)) {
            // South is placed up from the bottom edge in the same way, and bottom moves up past it
            // and the gap.
            int new_top = bottom - measuredHeightOf(south);

            log("> > > left: ", left, ", top: ", new_top, ", right: ", right, ", bottom: ", bottom);

            layoutChild(south, changed, left, new_top, right, bottom);
            bottom = new_top - cross_spacing_pixels;
        }

        // Stays 0 when west is missing or hidden, so center gets no spacing gap on that side.
        int west_width = 0;

        if (west != null && isShown(west)) {
            west_width = measuredWidthOf(west);

            int view_right = left + west_width;

            int view_top = top;
            int view_bottom = bottom;

            log("> > > west_top: ", view_top, ", west_bottom: ", view_bottom);

            if (westCentered) {
                int view_height = measuredHeightOf(west);

                log("> > > west_height: ", view_height);

                // With top 58, bottom 500 and a west height of 100, west spans 229 to 329.
                view_top = top + (bottom - top - view_height) / 2;
                view_bottom = view_top + view_height;

                log("> > > west_top: ", view_top, ", west_bottom: ", view_bottom);
            }

            layoutChild(west, changed, left, view_top, view_right, view_bottom);
        }

        int east_width = 0;

        if (east != null && isShown(east)) {
            east_width = measuredWidthOf(east);

            int view_left = right - east_width;

            int view_top = top;
            int view_bottom = bottom;

            log("> > > east_top: ", view_top, ", east_bottom: ", view_bottom);

            if (eastCentered) {
                int view_height = measuredHeightOf(east);

                log("> > > east_height: ", view_height);

                view_top = top + (bottom - top - view_height) / 2;
                view_bottom = view_top + view_height;

                log("> > > east_top: ", view_top, ", east_bottom: ", view_bottom);
            }

            // West and east are placed independently inside the same band, so very wide sides can
            // overlap.
            layoutChild(east, changed, view_left, view_top, right, view_bottom);
        }

        if (center != null && isShown(center)) {
            if (centerExpands) {
                log("left: ", left, ", right: ", right, ", top: ", top, ", bottom: ", bottom);

                // Both margins use the wider side plus spacing, so center stays centered on the
                // whole width even when west and east differ in width.
                int max_adjacent_side_width = Math.max(west_width, east_width);

                if (max_adjacent_side_width > 0) {
                    max_adjacent_side_width += spacing_pixels;
                }

                int inner_width = right - left;
                int inner_height = bottom - top;
                // With a width of 400, west 60, east 40 and spacing 8, each margin is 68 and the
                // center can be at most 264 wide. A measured width of 300 is cut to 264, and a
                // width of 200 starts at left + 100.
                int max_center_width = inner_width - (2 * max_adjacent_side_width);

                log("width: ", inner_width,
                        ", height: ", inner_height,
                        ", max_center_width: ", max_center_width);

                int center_width = measuredWidthOf(center);

                log("center_width: ", center_width);

                center_width = (center_width > max_center_width) ? max_center_width : center_width;

                log("center_width: ", center_width);

                int view_left = left + max_adjacent_side_width + ((max_center_width - center_width) / 2);

                int center_height = measuredHeightOf(center);
                // The measured height is used without limit, so a center taller than the middle
                // row is moved up and down equally past top and bottom.
                int view_top = top + ((inner_height - center_height) / 2);

                log("center_left: ", view_left, ", center_top: ", view_top, ", center_height: ", center_height);

                layoutChild(center, changed, view_left, view_top, view_left + center_width, view_top + center_height);
            }
            else {
                int view_left = left + west_width;
                // Spacing is added only next to a side that takes up width.
                view_left = (west_width > 0) ? (view_left + spacing_pixels) : view_left;

                int view_right = right - east_width;
                view_right = (east_width > 0) ? (view_right - spacing_pixels) : view_right;

                layoutChild(center, changed, view_left, top, view_right, bottom);
            }
        }
    }

    @Override
    protected void resetSize(int spec_width, int spec_height) {
        int center_width = 0;
        int center_height = 0;

        if (center != null) {
            int size = measureChild(center, spec_width, spec_height);
            center_width = unpackWidth(size);
            center_height = unpackHeight(size);
            log("center view size: ", center_width, " x ", center_height);
        }

        int east_width = 0;
        int east_height = 0;

        if (east != null) {
            int size = measureChild(east, spec_width, spec_height);
            east_width = unpackWidth(size);
            east_height = unpackHeight(size);
            log("  east view size: ", east_width, " x ", east_height);
        }

        int north_width = 0;
        int north_height = 0;

        if (north != null) {
            int size = measureChild(north, spec_width, spec_height);
            north_width = unpackWidth(size);
            north_height = unpackHeight(size);
            log(" north view size: ", north_width, " x ", north_height);
        }

        int south_width = 0;
        int south_height = 0;

        if (south != null) {
            int size = measureChild(south, spec_width, spec_height);
            south_width = unpackWidth(size);
            south_height = unpackHeight(size);
            log(" south view size: ", south_width, " x ", south_height);
        }

        int west_width = 0;
        int west_height = 0;

        if (west != null) {
            int size = measureChild(west, spec_width, spec_height);
            west_width = unpackWidth(size);
            west_height = unpackHeight(size);
            log("  west view size: ", west_width, " x ", west_height);
        }

        // The middle row is as tall as the tallest of center, west and east, and north and south
        // add to that.
        int max_middle_height = Math.max(center_height, Math.max(west_height, east_height));
        int content_height = max_middle_height + north_height + south_height;

        // A gap is added for each shown north or south next to a non-empty middle row. With an
        // empty middle row there is only one gap, between north and south. North 50, middle 100,
        // south 40 and an 8 px gap give 206.
        if (crossSpacing != 0) {
            int cross_spacing_pixels = AppInfo.dpToPx(crossSpacing);

            if (max_middle_height > 0) {
                if (isShown(north)) {
                    content_height += cross_spacing_pixels;
                }

                if (isShown(south)) {
                    content_height += cross_spacing_pixels;
                }
            }
            else if (isShown(north) && isShown(south)) {
                content_height += cross_spacing_pixels;
            }
        }

        int spacing_pixels = AppInfo.dpToPx(spacing);
        int content_width;

        if (center != null && centerExpands) {
            // It's easier to compute the horizontal size of the content in this scenario in turns of the
            // max side vis-a-vis the center.

            int max_side_width = Math.max(west_width, east_width);
            // This matches the equal margins used in layoutContents. Center 200, west 60, east 40
            // and spacing 8 give 200 + 120 + 16 = 336.
            content_width = center_width + 2 * max_side_width;

            if (max_side_width > 0) {
                content_width += 2 * spacing_pixels;
            }
        }
        else {
            // Here the widths are simply added, with a spacing gap for each shown side. Center
            // 200, west 60, east 40 and spacing 8 give 316.
            content_width = center_width;
            content_width += (west != null) ? west_width : 0;
            content_width += (east != null) ? east_width : 0;

            if (center_width > 0) {
                if (isShown(west)) {
                    content_width += spacing_pixels;
                }

                if (isShown(east)) {
                    content_width += spacing_pixels;
                }
            }
            else if (isShown(west) && isShown(east)) {
                content_width += spacing_pixels;
            }
        }

        // A wide north or south can make the content wider than the middle row.
        content_width = Math.max(content_width, Math.max(north_width, south_width));

        this.contentWidth = content_width;
        this.contentHeight = content_height;
    }
}

package com.dorrevex.android.navigation;

import android.view.View;

import com.dorrevex.android.AppInfo;
import com.dorrevex.android.ViewStyles;
import com.dorrevex.android.layout.BorderLayout;
import com.dorrevex.android.layout.Box;

/**
 * Box that lays out the direct children of a NavigationBar. 
 */
class NavigationBarLayout extends Box {
  final NavigationBar navigationBar;
  
  public NavigationBarLayout(NavigationBar _navigationBar) {
    navigationBar = _navigationBar;
    
    // Horizontal spacing and vertical crossSpacing come from the theme once at construction and
    // are in dp, converted at layout time.
    spacing = ViewStyles.theme.getBarSpacing();
    crossSpacing = ViewStyles.theme.getBarCrossSpacing();
  }

  @Override
  protected void layoutContents(boolean changed, int left, int top, int right, int bottom) {
    // Values are converted from dp to pixels on each pass, so density changes are picked up.
    int spacing = AppInfo.dpToPx(this.spacing),
        crossSpacing = AppInfo.dpToPx(this.crossSpacing);
    // The same bar switches between stacked and side-by-side tool placement depending on the size
    // it is given.
    boolean useTablet = ViewStyles.isLandscapeTablet((right - left), (bottom - top));

    if (!useTablet && navigationBar.toolView != null && isShown(navigationBar.toolView)) {
      // lay out tool along top if we're not in tablet mode
      int h = measuredHeightOf(navigationBar.toolView);
      layoutChild(navigationBar.toolView, changed, left, top, right, top + h);
      // The tool row takes its height plus crossSpacing off the top, so the other views are
      // centered vertically in what remains.
      top += h + crossSpacing;
    }
    int height = bottom - top;

    Object westView = navigationBar.leftView;
    Object centerView = navigationBar.centerView;
    Object eastView = navigationBar.rightView;
    int west = 0;
    int east = 0;
    int use, min, max, w, h;

    if (westView != null && isShown(westView)) {
      // Kept as a width so the center view can reserve the same margin on both sides.
      west = measuredWidthOf(westView); // remember for centering center view
      h = measuredHeightOf(westView);
      int l = left;
      int r = l + west;
      int t = top + (height - h) / 2;
      int b = t + h;
      layoutChild(westView, changed, l, t, r, b);
    }
    if (eastView != null && isShown(eastView)) {
      east = measuredWidthOf(eastView);
      h = measuredHeightOf(eastView);
      int r = right;
      int l = r - east;
      int t = top + (height - h) / 2;
      int b = t + h;
      layoutChild(eastView, changed, l, t, r, b);
    }

    // East grows by the tool width plus spacing so the center view keeps clear of both right view
    // and tool.
    if (useTablet && navigationBar.toolView != null && isShown(navigationBar.toolView)) {
      // in tablet mode, lay out tool on inside edge of right view
      w = measuredWidthOf(navigationBar.toolView);
      h = measuredHeightOf(navigationBar.toolView);
      if (east > 0) {
        east += spacing;
      }
      int r = right - east;
      int l = r - w;
      int t = top + (height - h) / 2;
      int b = t + h;
      layoutChild(navigationBar.toolView, changed, l, t, r, b);
      east += w;
    }

    if (centerView != null && isShown(centerView)) {
      // center center view between middle of west an east elements
      // (with symmetrical paddings, this will be the available view center)
      use = Math.max(west, east);
      // Example: west 40, east 60, spacing 8 gives a margin of 68 on each side, so the center view
      // stays centered on the bar, not on the gap.
      int margin = use > 0 ? use + spacing : 0;
      min = left + margin;
      max = right - margin;
      w = measuredWidthOf(centerView);
      // A center view wider than the gap is clipped to the gap width rather than overlapping the
      // side views.
      int useWidth = (w > max - min ? max - min : w);
      h = measuredHeightOf(centerView);
      int l = min + (max - min - useWidth) / 2;
      int r = l + useWidth;
      int t = top + (height - h) / 2;
      int b = t + h;
      layoutChild(centerView, changed, l, t, r, b);
    }
  }

  @Override
  protected void resetSize(int widthSpec, int heightSpec) {
    int spacing = AppInfo.dpToPx(this.spacing),
        crossSpacing = AppInfo.dpToPx(this.crossSpacing);
    
    // measure children
    int w, h, west, east, centerWidth, maxHeight;
    // Side views absent or hidden count as zero width, and maxHeight collects the tallest measured
    // child height.
    west = east = centerWidth = maxHeight = 0;
    Object westView = navigationBar.leftView;
    Object centerView = navigationBar.centerView;
    Object eastView = navigationBar.rightView;
    if (westView != null && isShown(westView)) {
      int size = measureChild(westView, widthSpec, heightSpec);
      west = unpackWidth(size);
      h = unpackHeight(size);
      log("> > >  west view size: ", west, " x ", h);
      maxHeight = Math.max(h, maxHeight);
    }
    if (eastView != null && isShown(eastView)) {
      int size = measureChild(eastView, widthSpec, heightSpec);
      east = unpackWidth(size);
      h = unpackHeight(size);
      log("> > >  east view size: ", east, " x ", h);
      maxHeight = Math.max(h, maxHeight);
    }
    if (centerView != null && isShown(centerView)) {
      int size = measureChild(centerView, widthSpec, heightSpec);
      centerWidth = unpackWidth(size);
      h = unpackHeight(size);
      log("> > > center view size: ", centerWidth, " x ", h);
      maxHeight = Math.max(h, maxHeight);
    }

    // the widest side view, plus spacing, is reserved on both sides of the center view
    int side = Math.max(west, east);
    if (side > 0) {
      // Spacing is reserved only when some side view exists, so an empty bar needs just the center
      // width.
      side += spacing;
    }

    // Example: side 60 with spacing 8 and center 100 gives 68 + 68 + 100 = 236.
    this.contentWidth = side + (side + centerWidth);
    this.contentHeight = maxHeight;

    boolean useTablet;

    if (navigationBar.toolView != null && isShown(navigationBar.toolView)) {
      // measure tool view to constrain center view
      int mode = View.MeasureSpec.getMode(widthSpec);
      int modeHeight = View.MeasureSpec.getMode(heightSpec);
      useTablet = false;
      // Tablet mode is only decided when both specs give a real size; with an UNSPECIFIED spec the
      // tool always stacks.
      if ((mode == View.MeasureSpec.AT_MOST || mode == View.MeasureSpec.EXACTLY) &&
         (modeHeight == View.MeasureSpec.AT_MOST || modeHeight == View.MeasureSpec.EXACTLY)) {
        useTablet = ViewStyles.isLandscapeTablet(View.MeasureSpec.getSize(widthSpec),
            View.MeasureSpec.getSize(heightSpec));
      }
      // In stacked mode a BorderLayout tool expands its center to span the full bar; beside the
      // right view it does not.
      if (navigationBar.toolView instanceof BorderLayout) {
        ((BorderLayout)navigationBar.toolView).centerExpands = !useTablet;
      }
      int size = measureChild(navigationBar.toolView, widthSpec, heightSpec);
      w = unpackWidth(size);
      h = unpackHeight(size);
      if (!useTablet) {
        // full-width tool is stacked above the other views
        this.contentWidth = Math.max(w, this.contentWidth);
        this.contentHeight = h + crossSpacing + maxHeight;
      } else {
        // in tablet mode, center view should not overlap the tool view; as in layoutContents, the
        // tool sits inside the right view, and the wider side plus spacing is kept on both sides
        side = Math.max(west, (east > 0 ? east + spacing : 0) + w);
        side = side > 0 ? side + spacing : 0;
        this.contentWidth = centerWidth + side + side;
        this.contentHeight = Math.max(h, maxHeight);
      }
    }        
  }
}

package com.dorrevex.android.navigation;

import android.content.Context;
import android.widget.TextView;

import com.dorrevex.android.ViewStyles;
import com.dorrevex.android.layout.BoxView;
import com.dorrevex.android.theme.Theme;
import com.dorrevex.android.theme.ThemeListener;

/**
 * Specialized BoxView for navigation. Manages a center view and
 * optional left, right, and tool views as children. 
 */
public class NavigationBar extends BoxView implements ThemeListener {
  public NavigationBar(Context context) {
    super(context);
    
    // A null old theme never equals the current theme, so the bar background is always applied
    // once at construction.
    onThemeChanged(null, ViewStyles.theme);
    
    log("padding: ", ViewStyles.describePadding(this));
    
    setRootBox(new NavigationBarLayout(this));
  }

  @Override
  public void onThemeChanged(Theme oldTheme, Theme newTheme) {
    // Skips the background reset when the theme object did not change; a null newTheme here would
    // throw.
    if (newTheme != oldTheme) {
      setBackgroundDrawable(newTheme.getBarBackground());
    }
  }
  
  /**
   * Each slot holds at most one child of rootBox; setting a slot first removes its previous
   * occupant so stale children are not left behind.
   */
  Object toolView, leftView, centerView, rightView;

  /**
   * Set the tool view. It spans the full width of the bar, or sits beside the
   * right view on wide screens.
   */
  public void setToolView(Object view) {
    // Clearing before assigning keeps rootBox from holding two tool views; passing null just
    // empties the slot.
    if (toolView != null) {
      clearToolView();
    }
    toolView = view;
    if (view != null) {
      rootBox.addChild(view);
    }
  }

  /** Remove the tool view. */
  public void clearToolView() {
    // Must run before the field is nulled, since removal is by the stored reference.
    rootBox.removeChild(toolView);
    toolView = null;
  }

  /**
   * Set the view to display at the left side of the bar.
   */
  public void setLeftView(Object view) {
    if (leftView != null) {
      clearLeftView();
    }
    leftView = view;
    if (view != null) {
      rootBox.addChild(view);
    }
  }

  /** Remove the view at the left side of the bar. */
  public void clearLeftView() {
    rootBox.removeChild(leftView);
    leftView = null;
  }


  /**
   * Set the view to display at the right side of the bar.
   */
  public void setRightView(Object view) {
    if (rightView != null) {
      clearRightView();
    }
    rightView = view;
    if (view != null) {
      rootBox.addChild(view);
    }
  }

  /** Remove the view at the right side of the bar. */
  public void clearRightView() {
    rootBox.removeChild(rightView);
    rightView = null;
  }


  /**
   * Replace the view at the center of the bar with a new title text label.
   */
  public TextView addCenterTextView() {
    // Each call creates a fresh label and drops the previous center view from the bar.
    final TextView titleView = ViewStyles.createTitleText(getContext());
    setCenterView(titleView);
    return titleView;
  }

  /**
   * Replace the view at the center of the bar, usually a title text label.
   */
  public void setCenterView(Object view) {
    if (centerView != null) {
      clearCenterView();
    }
    centerView = view;
    if (view != null) {
      rootBox.addChild(view);
    }
  }

  /** Remove the view at the center of the bar. */
  public void clearCenterView() {
    rootBox.removeChild(centerView);
    centerView = null;
  }
}

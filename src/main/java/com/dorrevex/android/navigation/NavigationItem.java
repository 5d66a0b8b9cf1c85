package com.dorrevex.android.navigation;

import android.view.View;

/**
 * Represents a component displayed on a NavigationView stack. Contains a primary
 * view and an optional secondary view shown below it, plus the views to show
 * in the navigation bar while the item is on top.
 */
public class NavigationItem {
  /**
   * shortLabel, when set, is shown on the back button of the next item instead of label.
   */
  public String label,         // title
                shortLabel;    // optional short label (used for 'back' button if available)
  public View view,
              secondaryView;
  /**
   * If centerView is a TextView, its text is overwritten with label when the item is shown.
   */
  public Object centerView,    // for some panels, this is placed in center of nav bar instead of label
                customLeftView;// custom view to place in left of bars that follow (used instead of 'back' button)

  /**
   * Views shown in the bar while this item is on top; null leaves the slot empty.
   */
  public Object leftView,
                rightView,
                toolView;
  
  public NavigationItem(View view) {
    this.view = view;
  }
  
  public NavigationItem(View view, String label) {
    this.view = view;
    this.label = label;
  }
}

package com.dorrevex.android.navigation;

import android.view.View;

/**
 * Optional listener that can be set on NavigationView to receive event when
 * a box is pushed or popped.
 */
public interface NavigationListener {
  /**
   * box is the item's primary view; pushing is true on a push and false on a pop.
   */
  public void onViewShown(View box, boolean pushing);
  public void onViewHidden(View box, boolean pushing);
}

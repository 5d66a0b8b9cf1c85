/*
 * Default row builder: makes a style 0 CellView when none is recycled and shows the item as its
 * title text.
 */
package com.dorrevex.android.list;

import android.view.View;
import android.view.ViewGroup;

public class DefaultViewFactory implements ViewFactory {

  @Override
  public View createView(int position, Object object, View cellView, ViewGroup parent) {
    // A recycled view is cast to CellView, and a null item shows as "null".
    if (cellView == null) {
      cellView = new CellView(parent.getContext());
    }
    ((CellView)cellView).setText(String.valueOf(object));
    return cellView;
  }
}

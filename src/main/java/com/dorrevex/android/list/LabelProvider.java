/*
 * Supplies a text label for the item at a row position.
 */
package com.dorrevex.android.list;

import android.view.View;
import android.view.ViewGroup;

public interface LabelProvider {
  String provideLabel(int position, Object object, View cellView, ViewGroup parent);
}

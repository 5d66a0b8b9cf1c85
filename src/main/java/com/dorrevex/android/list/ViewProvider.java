/*
 * Returns the view for a row position and item, possibly reusing cellView.
 */
package com.dorrevex.android.list;

import android.view.View;
import android.view.ViewGroup;

public interface ViewProvider {
  View provideView(int position, Object object, View cellView, ViewGroup parent);
}

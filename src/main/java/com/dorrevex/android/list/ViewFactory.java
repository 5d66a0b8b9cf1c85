/*
 * Builds or recycles the view for one list row; DEFAULT is the shared instance ItemAdapter falls
 * back on.
 */
package com.dorrevex.android.list;

import android.view.View;
import android.view.ViewGroup;

public interface ViewFactory {

  ViewFactory DEFAULT = new DefaultViewFactory();

  View createView(int position, Object object, View cellView, ViewGroup parent);
}

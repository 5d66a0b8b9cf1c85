/*
 * List view that restyles itself on theme changes. It takes the theme background and selector and
 * drops the built-in divider. It then resets its own adapter so every row is rebuilt. Resetting
 * clears the checked positions, so they are copied first and set again afterward.
 */
package com.dorrevex.android.list;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorrevex.android.AppInfo;
import com.dorrevex.android.ViewStyles;
import com.dorrevex.android.theme.Theme;
import com.dorrevex.android.theme.ThemeListener;

public class ThemedListView extends ListView implements ThemeListener {

  public ThemedListView(Context context) {
    super(context);

    onThemeChanged(null, ViewStyles.theme);
  }

  @Override
  public void onThemeChanged(Theme oldTheme, Theme newTheme) {
    if (newTheme != oldTheme) {
      setBackground(newTheme.getBackgroundFill());
      setSelector(newTheme.getSegmentDrawable());
      setDivider(null);

      // Null when the choice mode is none; the clone is needed because setAdapter clears the live
      // array.
      SparseBooleanArray checked = getCheckedItemPositions();
      if (checked != null) {
    	  checked = checked.clone();
      }
      
      ListAdapter adapter = getAdapter();
      setAdapter(adapter);
      
      if (checked != null) {
    	  boolean changed = false;
    	  for (int i = checked.size(); --i >= 0; ) {
    		  AppInfo.log("* * * * * * * * * * * * * * * * * * * index: ", checked.keyAt(i), ", checked: ", checked.valueAt(i));
    		  if (checked.valueAt(i)) {
        		  setItemChecked(checked.keyAt(i), true);
        		  changed = true;
    		  }
    	  }
    	  // Refreshes the visible rows so they show the restored checks.
    	  if (changed && adapter instanceof BaseAdapter) {
    		  ((BaseAdapter)adapter).notifyDataSetChanged();
    	  }
      }
    }
  }
}

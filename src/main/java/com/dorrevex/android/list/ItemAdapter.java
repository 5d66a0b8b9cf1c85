/*
 * Adapts a plain List to a ListView and leaves row creation to a ViewFactory or the shared
 * default. Each row gets its checked state from the ListView's choice state, and its view id is
 * set to its position. Rows are enabled unless the factory also implements ItemEnabledChecker,
 * which then decides per position.
 */
package com.dorrevex.android.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.ListView;

import com.dorrevex.android.AppInfo;

import java.util.List;

public class ItemAdapter extends BaseAdapter {

  /**
   * Null until setItems; count and emptiness treat null as empty, but getItem and indexOfItem need
   * a list.
   */
  List items;
  protected ViewFactory viewFactory;
  public String logTag;

  public ItemAdapter() {
  }

  public void setItems(List items) {
    this.items = items;

    notifyDataSetChanged();
  }

  public void setViewFactory(ViewFactory factory) {
    this.viewFactory = factory;

    notifyDataSetChanged();
  }

  public int indexOfItem(Object item) {
    return items.indexOf(item);
  }

  @Override
  public boolean areAllItemsEnabled() {
    // A view factory that checks rows may disable some.
    return !(viewFactory instanceof ItemEnabledChecker);
  }

  @Override
  public boolean isEnabled(int position) {
    return (viewFactory instanceof ItemEnabledChecker) ? ((ItemEnabledChecker) viewFactory).isItemEnabled(position) : true;
  }

  @Override
  public int getViewTypeCount() {
    return 1;
  }

  @Override
  public boolean isEmpty() {
    return items == null || items.isEmpty();
  }

  @Override
  public int getCount() {
    return (items == null) ? 0 : items.size();
  }

  /**
   * Ids are positions, so they shift when items move, matching hasStableIds returning false.
   */
  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }

  @Override
  public int getItemViewType(int position) {
    return 0;
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public View getView(int position, View cellView, ViewGroup parent) {
    Object item = getItem(position);

    View v;
    if (viewFactory == null) {
      v = ViewFactory.DEFAULT.createView(position, item, cellView, parent);
    } else {
      v = viewFactory.createView(position, item, cellView, parent);
    }

    // Runs after the factory so a recycled view never keeps another row's checked state.
    updateChecked(position, v, parent);
    v.setId(position);
    
    return v;
  }

  protected void updateChecked(int position, View v, ViewGroup parent) {
    if (parent instanceof ListView) {
      setViewChecked(v, ((ListView) parent).isItemChecked(position));
    }
  }

  public void setViewChecked(View v, boolean checked) {
    if (v instanceof Checkable) {
      ((Checkable) v).setChecked(checked);
    } else {
      v.setActivated(checked);
    }
  }

  /**
   * Logs at level 1 under logTag, and only when a tag is set.
   */
  public void log(Object... args) {
    if (logTag != null) {
      AppInfo.log(1, logTag, args);
    }
  }
}

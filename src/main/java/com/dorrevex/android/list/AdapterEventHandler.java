/*
 * Routes events from an ItemAdapter and from each cell to its SectionListView. Data-set changes
 * and invalidations both rebuild the rows through refreshCells. A click passes the cell's view id
 * to the item click listener as both its position and its id.
 */
package com.dorrevex.android.list;

import android.database.DataSetObserver;
import android.view.View;

import com.dorrevex.android.AppInfo;

class AdapterEventHandler extends DataSetObserver implements View.OnClickListener, View.OnLongClickListener {
	final SectionListView owner;
	
	AdapterEventHandler(SectionListView owner) {
		this.owner = owner;
	}
	
	public void onChanged() {
		AppInfo.log("Data set changed");
		owner.refreshCells();
	}
	
	public void onInvalidated() {
		AppInfo.log("Data set invalidated");
		owner.refreshCells();
	}
	
	public void onClick(View view) {
		AppInfo.logView("Item clicked", view);
		if (owner.itemClickListener != null) {
			int index = view.getId();
			owner.itemClickListener.onItemClick(null, view, index, index);
		}
	}
	
	public boolean onLongClick(View view) {
		AppInfo.logView("Item long clicked", view);
		// Returns false, so the long click is not consumed.
		return false;
	}	
}

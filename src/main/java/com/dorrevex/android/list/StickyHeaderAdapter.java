/*
 * Adapter that flattens a list of sections into one row sequence: an optional leading header view,
 * then, for each shown section, a title row followed by its items. getPackedPosition maps a row to
 * its section and item, with item -1 for a title. setData and setFilter rebuild the visible
 * sections and notify observers. As a scroll listener, it pins the top section's title by adding a
 * bound copy to the list's parent. The copy is pushed up as the section's last row leaves, and the
 * real title is hidden while the copy shows.
 */
package com.dorrevex.android.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevex.android.AppInfo;
import com.dorrevex.android.layout.BorderLayout;
import com.dorrevex.android.layout.BoxView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class StickyHeaderAdapter extends ItemAdapter implements AbsListView.OnScrollListener {
	/**
	 * Title views bound through getView, mapped to their row index; cleared on every data change.
	 */
	private HashMap headerToIndex = new HashMap(19);
	/**
	 * Item views by row index, used to find the bottom of a section's last row while scrolling.
	 */
	private HashMap itemViews = new HashMap(37);
	/**
	 * Pinned title copies keyed by title row; each one is a child of the list's parent.
	 */
	private HashMap pinnedClones = new HashMap(19);
	private List sectionTitles;
	private List sections;
	private List filteredSections;
	/**
	 * Either sections itself or filteredSections, depending on whether a filter is active.
	 */
	private List visibleSections;
	private View headerView;
	private String filterText;
	private boolean showEmptySections;
	
	/**
	 * Installs this adapter and scroll listener on listView, then returns a new BoxView whose
	 * BorderLayout centres the list.
	 */
	public ViewGroup attachTo(ListView listView) {
		listView.setAdapter(this);
		listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		listView.setOnScrollListener(this);
		
		BorderLayout rootLayout = new BorderLayout();
		rootLayout.setCenter(listView);
		
		BoxView rootView = new BoxView(listView.getContext());
		rootView.setRootBox(rootLayout);
		
		return rootView;
	}

	/**
	 * Titles and sections are paired by index, so both lists should be the same size; a mismatch
	 * is only logged.
	 */
	public void setData(List sectionTitles, List sections, ViewFactory viewFactory) {
		if (sectionTitles.size() != sections.size())
			log("! ! ! ! ! ! ! ! ! ! ! Section title and section data size mismatch.");
			
		this.sectionTitles = sectionTitles;
		this.sections = sections;
		this.viewFactory = viewFactory;
		// Reapplies the current filter to the new data, which also notifies observers.
		setFilter(filterText);
	}
	
	public void setFilter(String filter) {
		// Filtering ignores case and surrounding whitespace; a null or blank filter shows the
		// sections unfiltered.
		filterText = filter != null ? filter.trim().toLowerCase() : null;
		if (filterText == null || filterText.length() == 0) {
			visibleSections = sections;
		} else {
			final int sectionCount = sections.size();
			// filteredSections and its inner lists are reused across calls, and each inner list is
			// cleared before it is refilled.
			if (filteredSections == null) {
				filteredSections = new ArrayList(sectionCount);
			}
			
			for (int sectionIndex = 0; sectionIndex < sectionCount; ++sectionIndex) {
				List srcSection = (List) sections.get(sectionIndex);
				
				if (filteredSections.size() <= sectionIndex) {
					filteredSections.add(new ArrayList(srcSection.size()));
				}
				
				List section = (List) filteredSections.get(sectionIndex);
				section.clear();
				
				for (Iterator it = srcSection.iterator(); it.hasNext();) {
					Object item = it.next();
					boolean match;
					// An ItemMatcher factory decides matches itself. Otherwise an item matches
					// when its lowercased string contains the filter, e.g. filter "ap" matches
					// "Apple"; a null item never matches.
					if (viewFactory instanceof ItemMatcher) {
						match = ((ItemMatcher) viewFactory).matches(item, filterText);
					} else {
						match = item != null
								&& String.valueOf(item).toLowerCase().indexOf(filterText) != -1;
					}
					if (match) {
						section.add(item);
					}
				}
			}
			
			// Sections past the end of shorter new data are dropped.
			AppInfo.truncate(filteredSections, sectionCount);
			visibleSections = filteredSections;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * False because title rows are disabled.
	 */
	public boolean areAllItemsEnabled() {
		return false;
	}

	public int getViewTypeCount() {		
		// Type 0 is an item, 1 a section title and 2 the leading header view, as getItemViewType
		// returns.
		return 3;
	}

	public boolean isEmpty() {
		return getCount() == 0;
	}

	public int getCount() {
		// Example: with a header view, sections of sizes 2, 0 and 3, and empty sections hidden,
		// the count is 1 + 3 + 4 = 8.
		int count = headerView == null ? 0 : 1;
		if (visibleSections != null) {
			for (int sectionIndex = 0, sectionCount = visibleSections.size(); sectionIndex < sectionCount; ++sectionIndex) {
				int sectionSize = ((List) visibleSections.get(sectionIndex)).size();
				if (showEmptySections || sectionSize > 0) {
					count += 1  + sectionSize;
				}
			}
		}
		
		return count;
	}
	
	/**
	 * Subtracts each shown section's title plus items until index falls inside one. Example with
	 * no header view and sizes 2 and 3: index 0 packs (0, -1), index 2 packs (0, 1) and index 3
	 * packs (1, -1). Past the end it returns -1, and visibleSections must already be set.
	 */
	public long getPackedPosition(int index) {
		int sectionCount = visibleSections.size();
		for (int sectionIndex = 0, indexOfSection = headerView != null ? index - 1 : index; sectionIndex < sectionCount; ++sectionIndex) {
			int sectionSize = ((List) visibleSections.get(sectionIndex)).size();
			if (showEmptySections || sectionSize != 0) {
				if (indexOfSection < 1 + sectionSize) {
					return AppInfo.packPosition(sectionIndex, indexOfSection - 1);
				} else {
					indexOfSection -= 1 + sectionSize;
				}
			}
		}
		
		return -1;
	}
	
	public int getItemViewType(int index) {
		return headerView != null && index == 0 ? 2 : (AppInfo.unpackItem(getPackedPosition(index)) < 0 ? 1 : 0);
	}
	
	public Object getItem(int position) {
		log("index: ", position);

		final long packedPosition = getPackedPosition(position);
		final int sectionIndex = AppInfo.unpackSection(packedPosition);
		final int itemIndex = AppInfo.unpackItem(packedPosition);
		log("section_index: ", sectionIndex, ", item_index: ",
				itemIndex);
		
		// A negative item index returns the section's title object instead of an item.
		return itemIndex < 0 ? sectionTitles.get(sectionIndex) : ((List) visibleSections
				.get(sectionIndex)).get(itemIndex);
	}
	
	public boolean isEnabled(int index) {
		// The header view row is enabled and title rows are disabled. Other rows ask the factory
		// when it is an ItemEnabledChecker, passing the flat row index.
		return index == 0 && headerView != null ? true : (isSectionHeader(index) ? false : (viewFactory instanceof ItemEnabledChecker ? ((ItemEnabledChecker) viewFactory).isItemEnabled(index) : true));
	}
	
	public boolean isSectionHeader(int index) {
		return AppInfo.unpackItem(getPackedPosition(index)) < 0;
	}
	
	protected int getSectionHeaderPosition(int index) {
		// Example: the row holding item 2 of its section is row 5, so its title row is 5 - 3 = 2.
		return index - (1 + AppInfo.unpackItem(getPackedPosition(index)));
	}
	
	public int getSectionOf(int index) {
		return AppInfo.unpackSection(getPackedPosition(index));
	}
	
	@Override
	public int indexOfItem(Object item) {
		// Titles are matched by identity or equals in either direction and are checked before
		// their section's items, which are found with List.indexOf. pos advances only past shown
		// sections, mirroring getCount. Returns 0 when item is the same reference as headerView,
		// and -1 when nothing matches.
		int pos = 0;
		if (item != headerView) {
			pos = headerView != null ? 1 : 0;			
			for (int sectionIndex = 0, sectionCount = visibleSections.size(); sectionIndex < sectionCount; ++sectionIndex) {
				Object header = sectionTitles.get(sectionIndex);
				// section header	
				if (item == header || item != null && item.equals(header)
						|| header != null && header.equals(item)) {
					// The title of an empty section that is not shown has no row.
					return ((List) visibleSections.get(sectionIndex)).isEmpty() && !showEmptySections ? -1 : pos;
				} else {
					List section = (List) visibleSections.get(sectionIndex);
					int index = section.indexOf(item);
					// item
					if (index != -1) {
						return pos + 1 + index;
					} else {
						int sectionSize = section.size();
						if (sectionSize > 0 || showEmptySections) {
							pos += 1 + sectionSize;
						}
					}
				}
			}
		
			pos = -1;
		}
	
		return pos;
	}
	
	public View getView(int index, View convertView, ViewGroup parent) {
		// Passing headerToIndex records on-screen title views so onScroll can find them.
		return bindView(index, convertView, parent, headerToIndex);
	}
	
	/**
	 * Binds one row: the header view as is, or a title through a ViewProvider, a LabelProvider
	 * label, or the title's string in a themed text view. Item rows go through
	 * ItemAdapter.getView.
	 */
	private View bindView(int index, View convertView, ViewGroup parent,
			HashMap headerMap) {
		View view;
		if (index == 0 && headerView != null) {
			view = headerView;
		} else {
			if (isSectionHeader(index)) {
				Object data = getItem(index);
				if (viewFactory instanceof ViewProvider) {
					view = ((ViewProvider) viewFactory).provideView(index, data, convertView,
							parent);
				} else {
					// Without a ViewProvider, a non-null convert view must be a TextView, as it is
					// cast directly.
					TextView labelView = (TextView) convertView;
					if (labelView == null) {
						labelView = new ThemedTextView(parent.getContext());
					}
					labelView.setText(
						viewFactory instanceof LabelProvider ? ((LabelProvider) viewFactory).provideLabel(
								index, data, convertView, parent)
								: String.valueOf(data));
					view = labelView;
				}
				// Title views are recorded only when a map is passed; pinned clones are bound with
				// null so they never join headerToIndex.
				if (headerMap != null) {
					headerMap.put(view, index);
				}
			} else {
				view = super.getView(index, convertView, parent);
	
				// Keyed by row, so binding the same row again replaces the entry.
				itemViews.put(index, view);
			}
		}
		
		return view;
	}
	
	public void notifyDataSetChanged() {
		// Clears the row maps and removes every pinned copy from its parent, since rows may have
		// moved; onScroll recreates copies as needed.
		headerToIndex.clear();
		
		itemViews.clear();
		for(Iterator it = pinnedClones.values().iterator(); it.hasNext();) {
			View clone = (View)it.next();
			ViewGroup parent = (ViewGroup)clone.getParent();
			parent.removeView(clone);
		}
		pinnedClones.clear();
		
		super.notifyDataSetChanged();
	}
	
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		log("");
		log("list_view: ", view);
		log("first_visible_item: ", firstVisibleItem, ", visible_item_count: ",
				visibleItemCount, ", total_item_count: ", totalItemCount);

		// An empty list returns without changing any visibility.
		if (visibleItemCount == 0 || totalItemCount == 0) {
			return;
		} else if (firstVisibleItem == 0 && headerView != null) {
			// While the leading header view is visible, no title is pinned.
			showPinnedHeader(null, null);
			return;
		} else {
			final int listLeft = view.getLeft();
			final int listTop = view.getTop();
			final int listPaddingTop = view.getPaddingTop();
			log("list_view_left: ", listLeft, ", list_view_top: ", listTop,
					", list_top_padding: ", listPaddingTop);
			
			final int sectionHeaderIndex = getSectionHeaderPosition(firstVisibleItem);
			final Integer key = sectionHeaderIndex;
			log("section_header_index: ",
					sectionHeaderIndex);
			
			final int section = getSectionOf(firstVisibleItem);
			
			// lastIndex is the section's last row, and lastRowIndex caps it at the last visible
			// row. Example: a title at row 4 with 3 items and rows 5 to 12 visible gives 7 for
			// both.
			final int lastIndex = sectionHeaderIndex
					+ ((List) visibleSections.get(section)).size();
			final int lastRowIndex = Math.min(lastIndex, firstVisibleItem
					+ visibleItemCount - 1);
			// When the title is the only row of its section in view, nothing is pinned.
			if (lastRowIndex != sectionHeaderIndex) {				
				View header;				
				log("_sectionHeaderToIndex: ", headerToIndex);
				// find the bound header view of the current section, if any
				Iterator it = headerToIndex.keySet().iterator();
				do {
					if (!it.hasNext()) {
						header = null;
						break;
					}
					
					header = (View) it.next();
				}
				while (sectionHeaderIndex != ((Integer) headerToIndex.get(header)).intValue());			
				log("section_header: ", header);

				// A real title sitting exactly at the top padding already looks pinned, so every
				// copy is hidden and every title shown.
				if (sectionHeaderIndex == firstVisibleItem && header != null
						&& header.getTop() == listPaddingTop) {
					showPinnedHeader(null, null);					
					return;
				}	
				
				View clone = (View) pinnedClones.get(key);
				int headerHeight = 0;
				if (clone == null) {
					// The copy is bound with no map, so it is never tracked as an on-screen title.
					// It is added to the list's parent so that it draws over the list.
					clone = bindView(sectionHeaderIndex, null, view, null);
					pinnedClones.put(key, clone);					
					((ViewGroup) view.getParent()).addView(clone);
					
					log("1. clone: ", clone);
					if (header == null) {
						// With no bound title to copy, the copy is measured unconstrained and
						// spans the list's width.
						clone.measure(0, 0);
						headerHeight = clone.getMeasuredHeight();
						clone.setLeft(listLeft);
						clone.setRight(view.getRight());	
					} else {
						// Otherwise it takes the real title's height and horizontal extent, offset
						// by the list's left edge.
						headerHeight = header.getBottom() - header.getTop();
						clone.setLeft(header.getLeft() + listLeft);
						clone.setRight(listLeft + header.getRight());
					}
				} else {
					// An existing copy keeps the height it was given when it was created.
					headerHeight = clone.getBottom() - clone.getTop();
				}
				log("2. clone: ", clone);
				
				// The copy's bottom normally lies one header height below the top padding, but it
				// stops at the last row's bottom while that row is visible. Example: padding 0,
				// height 40 and a last row bottom of 25 give a top of listTop - 15.
				int sectionHeaderBottom = listPaddingTop + headerHeight;
				if (lastRowIndex == lastIndex) {
					// The last row must have been bound through getView since the last data
					// change, or it has no entry here.
					int lastCellBottom = ((View) itemViews.get(lastRowIndex)).getBottom();
					log(
						"* * * * * * * * * * last_cell_in_section_bottom = ", lastCellBottom);
					sectionHeaderBottom = Math.min(sectionHeaderBottom, lastCellBottom);
				}
				
				log("section_header_height: ", headerHeight, ", section_header_bottom: ",	sectionHeaderBottom);			
				
				final int cloneTop = listTop + sectionHeaderBottom - headerHeight;
				clone.setTop(cloneTop);
				clone.setBottom(cloneTop + headerHeight);
				
				showPinnedHeader(header, clone);
				return;
			}
			showPinnedHeader(null, null);
			
			return;
		}
	}
	
	/**
	 * Nothing to do here; pinning is handled on each onScroll.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	/** Shows the given clone, hides all other clones, hides the given header and shows all other headers. */
	private void showPinnedHeader(View header, View clone) {
		log("section_header: ", clone);
		log("clone: ", clone);

		if (clone != null) {
			clone.setVisibility(View.VISIBLE);	
		}

		log("_indexToClone: ", pinnedClones);
		Iterator it = pinnedClones.values().iterator();
		while (it.hasNext()) {
			View pinnedClone = (View) it.next();
			if (pinnedClone != clone) {
				pinnedClone.setVisibility(View.INVISIBLE);
			}
		}

		// Hiding the real title while its copy shows leaves only one of the pair visible.
		if (header != null) {
			header.setVisibility(View.INVISIBLE);			
		}
		
		it = headerToIndex.keySet().iterator();
		while (it.hasNext()) {
			View sectionHeader = (View) it.next();
			if (sectionHeader != header) {
				sectionHeader.setVisibility(View.VISIBLE);
			}			
		}
	}
}

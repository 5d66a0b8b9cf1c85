/*
 * A scrolling list that builds every row at once into a vertical LinearBox, instead of recycling
 * rows through a ListView. An ItemAdapter supplies the rows. Its data-set notifications reach
 * refreshCells through AdapterEventHandler, which rebuilds the box and reuses earlier header and
 * cell views in order. Checked rows are kept as child positions in checkedPositions and drawn
 * through the adapter's setViewChecked. animateCellMove slides one cell to a new index while the
 * cells in between shift the other way, and CellAnimationEnd then commits the new order.
 */
package com.dorrevex.android.list;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.dorrevex.android.AppInfo;
import com.dorrevex.android.ViewStyles;
import com.dorrevex.android.layout.BoxView;
import com.dorrevex.android.layout.LinearBox;
import com.dorrevex.android.theme.Theme;
import com.dorrevex.android.theme.ThemeListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class SectionListView extends ScrollView implements ThemeListener {
	/** 每个Item View */
	private ArrayList headerViews = new ArrayList(32);
	/**
	 * Together with headerViews, holds the views from the last refresh. Each list is indexed by a
	 * view's order among headers or among cells, and the views are handed back to the adapter as
	 * convert views on the next refresh.
	 */
	private ArrayList cellViews = new ArrayList(64);
	private BoxView contentView;
	
	/** 数据和动作响应 */
	private ItemAdapter adapter;

	private int choiceMode = ListView.CHOICE_MODE_NONE;
	/**
	 * Positions are indices into rootBox's children, not adapter ids.
	 */
	private HashSet<Integer> checkedPositions = new HashSet<Integer>(23);
	
	/**
	 * One handler serves as the data-set observer and as the click listener of every cell.
	 */
	private AdapterEventHandler adapterObserver = new AdapterEventHandler(this);
	
	/**
	 * Package-visible so CellAnimationEnd can reinsert a moved cell.
	 */
	LinearBox rootBox = LinearBox.createVertical();
	
	/**
	 * Read by AdapterEventHandler on each click; while null, clicks are only logged.
	 */
	AdapterView.OnItemClickListener itemClickListener;
	
	public SectionListView(Context context) {
		super(context);
		
		contentView = new BoxView(context);
		contentView.setRootBox(rootBox);
		
		setFillViewport(true);
		addView(contentView);
		
		// Passing null as the old theme makes the background apply whenever a current theme
		// exists.
		onThemeChanged(null, ViewStyles.theme);
	}
	
	/**
	 * Moves the observer from the old adapter to the new one, and setting the same adapter again
	 * does nothing. The new adapter must be non-null, since it is registered without a check.
	 * Registering does not fill the list; rows appear only when the adapter notifies.
	 */
	public void setAdapter(ItemAdapter adapter) {
		if (this.adapter != adapter) {
			if (this.adapter != null) {
				this.adapter.unregisterDataSetObserver(adapterObserver);
			}
			this.adapter = adapter;
			this.adapter.registerDataSetObserver(adapterObserver);
		}
	}
	
	/**
	 * Any other value is ignored and the previous mode is kept.
	 */
	public void setChoiceMode(int choiceMode) {
		if (choiceMode == ListView.CHOICE_MODE_NONE || choiceMode == ListView.CHOICE_MODE_SINGLE || choiceMode == ListView.CHOICE_MODE_MULTIPLE) {
			this.choiceMode = choiceMode;
		}
	}
	
	/**
	 * In single mode, checking a position first unchecks every other checked one. Example: with 3
	 * checked, setItemChecked(5, true) unchecks 3, clears the set, then checks 5. Unchecking works
	 * in every mode, while checking in NONE mode does nothing. Positions must have a child in
	 * rootBox.
	 */
	public void setItemChecked(int position, boolean value) {
		if (value && choiceMode == ListView.CHOICE_MODE_SINGLE) {
			// 清除其他已经checked列表项
			Iterator<Integer> it = checkedPositions.iterator();
			while(it.hasNext()) {
				int oldPosition = it.next();
				if (oldPosition != position) {
					adapter.setViewChecked((View)rootBox.getChild(oldPosition), false);
					AppInfo.log("Unchecked view #", oldPosition, ": ", rootBox.getChild(oldPosition));
				}
			}
			// This also drops position itself, which is added back below.
			checkedPositions.clear();
		}
		
		if (!value) {
			checkedPositions.remove(position);
			adapter.setViewChecked((View)rootBox.getChild(position), value);
			AppInfo.log("Unchecked view #", position, ": ", rootBox.getChild(position));
		} else if (choiceMode != ListView.CHOICE_MODE_NONE) {
			checkedPositions.add(position);
			adapter.setViewChecked((View)rootBox.getChild(position), value);
			AppInfo.log("Checked view #", position, ": ", rootBox.getChild(position));
		}
	}	
	
	/**
	 * Only position 0 is handled, by scrolling to the top; other positions leave the scroll
	 * unchanged.
	 */
	public void setSelection(int position) {
		if (position == 0) {
			scrollTo(0, 0);
		}
	}
	
	public View getCellView(int index) {
		// Null for indices at or past the child count.
		return index < rootBox.childCount() ? (View)rootBox.getChild(index) : null;
	}
	
	/**
	 * Slides cell from its own row to the target row's top and shifts each cell in between by one
	 * cell height the other way. It does nothing when the indices are equal or when both rows
	 * already share a top. targetIndex must have a view, because getTop is read from it.
	 */
	public void animateCellMove(View cell, int sourceIndex, int targetIndex, Runnable whenEnds) {
		if (sourceIndex == targetIndex) {
			return;
		}
		
		final View targetView = getCellView(targetIndex);
		int targetViewY = targetView.getTop();
		// 将目标项滑动到顶部可见
		if (getScrollY() > targetViewY) {
			smoothScrollTo(0, targetViewY);
		}
		
		final int sourceY = cell.getTop();
		if (sourceY == targetViewY) {
			return;
		}
		
		// Every neighbour shifts by the moving cell's height, not by its own.
		List animatingCells = buildAnimationList(sourceIndex, targetIndex, cell.getHeight());		
		// 执行动画
		ViewStyles.createDefaultAnimator(cell).translationYBy(targetViewY - sourceY).withEndAction(new CellAnimationEnd(this, cell, targetIndex, animatingCells, whenEnds)).start();
	}
	
	/** 创建cell动画列表 */	
	private List buildAnimationList(int moveFromIndex, int moveToIndex, int cellHeight) {
		// Example: moving from 5 to 2 animates cells 4, 3 and 2 down by cellHeight, and moving
		// from 2 to 5 animates cells 3, 4 and 5 up. The returned list lets CellAnimationEnd reset
		// their offsets.
		ArrayList cellList = new ArrayList(Math.abs(moveToIndex - moveFromIndex));
		
		if (moveToIndex < moveFromIndex) {
			// move up
			for (int index = moveFromIndex - 1; index >= moveToIndex; --index) {
				addAnimatedCell(index, cellHeight, cellList);
			}
		} else {
			// move down
			for (int index = moveFromIndex + 1; index <= moveToIndex; ++index) {
				addAnimatedCell(index, -cellHeight, cellList);
			}
		}
		
		return cellList;
	}
	
	/** 创建一个cell动画项 */
	private void addAnimatedCell(int cellIndex, int dy, List cellList) {
		// Each neighbour's animation starts at once, alongside the moving cell's.
		View view = getCellView(cellIndex);			
		ViewStyles.createDefaultAnimator(view).translationYBy(dy).start();
		cellList.add(view);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/**
	 * Builds one row per adapter position. Headers and cells use separate counters, so the nth
	 * header reuses the nth saved header view and the nth cell reuses the nth saved cell. An
	 * adapter must be set before any notification arrives.
	 */
	void refreshCells() {
		final int headerCount = headerViews.size();
		final int cellCount = cellViews.size();
		int headerIndex = 0;
		int cellIndex = 0;
		final int itemCount = adapter.getCount();
		for (int index = 0; index < itemCount; ++index) {
			// Only a StickyHeaderAdapter can mark header rows; with any other adapter every row is
			// a cell.
			final boolean isHeader = adapter instanceof StickyHeaderAdapter 
					&& ((StickyHeaderAdapter) adapter).isSectionHeader(index);
			
			// 获取已存在的View供重用
			final View recycledView = isHeader ? headerIndex < headerCount ? (View) headerViews.get(headerIndex) : null
					: cellIndex < cellCount ? (View) cellViews.get(cellIndex) : null;
			
			View cell = adapter.getView(index, recycledView, contentView);
			rootBox.addChild(cell);
			
			if (isHeader) {
				putCell(headerViews, headerIndex, cell);
				headerIndex += 1;
			} else {
				// 创建默认背景
				if (cell.getBackground() == null) {
					// Only cells without a background get the theme's segment drawable; header
					// rows keep whatever the adapter gives them.
					cell.setBackground(ViewStyles.theme.getSegmentDrawable());
				}
				
				// Only cells get the click listener; header rows are not clickable through this
				// list.
				cell.setOnClickListener(adapterObserver);
				// 保存该项View，下次可以重用
				putCell(cellViews, cellIndex++, cell);
			}
		} 
		
		// 清理缓存
		for(int index = cellViews.size() - 1; index >= cellIndex; --index) {
			// Saved views past this refresh's count leave the box but stay in the lists for later
			// reuse. Example: 5 saved cells and 3 cells now removes saved cells 4 and 3.
			rootBox.removeChild(cellViews.get(index));
		}
		for(int index = headerViews.size() - 1; index >= headerIndex; --index) {
			rootBox.removeChild(headerViews.get(index));
		}				
		final View root = contentView;
		// Both calls are needed so the changed children are measured again and redrawn.
		root.invalidate();
		root.requestLayout();
	}	
	
	/** 设置每个Item cell的View */
	private void putCell(ArrayList cellList, int index, View cell) {
		// Pads the list with nulls so set has a slot. Example: size 2 and index 4 adds three
		// nulls, giving size 5, then fills slot 4.
		for(int listSize = cellList.size(); listSize <= index; ++listSize) {
			cellList.add(null);
		}
		cellList.set(index, cell);
	}	
	
	@Override
	public void onThemeChanged(Theme oldTheme, Theme newTheme) {
		// Skips when the theme is unchanged; otherwise newTheme must be non-null.
		if (newTheme != oldTheme) {
			setBackground(newTheme.getBackgroundFill());
		}
	}	
}

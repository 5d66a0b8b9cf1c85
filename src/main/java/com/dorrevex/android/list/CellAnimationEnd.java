/*
 * Runs when a cell's move animation ends and commits the move. It clears the moved cell's offset
 * and reinserts the cell at the target index. It then resets the offset of every neighbour shifted
 * during the animation, and finally runs the caller's optional action.
 */
package com.dorrevex.android.list;

import android.view.View;

import com.dorrevex.android.AppInfo;

import java.util.Iterator;
import java.util.List;

/** 列表项动画结束，重新布局 */
class CellAnimationEnd implements Runnable {
	final SectionListView owner;
	final View cell;
	final int targetIndex;
	final List animatedCells;
	final Runnable endAction;
	
	CellAnimationEnd(SectionListView listView, View cell, int targetIndex, List animatedCells, Runnable endAction) {
		this.owner = listView;
		this.cell = cell;
		this.targetIndex = targetIndex;
		this.animatedCells = animatedCells;
		this.endAction = endAction;
	}
	
	public void run() {
		AppInfo.log("* * * * * * * * * * List cell animation ends. * * * * * * * * * *");
		// 将列表项移到目标位置
		cell.setTranslationY(0);
		owner.rootBox.insertChild(targetIndex, cell);
		// 清除动画效果
		for(Iterator it = animatedCells.iterator(); it.hasNext(); ) {
			((View)it.next()).setTranslationY(0);
		}
		
		// Runs last, so the caller sees the committed order.
		if (endAction != null) {
			endAction.run();
		}		
	}
}

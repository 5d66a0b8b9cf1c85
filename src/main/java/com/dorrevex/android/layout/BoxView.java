/*
 * BoxView is an Android ViewGroup that hosts a tree of Box objects and delegates its measuring and
 * layout to the root box. After setRootBox, the Views in the tree are added to this group on the
 * next onMeasure, which also points every Box in the tree at this host. onMeasure then resolves
 * the group's own size from the root box's content size plus padding, and onLayout hands the
 * padded interior to the root box.
 */
package com.dorrevex.android.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorrevex.android.AppInfo;

import java.util.List;

public class BoxView extends ViewGroup {
	
	protected Box rootBox;
	
	/**
	 * False from setRootBox until the next onMeasure has attached the new tree.
	 */
	private boolean rootAttached;
	
	public String logTag;

	public BoxView(Context context) {
		super(context);
	}
	
	public Box getRootBox() {
		return this.rootBox;
	}
	
	/**
	 * The old tree's Views are removed at once, but the new tree's Views are added only when
	 * onMeasure runs.
	 */
	public void setRootBox(Box box) {
		if(this.rootBox != null)
			this.detachBox(this.rootBox);
		this.rootBox = box;
		//needs to reattach views
		this.rootAttached = false;
	}
	
	/**
	 * Sets this view as host on every Box it reaches, so later addChild and removeChild calls on
	 * those boxes update this group.
	 */
	void attachBox(Box box) {
		//attach views
		box.setHost(this);
		this.attachViews(box.children);
		this.attachViews(box.covers);
	}
	
	@SuppressWarnings("rawtypes")
	private void attachViews(List list) {
		this.isActivated();
		for(Object child : list) {
			if(child instanceof View) {
				View view = (View)child;
				// A View that already has a parent is skipped, so attaching a tree again does not
				// add its Views twice.
				if(view.getParent() == null)
					this.addView(view);
			} else {
				Box b = (Box)child;
				this.attachBox(b);
			}
		}
	}
	
	/**
	 * Removes every View in the tree from this group; the boxes keep their host field.
	 */
	void detachBox(Box box) {
		//detach views
		this.detachViews(box.children);
		this.detachViews(box.covers);
	}
	
	@SuppressWarnings("rawtypes")
	private void detachViews(List list) {
		for(Object child : list) {
			if(child instanceof View)
				this.removeView((View)child);
			else if(child instanceof Box)
				this.detachBox((Box)child);
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		this.log("(changed: ", changed, ", left: ", l, ", top: ", t, ", right: ", r, ", bottom: ", b, "), size: ", r - l, " x ", b - t);
		if(this.rootBox != null) {
			int pl = this.getPaddingLeft();
			int pr = this.getPaddingRight();
			int pt = this.getPaddingTop();
			int pb = this.getPaddingBottom();
			this.rootBox.layoutBox(changed, pl, pt, r - l - pr, b - t - pb);
		}
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		this.log("(width_spec: ", MeasureSpec.toString(widthSpec), ", height_spec: ", MeasureSpec.toString(heightSpec), ")");
		int contentWidth = 0;
		int contentHeight = 0;
		if(this.rootBox != null) {
			// Views must be children of this group before the root box measures them.
			if(!this.rootAttached) {
				this.attachBox(this.rootBox);
				this.rootAttached = true;
			}
			this.rootBox.measureBox(widthSpec, heightSpec);
			contentWidth = this.rootBox.contentWidth;
			contentHeight = this.rootBox.contentHeight;
		}
		
        int widthSize;
	    int heightSize;
	    
	    int widthMode = MeasureSpec.getMode(widthSpec);
	    // EXACTLY takes the given size. Otherwise the content size plus padding is used, raised to
	    // the suggested minimum and capped under AT_MOST: content 200 with padding 8 + 8 gives
	    // 216, or 150 under AT_MOST 150.
	    if(widthMode == MeasureSpec.EXACTLY) {
            widthSize = MeasureSpec.getSize(widthSpec);
        } else {
        	widthSize = contentWidth + this.getPaddingLeft() + this.getPaddingRight();
        	widthSize = Math.max(widthSize, this.getSuggestedMinimumWidth());
            if(widthMode == MeasureSpec.AT_MOST) {
            	widthSize = Math.min(widthSize, MeasureSpec.getSize(widthSpec));
            }
        }

        int heightMode = MeasureSpec.getMode(heightSpec);
        if(heightMode == MeasureSpec.EXACTLY) {
            heightSize = MeasureSpec.getSize(heightSpec);
        } else {
        	heightSize = contentHeight + this.getPaddingTop() + this.getPaddingBottom();
        	heightSize = Math.max(heightSize, this.getSuggestedMinimumHeight());
            if(heightMode == MeasureSpec.AT_MOST) {
            	heightSize = Math.min(heightSize, MeasureSpec.getSize(heightSpec));
            }
        }

        this.log("resolved size: ", widthSize, " x ", heightSize);
        this.setMeasuredDimension(widthSize, heightSize);
    }
	
	public void log(Object... args) {
		if(this.logTag != null)
			AppInfo.log(1, this.logTag, args);
	}
}

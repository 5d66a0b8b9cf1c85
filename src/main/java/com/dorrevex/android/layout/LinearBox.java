/*
 * LinearBox places its children one after another in a row or, when vertical, in a column.
 * resetSize measures every child, keeps the largest cross-axis size and, with sharedSize, the
 * largest main-axis size, then sums the main-axis sizes with spacing between them. layoutContents
 * shifts the start point by alignment and walks the children, giving each its main-axis size and
 * either the full cross extent or, depending on distribution, its own cross size at the start,
 * center or end. The two methods skip the same zero-sized children, and layout relies on
 * sharedExtent from the last measure.
 */
package com.dorrevex.android.layout;

import com.dorrevex.android.AppInfo;

public class LinearBox extends Box {
	
	/**
	 * ALIGN_START leaves the content at the start, ALIGN_CENTER shifts it by half the free
	 * main-axis space, and any other value shifts it by all of it.
	 */
	public int alignment;
	/**
	 * DIST_SIZE stretches each child across the cross axis; DIST_START and DIST_CENTER keep its
	 * measured cross size at the start or centered, and any other value puts it at the far end.
	 */
	public int distribution = DIST_SIZE;
	/**
	 * When set, every laid-out child takes the largest main-axis size among the children.
	 */
	public boolean sharedSize;
	public boolean vertical;
	
	public static final int ALIGN_START = 0;
	public static final int ALIGN_CENTER = 1;

	public static final int DIST_START = 0;
	public static final int DIST_CENTER = 1;
	public static final int DIST_SIZE = 3;
	
	/**
	 * Written by resetSize and read by layoutContents, so layout must come after a measure.
	 */
	private int sharedExtent;
	
	public static LinearBox create() {
		return new LinearBox();
	}
	
	public static LinearBox createVertical() {
		return new LinearBox(true);
	}
	
	public LinearBox() {
	}
	
	public LinearBox(boolean vertical) {
		this.vertical = vertical;
	}
	
	@Override
	protected void layoutContents(boolean changed, int dl, int dt, int dr, int db) {
		// Taken before alignment moves dl or dt, so cross-axis stretching still uses the full
		// inset size.
		int availHeight = db - dt;
        int availWidth = dr - dl;

        //adjust alignment
        if(this.alignment != ALIGN_START) {
        	if(!this.vertical) {
	        	// contentWidth was padded with the margins in pixels, so they come off in pixels.
	        	int free = (dr - dl) - (this.contentWidth - AppInfo.dpToPx(this.marginLeft) - AppInfo.dpToPx(this.marginRight));
				// With a width of 300, contentWidth 220 and 10 + 10 px margins, free is 100, and
				// centering moves dl by 50.
				if(this.alignment == ALIGN_CENTER)
	        		dl += free / 2;
	        	else
	        		dl += free;
        	} 
        	if(this.vertical) {
	        	int free = (db - dt) - (this.contentHeight - AppInfo.dpToPx(this.marginTop) - AppInfo.dpToPx(this.marginBottom));
				if(this.alignment == ALIGN_CENTER)
	        		dt += free / 2;
	        	else
	        		dt += free;
        	}
        }
        
    	int spacing = AppInfo.dpToPx((!this.vertical) ? this.spacing : this.crossSpacing);
        for(Object child : this.children) {
        	// Skips the same children that resetSize leaves out of the total, so positions match
        	// the measured size.
        	if(Box.isGone(child)) continue;
        	
        	int childWidth = Box.measuredWidthOf(child);
	        int childHeight = Box.measuredHeightOf(child);
	        if((!this.vertical && childWidth == 0) || 
	        		(this.vertical && childHeight == 0)) continue;
	        
            int childLeft = dl;
            int childTop = dt;
            
	        int w = childWidth;
	        int h = childHeight;
	        // The main axis takes the child's own size or the shared extent, and the cross axis
	        // fills the available space.
	        if(!this.vertical) {
	        	w = childWidth;
	        	if(this.sharedSize)
	        		w = this.sharedExtent;
	        	h = availHeight;
	        } else {
	        	w = availWidth;
	        	h = childHeight;
	        	if(this.sharedSize)
	        		h = this.sharedExtent;
	        }

        	if(this.distribution != DIST_SIZE) {
        		int side = availHeight - childHeight;
		        if(this.vertical) {
		        	side = availWidth - childWidth;
		        	if(this.distribution == DIST_START)
		        		side = 0;
		        	else if(this.distribution == DIST_CENTER)
		        		side /= 2;
		        	childLeft += side;
		        	w = childWidth;
		        } else if(!this.vertical) {
		        	side = availHeight - childHeight;
		        	if(this.distribution == DIST_START) {
		        		h = childHeight;
		        		childTop += 0;
		        	} else if(this.distribution == DIST_CENTER) {
		        		h = childHeight;
		        		childTop += side / 2;
		        	} else {
		        		h = childHeight;
		        		childTop += side;
		        	}
		        }
	        }
	        // layoutChild measures a View again with EXACTLY specs when its size differs, so the
	        // child fills this slot.
	        this.layoutChild(child, changed, childLeft, childTop, childLeft + w, childTop + h);
            
	        // The next child starts after this one's main-axis size plus the spacing.
	        if(!this.vertical)
	        	dl += w + spacing;
	        else
	        	dt += h + spacing;
        }
    }
	
	@Override
	protected void resetSize(int width_spec, int height_spec) {
		int total = 0;
        int maxWidth = 0;
        int maxHeight = 0;
        
        this.sharedExtent = 0;
        int count = this.children.size();
        int[] widths = new int[count];
        int[] heights = new int[count];
        
        for(int i = 0; i < count; ++i) {
        	Object child = this.children.get(i);
        	int size = this.measureChild(child, width_spec, height_spec);
        	widths[i] = Box.unpackWidth(size);
        	heights[i] = Box.unpackHeight(size);
        	
        	this.log("(", widths[i], " x ", heights[i], ")\t", child);
        	
        	if(!this.vertical)
	        	maxHeight = Math.max(maxHeight, heights[i]);
        	else
        		maxWidth = Math.max(maxWidth, widths[i]);
        	
        	// Tracks the largest main-axis size, which is used for the total below and for layout.
        	if(this.sharedSize) {
        		if(!this.vertical)
        			this.sharedExtent = Math.max(this.sharedExtent, widths[i]);
        		else
        			this.sharedExtent = Math.max(this.sharedExtent, heights[i]);
        	}
        }
        
        if(this.sharedSize)
        	this.log("sharedSize = ", this.sharedExtent);
        
        int spacing = AppInfo.dpToPx((!this.vertical) ? this.spacing : this.crossSpacing);
    	for(int i = 0; i < count; ++i) {
    		// A child of zero main-axis size, such as a GONE View, adds neither size nor spacing, as
    		// layoutContents skips it.
    		if((!this.vertical && widths[i] == 0) || (this.vertical && heights[i] == 0)) continue;
    		
    		int w = widths[i];
    		int h = heights[i];
    		// With sharedSize, each child counts as the shared extent along the main axis.
    		if(this.sharedSize) {
    			if(!this.vertical && w != this.sharedExtent)
		       		w = this.sharedExtent;
			    else if(this.vertical && h != this.sharedExtent)
			       	h = this.sharedExtent;
		    }

    		if(!this.vertical && h != maxHeight)
	        	h = maxHeight;
	        else if(this.vertical && w != maxWidth)
	        	w = maxWidth;
	        
	       	if(this.vertical)
    			w = h;

       		// Spacing is added only between nonzero entries: widths 40 and 60 with spacing 8 give
       		// 40 + 8 + 60 = 108.
       		if(total > 0 && w > 0)
	    		total += spacing;
	    	total += w;
    	}
    	
    	// The total is the main-axis size and the largest cross size is the other; measureBox adds
    	// the margins afterwards.
    	if(!this.vertical) {
    		this.contentWidth = total;
	        this.contentHeight = maxHeight;
    	} else {
    		this.contentWidth = maxWidth;
	        this.contentHeight = total;
    	}
	}
}

/*
 * Box is a layout node that is not itself a View: it keeps an ordered list of children and a list
 * of covers, each either an Android View or another Box, and places them inside a hosting BoxView.
 * Measuring goes through measureBox, which calls resetSize for the natural size of the children,
 * widens the result to fit every cover, and adds the margins after passing them through
 * AppInfo.dpToPx. Layout goes through layoutBox, which records its rectangle, gives each cover the
 * full margin-inset rectangle and passes that same rectangle to layoutContents. Once a host is
 * set, adding or removing an element also adds or removes its Views on that host.
 */
package com.dorrevex.android.layout;

import android.view.View;
import android.view.ViewGroup;

import com.dorrevex.android.AppInfo;
import com.dorrevex.android.ViewStyles;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings("unchecked")
public class Box {
	
	/**
	 * Set by BoxView.attachBox; while it is null, adding and removing only change the lists.
	 */
	protected BoxView host;
	
	/**
	 * Each element is a View or a Box; anything that is not a View is cast to Box, so any other
	 * type throws ClassCastException.
	 */
	protected ArrayList children = new ArrayList(8);
	/**
	 * Covers are not arranged by layoutContents; each is stretched over the whole margin-inset
	 * area.
	 */
	LinkedList covers = new LinkedList();
	
	/**
	 * Margins are passed through AppInfo.dpToPx wherever they are used, both when measuring and
	 * when laying out.
	 */
	public int marginLeft;
	public int marginRight;
	public int marginTop;
	public int marginBottom;
	
	/**
	 * LinearBox uses spacing between children in a row and crossSpacing between children in a
	 * column.
	 */
	public int spacing;
	public int crossSpacing;
	
	/**
	 * Read by a parent's measureChild; when null, the box is measured with spec 0 (UNSPECIFIED,
	 * size 0) instead of a spec derived from the parent.
	 */
	public ViewGroup.LayoutParams layoutParams;
	
	/**
	 * Pixel size set by measureBox, margins included; parents read it through measuredWidthOf and
	 * measuredHeightOf.
	 */
	protected int contentWidth;
	protected int contentHeight;
	
	/**
	 * The rectangle last passed to layoutBox, before the margins are taken off.
	 */
	public int layoutLeft;
	public int layoutTop;
	public int layoutRight;
	public int layoutBottom;
	
	public String logTag;
	
	/**
	 * Built on the first toString call and reused, so a logTag set after that call does not change
	 * the text.
	 */
	private String cachedDescription;
	private String typeName;
	
	/**
	 * One shared instance, handed by addCover to any cover that has no params yet.
	 */
	public static final ViewGroup.LayoutParams FILL_PARAMS = 
		new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	
	//
	// children
	//
	
	public List getChildren() {
		// Returns the live list, so changes made through it bypass the host attach and detach in
		// insertInto and removeFrom.
		return this.children;
	}
	
	public int childCount() {
		return this.children.size();
	}
	
	public Object getChild(int index) {
		return this.children.get(index);
	}
	
	public boolean contains(Object obj) {
		return this.children.contains(obj) || this.covers.contains(obj);
	}
	
	public int indexOf(Object obj) {
		// Falls back to the covers list, so the result does not show which list matched: with
		// children [a] and covers [c], both a and c give 0.
		int index = this.children.indexOf(obj);
		if(index == -1)
			index = this.covers.indexOf(obj);
		return index;
	}
	
	public void addChild(Object child) {
		this.addTo(child, this.children);
	}
	
	public void insertChild(int index, Object child) {
		this.insertInto(index, child, this.children);
	}
	
	private void addTo(Object obj, List viewList) {
		this.insertInto(-1, obj, viewList);
	}
	
	/**
	 * Null is rejected. An element already present is removed and then inserted again, so the
	 * index counts positions after that removal: inserting a at 2 into [a, b, c] gives [b, c, a].
	 * An index of -1 appends, and other out-of-range values throw from List.add.
	 */
	private void insertInto(int index, Object obj, List toList) {
		if(obj == null)
			throw new RuntimeException("Adding null!");
		
		if(toList.contains(obj)) {
			log("! ! ! Already contains child.");
			toList.remove(obj);
		}
		
		if(index == -1)
			toList.add(obj);
		else
			toList.add(index, obj);

		if(this.host != null) {
			if(obj instanceof View) {
				View child = (View)obj;
				ViewStyles.attachView(this.host, child);
			} else {
				// attachBox walks the nested Box's children and covers and adds their Views to the
				// host.
				this.host.attachBox((Box)obj);
			}
		}
	}
	
	/**
	 * Tries both lists; an element held in only one of them still produces one "Doesn't contain"
	 * log from the other.
	 */
	public void removeChild(Object child) {
		this.removeFrom(child, this.children);
		this.removeFrom(child, this.covers);
	}
	
	private void removeFrom(Object obj, List fromList) {
		if(!fromList.contains(obj)) {
			log("! ! ! Doesn't contain view.");
		} else {
			fromList.remove(obj);
			// A removed Box has all Views of its subtree removed from the host.
			if(this.host != null) {
				if(obj instanceof View)
					this.host.removeView((View)obj);
				else
					this.host.detachBox((Box)obj);
			}
		}
	}
	
	//
	// covers
	//
	
	public List getCovers() {
		return this.covers;
	}
	
	public Object getCover(int index) {
		return this.covers.get(index);
	}
	
	public void addCover(Object cover) {
		Box.ensureLayoutParams(cover, Box.FILL_PARAMS);
		this.addTo(cover, this.covers);
	}
	
	//
	// miscs
	//
	
	public void setChildrenVisibility(int visibility) {
		for(Object child : this.children) {
			if(child instanceof View) {
				View view = (View)child;
				view.setVisibility(visibility);
			} else {
				((Box)child).setChildrenVisibility(visibility);
			}
		}
		for(Object cover : this.covers) {
			if(cover instanceof View) {
				View view = (View)cover;
				view.setVisibility(visibility);
			} else {
				((Box)cover).setChildrenVisibility(visibility);
			}
		}
	}
	
	public void setMargins(int left, int top, int right, int bottom) {
		this.marginLeft = left;
		this.marginTop = top;
		this.marginRight = right;
		this.marginBottom = bottom;
	}

	public void setAllMargins(int v) {
		this.marginBottom = marginRight = marginTop = marginLeft = v;
	}
	
	public void setHorizontalMargins(int v) {
		this.marginRight = marginLeft = v;
	}
	
	public void setVerticalMargins(int v) {
		this.marginBottom = marginTop = v;
	}
	
	/**
	 * Only a View can count as hidden; a nested Box is always counted.
	 */
	protected int countVisible() {
		int count = 0;
		for(Object child : this.children) {
			if(child instanceof View) {
				View view = (View)child;
				if(view.getVisibility() == View.GONE)
					continue;
			}
			count++;
		}
		return count;
	}

	public void layoutBox(boolean changed, int left, int top, int right, int bottom) {
		this.log("(changed: ", changed, ", left: ", left, ", top: ", top, ", right: ", right,
				", bottom: ", bottom, "), size: ", right - left, " x ", bottom - top);
        this.layoutLeft = left;
        this.layoutTop = top;
        this.layoutRight = right;
        this.layoutBottom = bottom;
        
        //layout covers
        for(Object cover : this.covers) {
        	// Each cover receives the same inset rectangle, so covers overlap one another and the
        	// contents.
        	this.layoutChild(cover, changed, 
        			left + AppInfo.dpToPx(this.marginLeft), top + AppInfo.dpToPx(this.marginTop),
        			right - AppInfo.dpToPx(this.marginRight), bottom - AppInfo.dpToPx(this.marginBottom));
        }
        
        //layout contents
        this.layoutContents(changed, 
        			left + AppInfo.dpToPx(this.marginLeft), top + AppInfo.dpToPx(this.marginTop),
        			right - AppInfo.dpToPx(this.marginRight), bottom - AppInfo.dpToPx(this.marginBottom));
	}
	
	public void measureBox(int widthSpec, int heightSpec) {
		this.log("(width_spec: ", View.MeasureSpec.toString(widthSpec), ", height_spec: ", View.MeasureSpec.toString(heightSpec), ")");
		
		// The subclass computes the children's natural size here, before the covers are able to
		// widen it.
		this.resetSize(widthSpec, heightSpec);
        this.log("natural size: ", this.contentWidth, " x ", this.contentHeight);
        
        //measure covers
        for(Object cover : this.covers) {
            // Covers are measured against the box's own spec, and each can only enlarge the size.
            int size = this.measureChild(cover, widthSpec, heightSpec);
            int width = unpackWidth(size);
            int height = unpackHeight(size);
            this.log("cover view: ", cover, ", width: ", width, ", height: ", height);
            this.contentWidth = Math.max(this.contentWidth, width);
	        this.contentHeight = Math.max(this.contentHeight, height);
        }
        
        //add padding
        this.contentWidth += AppInfo.dpToPx(this.marginLeft) + AppInfo.dpToPx(this.marginRight);
        this.contentHeight += AppInfo.dpToPx(this.marginTop) + AppInfo.dpToPx(this.marginBottom);
        this.log(" padded size: ", this.contentWidth, " x ", this.contentHeight);
	}
	
	protected void setHost(BoxView host) {
		this.host = host;
	}
	
	/**
	 * In the base class this does nothing, so a plain Box positions only its covers.
	 */
	protected void layoutContents(boolean changed, int dl, int dt, int dr, int db) {
    }
	
	/**
	 * In the base class the natural size is zero, so a plain Box is sized by its covers and
	 * margins alone.
	 */
	protected void resetSize(int width_spec, int height_spec) {
        this.contentWidth = 0;
        this.contentHeight = 0;
    }
	
	//returns packed size, use Unpack functions
	protected int measureChild(Object child, int width_spec, int height_spec) {
		int size = 0;
		
		int hpad = AppInfo.dpToPx(this.marginLeft) + AppInfo.dpToPx(this.marginRight);
		int vpad = AppInfo.dpToPx(this.marginTop) + AppInfo.dpToPx(this.marginBottom);
		
		if(child instanceof View) {
			View view = (View)child;
			
			if(view.getVisibility() != View.GONE) {
		        ViewGroup.LayoutParams params = view.getLayoutParams();
		        if(params == null) {
		            view.measure(0, 0);
		        } else {
		            int lw = ViewGroup.getChildMeasureSpec(width_spec, hpad, params.width);
		            int lh = ViewGroup.getChildMeasureSpec(height_spec, vpad, params.height);
		            view.measure(lw, lh);
		        }
		        // Both sizes are cast to short before packing, so only values up to 32767 come
		        // back unchanged from unpackWidth and unpackHeight.
		        size = AppInfo.pack((short)view.getMeasuredWidth(), (short)view.getMeasuredHeight());
			}
	    } else {
	    	Box b = (Box)child;
	    	if(b.layoutParams == null) {
	            b.measureBox(0, 0);
	        } else {
	        	int lw = ViewGroup.getChildMeasureSpec(width_spec, hpad, b.layoutParams.width);
	            int lh = ViewGroup.getChildMeasureSpec(height_spec, vpad, b.layoutParams.height);
	            b.measureBox(lw, lh);
	        }
	    	size = AppInfo.pack((short)b.contentWidth, (short)b.contentHeight);
	    }
		return size;
	}
	
	public void log(Object... args) {
		if(this.logTag != null)
			AppInfo.log(1, this.logTag, args);
	}

	@Override
	public String toString() {
		if(this.cachedDescription == null) {
			if(this.typeName == null)
				this.typeName = this.getClass().getSimpleName();
			
			this.cachedDescription =  "<" + this.typeName + ": " + 
					(this.logTag ==  null? Integer.toHexString(this.hashCode()) : this.logTag) + 
					">";
		}
		return this.cachedDescription;
	}
	
	// static utilities
	
	public static boolean isGone(Object child) {
		// Only a View can be gone; a Box always gives false.
		return child instanceof View && ((View)child).getVisibility() == View.GONE;
	}
	
	/**
	 * Null gives false, a GONE View gives false, and any other object, including a Box, gives
	 * true.
	 */
	public static boolean isShown(Object obj) {
		boolean shown = true;
		if(obj == null) {
			shown = false;
		} else if(obj instanceof View) {
			View v = (View)obj;
			if(v.getVisibility() == View.GONE)
				shown = false;
		}
		return shown;
	}
	
	/**
	 * Existing params are kept; a default is set only when none exists.
	 */
	public static void ensureLayoutParams(Object child, ViewGroup.LayoutParams def) {
		if(child instanceof View) {
			View view = (View)child;
			if(view.getLayoutParams() == null)
				view.setLayoutParams(def);
		} else {
			Box b = (Box)child;
			if(b.layoutParams == null)
				b.layoutParams = def;
		}
	}
	
	public static int measuredWidthOf(Object child) {
		int width;
		if(child instanceof View) {
			View view = (View)child;
			width = view.getMeasuredWidth();
		} else {
			Box b = (Box)child;
			// For a Box this is its measured size including margins, as set by measureBox.
			width = b.contentWidth;
		}
		return width;
	}
	
	public static int measuredHeightOf(Object child) {
		int height;
		if(child instanceof View) {
			View view = (View)child;
			height = view.getMeasuredHeight();
		} else {
			Box b = (Box)child;
			height = b.contentHeight;
		}
		return height;
	}
	
	/**
	 * A View whose measured size differs from the given rectangle is measured again with EXACTLY
	 * specs, so it fills the slot it is given; a Box is simply laid out into the rectangle.
	 */
	protected final void layoutChild(Object child, boolean changed, int left, int top, int right, int bottom) {
		this.log("> > > (", left, ", ", top, ")\t", (right - left), " x ", (bottom - top));
		if(child instanceof View) {
			View view = (View)child;
			int width = right - left;
			int height = bottom - top;
			//forcing dimensions
			if(view.getMeasuredWidth() != width || 
					view.getMeasuredHeight() != height)
				view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
	        			 View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			view.layout(left, top, right, bottom);
		} else {
			((Box)child).layoutBox(changed, left, top, right, bottom);
		}
	}
	
	public static int unpackWidth(int measureSize) {
		return AppInfo.unpackWidth(measureSize);
	}
	
	public static int unpackHeight(int measureSize) {
		return AppInfo.unpackHeight(measureSize);
	}
}

/*
 * Builds one list row as a box layout: a border layout holds the content in its center, an
 * optional accessory on its east side and an optional check box on its west side. The constructor
 * picks a content layout from the style number and creates the title, detail and icon views that
 * the setters then address. Theme callbacks restyle every text view and reload accessory images.
 * They also refresh a divider drawable and height that are static, so all cells share them, and
 * each cell draws that divider along its bottom edge. The checked state is kept as the view's
 * activated state.
 */
package com.dorrevex.android.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrevex.android.AppInfo;
import com.dorrevex.android.DrawableIds;
import com.dorrevex.android.ViewStyles;
import com.dorrevex.android.layout.BorderLayout;
import com.dorrevex.android.layout.Box;
import com.dorrevex.android.layout.BoxView;
import com.dorrevex.android.layout.LinearBox;
import com.dorrevex.android.theme.Theme;
import com.dorrevex.android.theme.ThemeListener;

import java.util.ArrayList;
import java.util.Iterator;

public class CellView extends BoxView implements Checkable, ThemeListener {

  /**
   * Style -1 creates neither view, and only styles 3, 33, 1 and 11 create a detail view, so each
   * text setter needs its view to exist.
   */
  public TextView titleView;
  public TextView detailView;
  
  /**
   * Hold title and detail views added after the first of each kind; they get theme and visited
   * colors but this class places none of them in a layout.
   */
  protected ArrayList extraTitleViews;
  protected ArrayList extraDetailViews;

  protected BorderLayout contentLayout;
  protected boolean visited;
  protected boolean showCellDivider;
  protected int style;
  /**
   * Holds either a View or a Box in the east slot of contentLayout; taking it out of the layout
   * leaves this reference set, so a later image call reuses it.
   */
  private Object accessoryView;
  /**
   * Kept so that onThemeChanged can replay setAccessoryType and reload theme images.
   */
  private int accessoryType;
  private ImageView iconView;
  private ImageView checkBoxView;

  /**
   * Static, so the last theme change sets the divider for every cell.
   */
  private static Drawable dividerDrawable;
  private static int dividerHeight;

  public CellView(Context context) {
    this(context, 0);
  }

  public CellView(Context context, int style) {
    super(context);

    // Stored first because createContent switches on it.
    this.style = style;

    contentLayout = new BorderLayout(5, 0);
    // contentLayout becomes the root box of this BoxView, so everything the cell shows lives
    // inside it.
    rootBox = contentLayout;

    Object view = createContent(context);
    if (view != null) {
      contentLayout.setCenter(view);
    }

    // Clears the will-not-draw flag so onDraw runs and paints the divider.
    setShowCellDivider(true);
    // With a null old theme the check in onThemeChanged always passes, so text styles and the
    // accessory are applied once at construction.
    onThemeChanged(null, ViewStyles.theme);
  }

  /**
   * Returns the center content for the style. Styles 0, 8, 9 and 10 give a bare title view, 3
   * stacks the title over the detail, and 33 puts an icon beside that stack. Style 1 puts the
   * title west of the detail and 11 puts the detail east of the title. Style -1 and unknown styles
   * give null, which leaves the center empty.
   */
  protected Object createContent(Context context) {
    Object content = null;
    switch (style) {
      case -1:
        break;
      case 0:
      case 10:
      case 9:
      case 8:
        content = addTitleView(context, style);
        break;
      case 3:
        content = createTextLayout(context);
        break;
      case 33:
        content = createIconLayout(context);
        break;
      case 1:
        content = createTitleDetailLayout(context);
        break;
      case 11:
        content = createSubtitleLayout(context);
        break;
      default:
        AppInfo.log("> > > Unknow list cell style: ", style);
        break;
    }
    return content;
  }

  public void setContentBox(Box box){
    contentLayout.setCenter(box);
  }

  /**
   * Swaps in caller-built content and points the icon, title and detail references at its views,
   * so setIcon, setText and theme restyling reach them; the previous views are dropped.
   */
  public void setElements(Box box, ImageView iconView, TextView titleView, TextView detailView) {
    setContentBox(box);
    this.iconView = iconView;
    this.titleView = titleView;
    this.detailView = detailView;
  }

  /**
   * Type 0 takes the accessory out of the layout. Types 1 and 3 load theme images and 2 and 5 load
   * drawable resources. Any other nonzero value sets no image, so a reused ImageView keeps its old
   * one. An accessory that is not an ImageView is replaced by a new ImageView.
   */
  public void setAccessoryType(int accessoryType) {
    this.accessoryType = accessoryType;

    if (accessoryType == 0) {
      removeAccessory();
    } else {
      ImageView iv;
      if (accessoryView instanceof ImageView) {
        iv = (ImageView) accessoryView;
      } else {
        if (accessoryView != null) {
          contentLayout.removeChild(accessoryView);
        }
        iv = new ImageView(getContext());
        accessoryView = iv;
      }
      contentLayout.setEast(accessoryView);

      if (accessoryType == 1) {
        iv.setImageDrawable(ViewStyles.theme.getDisclosureImage());
      } else if (accessoryType == 2) {
        iv.setImageResource(DrawableIds.detail_disclosure_button);
      } else if (accessoryType == 3) {
        iv.setImageDrawable(ViewStyles.theme.getCheckmarkImage());
      } else if (accessoryType == 5) {
        iv.setImageResource(DrawableIds.grabber);
      }
    }
  }

  /**
   * A null drawable removes the accessory; otherwise an existing ImageView accessory is reused and
   * placed east again, and any other accessory is swapped for a new ImageView.
   */
  public void setAccessoryImage(Drawable drawable) {
    if (drawable == null) {
      removeAccessory();
    } else {
      if (!(accessoryView instanceof ImageView)) {
        if (accessoryView != null) {
          contentLayout.removeChild(accessoryView);
        }
        accessoryView = new ImageView(getContext());
      }
      contentLayout.setEast(accessoryView);
      ((ImageView) accessoryView).setImageDrawable(drawable);
    }
  }

  /**
   * The identity check skips removing and re-adding the same view; the old accessory is taken out
   * before the new one goes east.
   */
  public void setAccessoryView(View view) {
    if (view != accessoryView) {
      contentLayout.removeChild(accessoryView);
      accessoryView = view;
      contentLayout.setEast(accessoryView);
    }
  }

  public void setAccessoryBox(Box box) {
    if (box != accessoryView) {
      contentLayout.removeChild(accessoryView);
      accessoryView = box;
      contentLayout.setEast(accessoryView);
    }
  }

  private void removeAccessory() {
    if (accessoryView != null) {
      contentLayout.removeChild(accessoryView);
    }
  }

  /**
   * Has no effect while the accessory is a Box or absent.
   */
  public void setAccessoryOnTouchListener(View.OnTouchListener listener) {
    if (accessoryView instanceof View) {
      ((View) accessoryView).setOnTouchListener(listener);
    }
  }

  @Override
  protected int getSuggestedMinimumHeight() {
    // Rows are at least one theme bar height tall, converted from dp to pixels.
    return Math.max(super.getSuggestedMinimumHeight(), AppInfo.dpToPx(ViewStyles.theme.getBarHeight()));
  }

  /**
   * With no iconView the drawable goes left of the title text as a compound drawable, which draws
   * within its bounds. Empty bounds are therefore set to the intrinsic size: bounds 0,0,0,0 with a
   * 24 by 24 intrinsic size become 0,0,24,24. With an iconView, a 32 by 32 bounds caps the view at
   * 32 pixels each way.
   */
  public void setIcon(Drawable icon) {
    if (iconView == null) {
      if (icon != null) {
        Rect r = icon.getBounds();
        AppInfo.log("bounds: ", r);
        int w = r.right - r.left;
        int h = r.bottom - r.top;
        if (w == 0 || h == 0) {
          icon.setBounds(r.left, r.top, r.left + icon.getIntrinsicWidth(), r.top + icon.getIntrinsicHeight());
        }
        AppInfo.log("icon.getBounds(): ", icon.getBounds());
      }
      // Needs titleView, which style -1 does not create.
      titleView.setCompoundDrawables(icon, null, null, null);
      titleView.setCompoundDrawablePadding(AppInfo.dpToPx(5));
    } else {
      if (icon != null) {
        Rect r = icon.getBounds();
        AppInfo.log("bounds: ", r);
        int w = r.right - r.left;
        int h = r.bottom - r.top;
        // Only bounds with both sides set cap the view.
        if (w > 0 && h > 0) {
          iconView.setMaxWidth(w);
          iconView.setMaxHeight(h);
        }
      }

      iconView.setImageDrawable(icon);
    } 
  }

  /**
   * Ignored unless an iconView exists, which only style 33 or setElements provides.
   */
  public void setIcon(Bitmap icon) {
    if (iconView != null) {
      iconView.setImageBitmap(icon);
    }
  }

  public void setText(String text) {
    titleView.setText(text);
  }

  public void setTextGravity(int gravity) {
    titleView.setGravity(gravity);
  }

  public void setDetailText(String detailText) {
    detailView.setText(detailText);
  }

  public void setDetailTextGravity(int gravity) {
    detailView.setGravity(gravity);
  }

  /**
   * The check box is created on first show, and hiding uses GONE so it takes no space.
   */
  public void setCheckBoxVisible(boolean visible) {
    if (visible) {
      if (checkBoxView == null) {
        addCheckBox();
      }else{
        checkBoxView.setVisibility(View.VISIBLE);
      }
    } else if (checkBoxView != null) {
      checkBoxView.setVisibility(View.GONE);
    }
  }

  /**
   * GONE only hides an existing box; VISIBLE or INVISIBLE first creates it if needed.
   */
  public void setCheckBoxVisibility(int visibility) {
    if (visibility == View.GONE) {
      if (checkBoxView != null) {
        checkBoxView.setVisibility(View.GONE);
      }
    } else {
      if (checkBoxView == null) {
        addCheckBox();
      }
      checkBoxView.setVisibility(visibility);
    }
  }

  private void addCheckBox() {
    checkBoxView = new ImageView(getContext());
    checkBoxView.setImageResource(DrawableIds.multichoice);
    contentLayout.setWest(checkBoxView);
  }

  /**
   * Duplicate parent state lets the cell's pressed and activated states drive the text colors.
   * Style 9 centers text both ways and the other styles center it vertically. A style 1 detail is
   * also right aligned, giving CENTER_VERTICAL | RIGHT.
   */
  public static void styleTextView(TextView textView, int textStyle, boolean detail) {
    textView.setDuplicateParentStateEnabled(true);

        int gravity = (textStyle == 9) ? Gravity.CENTER : Gravity.CENTER_VERTICAL;
        if (textStyle == 1 && detail) {
            gravity |= Gravity.RIGHT;
        }
        textView.setGravity(gravity);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // On API 28 and later, lines use a 0.8 spacing multiplier with no extra spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            textView.setLineSpacing(0, 0.8f);
        }
    }

  public static TextView createTextView(Context context, int textStyle, boolean detail) {
    TextView textView = new TextView(context);
    styleTextView(textView, textStyle, detail);
    return textView;
  }

  /**
   * Uses the cell's style rather than the one each view was built with, so views from
   * createIconLayout, built as style 3, are sized as style 33, which maps to the same sizes.
   */
  protected void applyTextStyle(TextView textView, boolean detail) {
    if (textView != null) {
      textView.setTextSize(textSizeFor(style, detail));
      textView.setTextColor(ViewStyles.theme.getSegmentTextColors(style, detail, visited));
    }
  }

  /**
   * Styles 3 and 33 use header and footer sizes, style 1 uses the label size for detail, and style
   * 11 uses the placeholder size for detail; every other style uses the header size for both.
   */
  private static float textSizeFor(int textStyle, boolean detail) {
    if (textStyle == 3) {
      return detail ? ViewStyles.theme.getFooterTextSize() : ViewStyles.theme.getHeaderTextSize();
    }
    if (textStyle == 33) {
      return detail ? ViewStyles.theme.getFooterTextSize() : ViewStyles.theme.getHeaderTextSize();
    }
    if (textStyle == 1) {
      return detail ? ViewStyles.theme.getLabelTextSize() : ViewStyles.theme.getHeaderTextSize();
    }
    if (textStyle == 11) {
      return detail ? ViewStyles.theme.getPlaceholderTextSize() : ViewStyles.theme.getHeaderTextSize();
    }
    return ViewStyles.theme.getHeaderTextSize();
  }

  private Box createTextLayout(Context context) {
    addTitleView(context, 3);
    addDetailView(context, 3);

    // Title sits above detail and is centered horizontally; 3 is passed as the LinearBox
    // distribution setting.
    LinearBox boxView = LinearBox.createVertical();
    boxView.alignment = Gravity.CENTER_HORIZONTAL;
    boxView.distribution = 3;
    boxView.addChild(titleView);
    boxView.addChild(detailView);
    return boxView;
  }

  private Box createIconLayout(Context context) {
    // Created before the text views so setIcon finds it and shows images here instead of on the
    // title.
    iconView = new ImageView(context);
    iconView.setAdjustViewBounds(true);

    Box box = createTextLayout(context);
    box.marginBottom = 3;

    LinearBox baseLayout = LinearBox.create();
    baseLayout.spacing = 5;
    baseLayout.addChild(iconView);
    baseLayout.addChild(box);
    return baseLayout;
  }

  private Box createTitleDetailLayout(Context context) {
    addTitleView(context, 1);
    addDetailView(context, 1);

    BorderLayout baseLayout = new BorderLayout(5, 0);
    baseLayout.setWest(titleView);
    baseLayout.setCenter(detailView);
    return baseLayout;
  }

  private Box createSubtitleLayout(Context context) {
    addTitleView(context, 11);
    addDetailView(context, 11);

    BorderLayout baseLayout = new BorderLayout(5, 0);
    baseLayout.setCenter(titleView);
    baseLayout.setEast(detailView);
    return baseLayout;
  }

  /**
   * The first call sets titleView and later calls go to extraTitleViews. The returned view is not
   * added to any layout, so the caller must place it. The style argument only sets gravity.
   */
  public TextView addTitleView(Context context, int style) {
    TextView textView = createTextView(context, style, false);
    if (titleView == null) {
      titleView = textView;
    } else {
      if (extraTitleViews == null) {
        extraTitleViews = new ArrayList(4);
      }
      extraTitleViews.add(textView);
    }
    return textView;
  }

  public TextView addDetailView(Context context, int style) {
    TextView textView = createTextView(context, style, true);
    if (detailView == null) {
      detailView = textView;
    } else {
      if (extraDetailViews == null) {
        extraDetailViews = new ArrayList(4);
      }
      extraDetailViews.add(textView);
    }
    return textView;
  }

  /**
   * Recolors every title and detail view for the visited state; the flag also feeds later
   * applyTextStyle calls.
   */
  public void setVisited(boolean visited) {
    this.visited = visited;

    if (titleView != null) {
      titleView.setTextColor(ViewStyles.theme.getSegmentTextColors(style, false, visited));
    }
    if (extraTitleViews != null) {
      for (Iterator i = extraTitleViews.iterator(); i.hasNext(); ) {
        TextView textView = (TextView) i.next();
        textView.setTextColor(ViewStyles.theme.getSegmentTextColors(style, false, visited));
      }
    }

    if (detailView != null) {
      detailView.setTextColor(ViewStyles.theme.getSegmentTextColors(style, true, visited));
    }
    if (extraDetailViews != null) {
      for (Iterator i = extraDetailViews.iterator(); i.hasNext(); ) {
        TextView textView = (TextView) i.next();
        textView.setTextColor(ViewStyles.theme.getSegmentTextColors(style, true, visited));
      }
    }
  }

  /**
   * Passing false leaves drawing enabled, and onDraw then just skips the divider.
   */
  public void setShowCellDivider(boolean show) {
    this.showCellDivider = show;

    if (show) {
      setWillNotDraw(false);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // draw divider line
    if (showCellDivider) {
      if (dividerDrawable != null) {
        int left = getLeft(), top = getTop();
        int right = getRight(), bottom = getBottom();
        // Coordinates are local: for a cell from top 200 to bottom 300 where dpToPx(dividerHeight)
        // is 2, the divider spans 98 to 100.
        int dividerTop = bottom - top - AppInfo.dpToPx(dividerHeight);
        dividerDrawable.setBounds(0, dividerTop, right - left, bottom - top);
        dividerDrawable.draw(canvas);
      }
    }
  }

  /**
   * Checked means activated, which is the state ItemAdapter and toggle read and write.
   */
  public boolean isChecked() {
    return isActivated();
  }

  public void setChecked(boolean checked) {
    setActivated(checked);    

    Drawable background = getBackground();
    // Only a missing or plain color background is replaced, so a custom drawable keeps its look;
    // unchecking clears the background entirely.
    if (background == null || background instanceof ColorDrawable) {
      if (checked) {
        setBackgroundColor(ViewStyles.theme.getBarTintColor());
      } else {
        setBackground(null);
      }
    }
  }

  public void toggle() {
    setChecked(!isActivated());
  }

  @Override
  public void onThemeChanged(Theme oldTheme, Theme newTheme) {
    // These statics and the margins update on every call, even for the same theme; the bottom
    // margin adds the divider height so content stays clear of the line.
    dividerDrawable = newTheme.getGroupedBackgroundFill();
    dividerHeight = newTheme.getLineWidth();
    contentLayout.setMargins(newTheme.getCellPaddingLeft(), newTheme.getCellPaddingTop(), newTheme.getCellPaddingRight(), newTheme.getCellPaddingBottom() + dividerHeight);

    // Text styles and accessory images are reapplied only for a different theme; replaying
    // setAccessoryType picks up the new theme's disclosure and checkmark images.
    if (newTheme != oldTheme) {
      applyTextStyle(titleView, false);
      if (extraTitleViews != null) {
        for (Iterator i = extraTitleViews.iterator(); i.hasNext(); ) {
          TextView textView = (TextView) i.next();
          applyTextStyle(textView, false);
        }
      }
      
      applyTextStyle(detailView, true);
      if (extraDetailViews != null) {
        for (Iterator i = extraDetailViews.iterator(); i.hasNext(); ) {
          TextView textView = (TextView) i.next();
          applyTextStyle(textView, true);
        }
      }

      setAccessoryType(accessoryType);
    }
  }
}

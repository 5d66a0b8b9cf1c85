/*
 * Keeps a stack of NavigationItems and shows the top item's views in an inner border layout, with
 * a divider at the top and a NavigationBar at the bottom. Animated pushes and pops start slide
 * animations and block input with a clickable overlay. The bar update, the hiding or removal of
 * the outgoing item, and the listener calls are left to onTransitionFinished, which the shared
 * animation listener calls when the slide-out ends. The previousItem and pushing fields carry the
 * outgoing item and the direction from the start of a transition to that callback. A non-animated
 * push does the same steps at once.
 */
package com.dorrevex.android.navigation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dorrevex.android.AppInfo;
import com.dorrevex.android.DividerView;
import com.dorrevex.android.StyledButton;
import com.dorrevex.android.ViewStyles;
import com.dorrevex.android.layout.BorderLayout;
import com.dorrevex.android.layout.BoxView;
import com.dorrevex.android.theme.Theme;
import com.dorrevex.android.theme.ThemeListener;

import java.util.ArrayList;

/**
 * NavigationView displays a stack of NavigationItems whose views slide in and
 * out as items are pushed and popped. A NavigationBar shows the title and the
 * 'back' button for the top item.
 */
public class NavigationView extends BoxView implements ThemeListener {
  public String tag;
  
  /**
   * Builds the root BorderLayout with the divider north, the input-blocking overlay as a cover,
   * the bar south and layoutBox in the center, which holds the items' views.
   */
  public NavigationView(Context context) {
    super(context);
    
    bar = new NavigationBar(context);
    // add custom title text view in the nav bar
    titleView = bar.addCenterTextView();
    
    BorderLayout box = new BorderLayout();
    box.setNorth(new DividerView(context));
    overlayView = new View(context);
    // cover captures input during animations
    box.addCover(overlayView);
    box.setSouth(bar);
    layoutBox = new BorderLayout();
    box.setCenter(layoutBox);
    rootBox = box;
    
    onThemeChanged(null, ViewStyles.theme);
    
    AppInfo.trace("isFocusable(): ", isFocusable());
    AppInfo.trace("isFocusableInTouchMode(): ", isFocusableInTouchMode());
    
    // take focus so key events such as 'back' are handled here
    setFocusable(true);
    setFocusableInTouchMode(true);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    AppInfo.trace("event: ", event);
    // While a transition runs, every key-up is consumed and ignored by returning true. Back pops
    // only when there are at least two items; any other key, or back at depth one, goes to the
    // default handling.
    if (!overlayActive) {
      if (keyCode == KeyEvent.KEYCODE_BACK && getDepth() > 1) {
        pop();
      } else {
        return super.onKeyUp(keyCode, event);
      }
    }
    return true;
  }

  @Override
  public void onVisibilityChanged(View changedView, int visibility) {
    if (visibility == VISIBLE) {
      // when shown, take focus so it can handle key presses
      requestFocus();
    }
  }

  private StyledButton backButton;

  @Override
  public void onThemeChanged(Theme oldTheme, Theme newTheme) {
    // The back button is created lazily in applyItem, so it is null until some item is shown above
    // another.
    if (backButton != null) {
      backButton.onThemeChanged(oldTheme, newTheme);
    }
  }
  
  /**
   * overlayActive is true from blockInput until unblockInput in onTransitionFinished; pushing
   * records the direction of the latest transition.
   */
  private boolean pushing, overlayActive;
  private NavigationListener navigationListener;
  /**
   * One instance serves as the listener on both slide-out animations and as the back button's
   * click listener.
   */
  private NavigationAnimationListener animationListener = new NavigationAnimationListener(this);
  private TextView titleView;

  private View overlayView;

  public void setNavigationListener(NavigationListener listener) {
    navigationListener = listener;
  }

  private void blockInput() {
    // The overlay is raised to the front before it becomes clickable, so it takes the touches
    // meant for the sliding views.
    bringChildToFront(overlayView);
    overlayActive = true;
    overlayView.setClickable(true);
  }
  
  private void unblockInput() {
    overlayActive = false;
    overlayView.setClickable(false);
  }
  
  protected NavigationBar bar;

  /**
   * Raw list of NavigationItem whose last element is the top of the stack.
   */
  private ArrayList items = new ArrayList(8);

  /**
   * The item leaving the screen: on a push, the item just below the new top; on a pop, the item
   * removed from the list.
   */
  private NavigationItem previousItem;

  private BorderLayout layoutBox;

  /**
   * Returns the number of boxes in the navigation stack.
   */
  public int getDepth() {
    return items.size();
  }

  /**
   * Pushes the box onto the navigation stack, with animation.
   */
  public void attachBox(NavigationItem item) {
    pushWithAnimation(item, true);
  }

  /**
   * Pushes the item onto the navigation stack, with optional animation.
   */
  public void pushWithAnimation(NavigationItem item, boolean animate) {
    // The list's contains() check means pushing an item that is already on the stack only
    // refreshes the bar.
    if (!items.contains(item)) {
      pushing = true;
      Drawable bg = ViewStyles.theme.getBackgroundImage();
      if (bg != null) {
        item.view.setBackgroundDrawable(bg);
      }
      // make the new view part of the layout
      showItem(item);
  
      // keep the currently-visible item around for the transition
      items.add(item);
      // For example, pushing onto a stack of one gives n = 2, so previousItem is items.get(0). The
      // first push has no previous item and is never animated.
      int n = items.size();
      boolean hasPrevious = n >= 2;
      previousItem = hasPrevious ? (NavigationItem)items.get(n-2) : null;
      // The bar is updated in onTransitionFinished once the slide-out ends; the non-animated path applies
      // it right away.
      if (hasPrevious && animate) {
        ViewStyles.hideKeyboard(this);
        blockInput();
        // The listener goes on the shared slide-out animation, so onTransitionFinished runs when
        // the old view has slid out.
        ViewStyles.SLIDE_OUT_TO_LEFT.setAnimationListener(animationListener);
        previousItem.view.startAnimation(ViewStyles.SLIDE_OUT_TO_LEFT);
        item.view.startAnimation(ViewStyles.SLIDE_IN_FROM_RIGHT);
        animateTransition(previousItem.secondaryView, item.secondaryView, true);
      } else {
        // The non-animated path sets the bar, swaps the secondary views without animation, hides
        // the old item, and then notifies hidden before shown.
        applyItem(item, previousItem);
        animateTransition(previousItem != null ? previousItem.secondaryView : null, item.secondaryView, false);
        if (previousItem != null) {
          hideItem(previousItem);
        }
        if (previousItem != null) notifyHidden(previousItem, pushing);
        notifyShown(item, pushing);
      }
    } else {
      // already on the stack: just refresh the bar
      refresh();
    }
  }

  private void showItem(NavigationItem item) {
    // An item without a secondary view covers the whole layoutBox. With one, the primary view goes
    // to the center and animateTransition puts the secondary view south.
    item.view.setVisibility(VISIBLE);
    if (item.secondaryView == null) {
      layoutBox.addCover(item.view);
    } else {
      layoutBox.setCenter(item.view);
    }
    // addView runs only when the view has no parent yet, so re-showing an attached item skips it.
    if (item.view.getParent() == null) {
      addView(item.view);
    }
  }
  
  /**
   * Reapplies the bar for the top item. The stack must not be empty, because items.get(-1) would
   * throw.
   */
  public void refresh() {
    int n = items.size();
    NavigationItem item = (NavigationItem)items.get(n - 1);
    NavigationItem older = n >= 2 ? (NavigationItem)items.get(n - 2) : null;
    applyItem(item, older);
  }

  /**
   * The center shows the item's centerView, with the label set if it is a TextView, or else the
   * shared titleView. The item's own leftView is used only for the bottom item. Above it, the
   * older item's customLeftView is used, or the back button labeled with the older item's
   * shortLabel, falling back to its label. The bar's setters clear any previous view, so null
   * values empty those slots.
   */
  private void applyItem(NavigationItem item, NavigationItem older) {
    if (item.centerView != null) {
      bar.setCenterView(item.centerView);
      if (item.centerView instanceof TextView) {
        ((TextView)item.centerView).setText(item.label);
      }
    } else {
      bar.setCenterView(titleView);
      titleView.setText(item.label);
    }
    if (older == null) {
      bar.setLeftView(item.leftView);
    } else  {
      if (older.customLeftView == null) {
        if (backButton == null) {
          backButton = new StyledButton(getContext(), 3);
          backButton.setOnClickListener(animationListener);
        }
        backButton.setText(older.shortLabel == null ? older.label : older.shortLabel);
        bar.setLeftView(backButton);
      } else {
        bar.setLeftView(older.customLeftView);
      }
    }
    bar.setRightView(item.rightView);
    bar.setToolView(item.toolView);
  }
  
  /**
   * The outgoing secondary view slides only when animating. The incoming one is always made
   * visible and placed south. A push slides views out to the left and in from the right; a pop
   * slides out to the right and in from the left.
   */
  private void animateTransition(View fromView, View toView, boolean animate) {
    if (fromView != null && animate) {
      fromView.startAnimation(pushing ? ViewStyles.SLIDE_OUT_TO_LEFT : ViewStyles.SLIDE_OUT_TO_RIGHT);
    }
    if (toView != null) {
      toView.setVisibility(VISIBLE);
      layoutBox.setSouth(toView);
      if (animate) {
        toView.startAnimation(pushing ? ViewStyles.SLIDE_IN_FROM_RIGHT : ViewStyles.SLIDE_IN_FROM_LEFT);
      }
    }
  }
  
  /**
   * After a push the covered item stays in the layout but GONE, so a later pop can show it again.
   */
  private void hideItem(NavigationItem item) {
    item.view.setVisibility(GONE);
    if (item.secondaryView != null) {
      item.secondaryView.setVisibility(GONE);
    }
  }
  
  /**
   * After a pop the removed item's views are taken out of layoutBox.
   */
  private void removeItem(NavigationItem item) {
    layoutBox.removeChild(item.view);
    if (item.secondaryView != null) {
      layoutBox.removeChild(item.secondaryView);
    }
  }
  
  protected void notifyShown(NavigationItem item, boolean pushing) {
    AppInfo.trace("forward: ", pushing);
    
    if (navigationListener != null) {
      navigationListener.onViewShown(item.view, pushing);
    }
  }

  /**
   * Pops the current item on the navigation stack, with animation.
   */
  public void pop() {
    // Does nothing with fewer than two items.
    int n = items.size();
    if (n >= 2) {
      ViewStyles.hideKeyboard(this);
      blockInput();
     
      ViewStyles.SLIDE_OUT_TO_RIGHT.setAnimationListener(animationListener);
      // previousItem now holds the popped item so onTransitionFinished can remove it.
      previousItem = (NavigationItem)items.remove(n - 1);
      pushing = false;
      previousItem.view.startAnimation(ViewStyles.SLIDE_OUT_TO_RIGHT);
      // For example, with n = 3 the item at index 2 is removed and the one at index 1 becomes the
      // top.
      NavigationItem item = (NavigationItem)items.get(n - 2);
      item.view.startAnimation(ViewStyles.SLIDE_IN_FROM_LEFT);
      // Makes the new top visible again after hideItem set it GONE during the earlier push.
      showItem(item);
      animateTransition(previousItem.secondaryView, item.secondaryView, true);
    }
  }
  
  protected void notifyHidden(NavigationItem item, boolean pushing) {
    AppInfo.trace("forward: ", pushing);
    
    if (navigationListener != null) {
      navigationListener.onViewHidden(item.view, pushing);
    }
  }

  /**
   * Relies on previousItem and pushing having been set by the push or pop that started the
   * animation. It rebuilds the bar for the new top, unblocks input, then hides the outgoing item
   * when pushing or removes it when popping.
   */
  void onTransitionFinished() {
    int n = items.size();
    NavigationItem item = (NavigationItem)items.get(n - 1);
    NavigationItem older = n >= 2 ? (NavigationItem)items.get(n - 2) : null;
    applyItem(item, older);
    unblockInput();
    if (pushing) {
      hideItem(previousItem);
    } else {
      removeItem(previousItem);
    }
    
    notifyHidden(previousItem, pushing);
    notifyShown(item, pushing);
  }

  /**
   * Only a click on the back button pops; any other click routed here is ignored.
   */
  void onBackClicked(View clicked) {
    if (clicked == backButton) {
      pop();
    }
  }
  
  @Override
  public void log(Object... args) {
    if (tag != null) {
      AppInfo.log(1, tag, args);
    }
  }
}

/*
 * Holds process-wide UI state in static fields: the attached activity, its decor view, audio and
 * input-method services, the current theme and the immersive flag. Many helpers read that state,
 * so attach must run before anything that uses decorView, activity, inputMethodManager or theme.
 * Theme changes go through applyTheme, which stores the new theme and then walks a view tree,
 * descending into BoxView box trees and calling onThemeChanged on each ThemeListener. Immersive
 * state is written by the enable and disable methods and by UiVisibilityListener. The animation
 * constants are shared instances set up once during class initialization.
 */
package com.dorrevex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import com.dorrevex.android.app.BaseActivity;
import com.dorrevex.android.layout.BorderLayout;
import com.dorrevex.android.layout.Box;
import com.dorrevex.android.layout.BoxView;
import com.dorrevex.android.list.CellView;
import com.dorrevex.android.theme.Theme;
import com.dorrevex.android.theme.ThemeListener;

public class ViewStyles
{
   /**
    * Set by attach; showMessage builds its dialog with it and canShowDialog checks whether it is
    * resumed.
    */
   public static Activity activity;
   public static AudioManager audioManager;
   public static InputMethodManager inputMethodManager;

   /**
    * Read by the factory methods here and by themed widgets when they are built; attach or
    * applyTheme must set it first.
    */
   public static Theme theme;

   public static void attach( Activity activity, Theme theme )
   {
      ViewStyles.activity = activity;
      // Assigned before disableImmersive below, which writes the system UI flags through
      // decorView.
      ViewStyles.decorView = activity.getWindow().getDecorView();
      // The message dialog belongs to the activity it was built with; the next message builds one
      // for this activity.
      alertDialog = null;

      // Keeps the immersive flag in step when the system shows or hides the bars itself.
      decorView.setOnSystemUiVisibilityChangeListener( new UiVisibilityListener() );

      // Each attach starts non-immersive, with only the base layout flags set.
      disableImmersive();

      audioManager = (AudioManager)activity.getSystemService( Context.AUDIO_SERVICE );
      inputMethodManager = (InputMethodManager)activity.getSystemService( Context.INPUT_METHOD_SERVICE );

      ViewStyles.theme = theme;
   }

   /**
    * Replaces the global theme before walking, so listeners that read ViewStyles.theme already see
    * the new one. The old theme is passed along so a listener can tell a real change from a
    * repeat. The root is invalidated at the end so it redraws.
    */
   public static void applyTheme( View view, Theme newTheme )
   {
      Theme oldTheme = ViewStyles.theme;
      ViewStyles.theme = newTheme;

      applyTheme( view, oldTheme, ViewStyles.theme );

      view.invalidate();
   }

   /**
    * Depth-first, with a view's own listener running before its children. A BoxView is descended
    * through its root box instead of its view children; any other ViewGroup is descended through
    * its children in index order. A null view is skipped.
    */
   public static void applyTheme( View view, Theme oldTheme, Theme newTheme )
   {
      if ( view != null )
      {
         if ( view instanceof ThemeListener )
         {
            ( (ThemeListener)view ).onThemeChanged( oldTheme, newTheme );
         }

         if ( view instanceof BoxView )
         {
            applyTheme( ( (BoxView)view ).getRootBox(), oldTheme, newTheme );
         }
         else if ( view instanceof ViewGroup )
         {
            ViewGroup viewGroup = (ViewGroup)view;
            int childCount = viewGroup.getChildCount();

            for ( int i = 0;  i < childCount;  ++ i )
            {
               View nextChild = viewGroup.getChildAt( i );

               applyTheme( nextChild, oldTheme, newTheme );
            }
         }
      }
   }

   /**
    * Notifies the box if it listens, then walks its children and afterwards its covers. Entries
    * may be views or boxes, and anything else is ignored; both lists must be non-null.
    */
   public static void applyTheme( Box root, Theme oldTheme, Theme newTheme )
   {
      if ( root != null )
      {
         if ( root instanceof ThemeListener )
         {
            ( (ThemeListener)root ).onThemeChanged( oldTheme, newTheme );
         }

         List<Object> childNodes = root.getChildren();

         for ( Object nextNode : childNodes )
         {
            if ( nextNode instanceof View )
            {
               applyTheme( (View)nextNode, oldTheme, newTheme );
            }
            else if ( nextNode instanceof Box )
            {
               applyTheme( (Box)nextNode, oldTheme, newTheme );
            }
         }

         List<Object> childCovers = root.getCovers();

         for ( Object nextCover : childCovers )
         {
            if ( nextCover instanceof View )
            {
               applyTheme( (View)nextCover, oldTheme, newTheme );
            }
            else if ( nextCover instanceof Box )
            {
               applyTheme( (Box)nextCover, oldTheme, newTheme );
            }
         }
      }
   }

   public static String describePadding( View view )
   {
      return
         "left: " + view.getPaddingLeft() + ", top: " + view.getPaddingTop() +
         ", right: " + view.getPaddingRight() + ", bottom: " + view.getPaddingBottom();
   }

   public static ViewGroup.LayoutParams createLayoutParams( int width, int height )
   {
      return new ViewGroup.LayoutParams( width,  height );
   }

   /**
    * Decides by the stored flag, which UiVisibilityListener also updates.
    */
   public static void toggleImmersive()
   {
      if ( ! immersive )
         enableImmersive();
      else
         disableImmersive();
   }

   /**
    * FULLSCREEN and HIDE_NAVIGATION hide the status and navigation bars, and IMMERSIVE keeps them
    * hidden through interaction until the user swipes them back.
    */
   public static void enableImmersive()
   {
      immersive = true;

      int flags =
         SYSTEM_UI_FLAGS | View.SYSTEM_UI_FLAG_FULLSCREEN |
         View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;

      decorView.setSystemUiVisibility( flags );
   }

   /**
    * Drops the hiding flags and keeps only the base layout flags.
    */
   public static void disableImmersive()
   {
      immersive = false;

      decorView.setSystemUiVisibility( SYSTEM_UI_FLAGS );
   }

   public static boolean isImmersive()
   {
      return immersive;
   }

   public static boolean isDarkColor( int color )
   {
      int red, green, blue;

      red = Color.red( color );
      green = Color.green( color );
      blue = Color.blue( color );

      // Perceived brightness from the weights 0.299, 0.587 and 0.114, scaled to 0..1. For example,
      // pure white gives 1.0 and returns false.
      double perceptiveLum = ( 0.299 * red + 0.587 * green + 0.114 * blue ) / 255;
      // Mid grey 128,128,128 gives about 0.502 and counts as light; 127 gives about 0.498 and
      // counts as dark.
      return ( perceptiveLum < 0.5 );
   }

   /**
    * The looked-up title still goes through translate in the String overload.
    */
   public static void showMessage( final int titleId, final String message )
   {
      String title = AppInfo.getStringById( titleId );

      showMessage( title, message );
   }

   public static void showMessage( final String title, final int messageId )
   {
      String message = AppInfo.getStringById( messageId );

      showMessage( title, message );
   }

   /**
    * While canShowDialog is false the message is dropped, not queued.
    */
   public static void showMessage( final String title, final String message )
   {
      if ( canShowDialog() )
      {
         // A single dialog is reused until the next attach; it is built with the attached activity
         // when first needed.
         if ( alertDialog == null )
         {
            alertDialog = new AlertDialog.Builder( activity )
                             .setNeutralButton( AppInfo.translate( "OK" ), null )
                             .create();
         }

         // Title and message are set on every call, replacing what the reused dialog showed last.
         alertDialog.setTitle( AppInfo.translate( title ) );
         alertDialog.setMessage( AppInfo.translate( message ) );

         alertDialog.show();
      }
   }

   /**
    * Only a BaseActivity can block dialogs, and only while it is not resumed.
    */
   public static boolean canShowDialog()
   {
      return ( ! ( activity instanceof BaseActivity ) ||
               ( (BaseActivity)activity ).isActivityResumed() );
   }

   /**
    * Does nothing if parent already owns child. Otherwise the child is removed from its old
    * ViewGroup first, since addView throws for a view that still has a parent. It is then appended
    * after the existing children.
    */
   public static void attachView( ViewGroup parent, View child )
   {
      ViewParent oldParent = child.getParent();

      if ( oldParent != parent )
      {
         if ( oldParent instanceof ViewGroup )
         {
            ( (ViewGroup)oldParent ).removeView( child );
         }

         parent.addView( child );
      }
   }

   /**
    * Focus is requested after the view becomes visible, since an invisible view cannot take focus.
    */
   public static void showAndFocus( View view )
   {
      view.setVisibility( View.VISIBLE );
      view.requestFocus();
   }

   /**
    * Strictly wider than tall; a square counts as portrait.
    */
   public static boolean isLandscape( int width, int height )
   {
      return height < width;
   }

   /**
    * Landscape and wider than 480 dp; at density 2 the width must exceed 960 px.
    */
   public static boolean isLandscapeTablet( int width, int height )
   {
      float pixelDensity = AppInfo.displayMetrics.density;
      return ( width > height ) &&
             ( width > 480 * pixelDensity );
   }

   public static View createShadowView( Context context )
   {
      ImageView shadowView = new ImageView( context );

      shadowView.setBackgroundResource( DrawableIds.shadow_bottom );

      return shadowView;
   }

   public static TextView createLabel( Context context, String labelName )
   {
      TextView label = new TextView( context );

      label.setText( AppInfo.translate( labelName ) );

      return label;
   }

   /**
    * A null label is ignored. textSize goes to the one-argument setTextSize, so it is in scaled
    * pixels.
    */
   public static void styleText( TextView label, int textSize, int textStyle )
   {
      if ( label != null )
      {
         label.setTextColor( theme.getTitleColorStates() );
         label.setTextSize( textSize );
         label.setTypeface( null, textStyle );
      }
   }

   public static void setPaddingDp( View view, int paddingLeftDp, int paddingTopDp,
                                    int paddingRightDp, int paddingBottomDp )
   {
      int paddingLeftPx   = AppInfo.dpToPx( paddingLeftDp );
      int paddingTopPx    = AppInfo.dpToPx( paddingTopDp );
      int paddingRightPx  = AppInfo.dpToPx( paddingRightDp );
      int paddingBottomPx = AppInfo.dpToPx( paddingBottomDp );

      view.setPadding( paddingLeftPx, paddingTopPx, paddingRightPx, paddingBottomPx );
   }

   public static void setDrawablePaddingDp( TextView textView, int paddingDp )
   {
      textView.setCompoundDrawablePadding( AppInfo.dpToPx( paddingDp ) );
   }

   /**
    * Enables or disables the view and fades its background, an ImageView's image and a TextView's
    * compound drawables to match.
    */
   public static void setEnabledState( View view, boolean state )
   {
      view.setEnabled( state );
      tintDrawable( view.getBackground(), state );

      if ( view instanceof ImageView )
      {
         ImageView imageView = (ImageView)view;
         Drawable foregroundDrawable = imageView.getDrawable();

         tintDrawable( foregroundDrawable, state );
      }

      if ( view instanceof TextView )
      {
         TextView textView = (TextView)view;
         Drawable[] compoundDrawables = textView.getCompoundDrawables();

         // getCompoundDrawables returns four slots, with null for empty ones; tintDrawable skips
         // the nulls.
         for ( Drawable nextFg : compoundDrawables )
         {
            tintDrawable( nextFg, state );
         }
      }
   }

   /**
    * Enabling clears any colour filter. Disabling applies a DST_OUT filter with alpha 0x80, which
    * multiplies each pixel's alpha by about 1 - 128/255, roughly halving it.
    */
   private static void tintDrawable( Drawable drawable, boolean state )
   {
      if ( drawable != null )
      {
         if ( state )
            drawable.clearColorFilter();
         else
         {
            // mutate gives this drawable its own state so the filter does not spread to other
            // drawables loaded from the same resource.
            drawable = drawable.mutate();
            drawable.setColorFilter( 0x80000000, PorterDuff.Mode.DST_OUT );
         }
      }
   }

   /**
    * Unchecks or deactivates only the rows currently attached as children, then clears the list's
    * own record of checked items.
    */
   public static void clearSelection( ListView listView )
   {
      int childCount = listView.getChildCount();

      for ( int i = 0;  i < childCount;  ++i )
      {
         View child = listView.getChildAt( i );

         if ( child instanceof Checkable )
            ( (Checkable)child ).setChecked( false );
         else
            child.setActivated( false );
      }

      listView.clearChoices();
   }

   /**
    * Radius and downward offset are both one dp in pixels, taken from the display density.
    */
   public static void setLightShadow( TextView textView )
   {
      float shadowRadius = AppInfo.displayMetrics.density;

      textView.setShadowLayer( shadowRadius, 0, shadowRadius, Color.WHITE );
   }

   public static void setDarkShadow( TextView textView )
   {
      float shadowRadius = AppInfo.displayMetrics.density;

      textView.setShadowLayer( shadowRadius, 0, shadowRadius, Color.BLACK );
   }

   /**
    * A zero radius removes the shadow layer.
    */
   public static void clearShadow( TextView textView )
   {
      textView.setShadowLayer( 0, 0, 0, Color.BLACK );
   }

   /**
    * The radius is truncated to whole pixels, so density 1.5 gives 1. The shadow is chosen from
    * the current default text colour, so set the text colour first.
    */
   public static void applyContrastShadow( TextView textView )
   {
      int shadowRadius = (int)AppInfo.displayMetrics.density;
      int textColor = textView.getTextColors().getDefaultColor();
      boolean isDarkColor = isDarkColor( textColor );

      if ( !isDarkColor )
      {
         // Light text gets a black shadow above it; dark text gets a white shadow below it.
         textView.setShadowLayer( shadowRadius, 0, -shadowRadius, Color.BLACK );
      }
      else
      {
         textView.setShadowLayer( shadowRadius, 0, shadowRadius, Color.WHITE );
      }
   }

   public static void showKeyboard( View focussed )
   {
      inputMethodManager.showSoftInput( focussed, InputMethodManager.SHOW_IMPLICIT );
   }

   /**
    * Uses the view's window token, so the view must be attached to a window.
    */
   public static void hideKeyboard( View focussed )
   {
      inputMethodManager.hideSoftInputFromWindow(
         focussed.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
   }

   /**
    * Styled from the current theme only when created; it is not a ThemeListener and ignores later
    * changes.
    */
   public static TextView createTitleText( Context context )
   {
      TextView title = new TextView( context );

      title.setTextColor( theme.getTintColors() );
      title.setTextSize( theme.getTitleTextSize() );
      title.setTypeface( null, theme.getTitleTextStyle() );
      title.setGravity( Gravity.CENTER );

      if ( theme.getShadowColor() != 0 )
      {
         applyContrastShadow( title );
      }

      return title;
   }

   public static TextView createIconView( Context context, int drawableResId )
   {
      return createIconLabel( context, drawableResId, null );
   }

   /**
    * A resource id of 0 means no icon, and a null label means no text; the 3 dp gap is set only
    * with a label. Padding is symmetric: the theme's horizontal row padding on left and right, and
    * the vertical row padding on top and bottom.
    */
   public static TextView createIconLabel( Context context, int drawableResId, String labelName )
   {
      TextView view = new TextView( context );

      if ( drawableResId != 0 )
      {
         view.setCompoundDrawablesWithIntrinsicBounds( drawableResId, 0, 0, 0 );
      }

      if ( labelName != null )
      {
         AppInfo.log( "compound drawable padding: ", view.getCompoundDrawablePadding() );

         setDrawablePaddingDp( view, 3 );

         AppInfo.log( "compound drawable padding: ", view.getCompoundDrawablePadding() );

         view.setText( AppInfo.translate( labelName ) );
      }

      view.setTextColor( theme.getAccessoryTintColors() );
      view.setTextSize( theme.getBodyTextSize() );
      view.setTypeface( null, theme.getBodyTextStyle() );

      int paddingLeftDp   = theme.getRowPaddingHorizontal();
      int paddingTopDp    = theme.getRowPaddingVertical();

      setPaddingDp( view, paddingLeftDp, paddingTopDp, paddingLeftDp, paddingTopDp );

      return view;
   }

   /**
    * Builds a form row with the label on the west of a BorderLayout and a clearable text editor in
    * the centre, right-aligned with suggestions off.
    */
   public static CellView createFormField( Context context, String labelName )
   {
      CellView cellView = new CellView( context );

      TextView textLabel = CellView.createTextView( context, 1, false );
      textLabel.setText( labelName );

      ClearableEditText editText = new ClearableEditText( context );
      editText.setClearButtonFocusesText( true );

      TextView textView = editText.textView;

      textView.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS );
      textView.setRawInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS );
      CellView.styleTextView( textView, 1, true );
      textView.setGravity( Gravity.RIGHT | Gravity.CENTER_VERTICAL );

      BorderLayout editField = new BorderLayout( 5, 0 );
      editField.setWest( textLabel );
      editField.setCenter( editText );

      // The label and the editor's inner TextView are passed on their own as well as inside the
      // layout.
      cellView.setElements( editField, null, textLabel, textView );

      return cellView;
   }

   // Animation helper methods

   public static void applyAnimationDefaults( Animation animation )
   {
      // Every animation styled here gets the shared duration and interpolator.
      animation.setDuration( ANIMATION_DURATION );
      animation.setInterpolator( ACCELERATE_DECELERATE_INTERPOLATOR );
   }

   /**
    * hideView slides up by its own height while showView slides in from below; hideView becomes
    * GONE when its slide ends.
    */
   public static void slideUp( View showView, View hideView )
   {
      // The animations are shared static instances, so this listener replaces the one left by any
      // earlier call.
      Animation animation = SLIDE_OUT_TO_TOP;

      HideOnEndListener endListener = new HideOnEndListener( hideView, null );

      animation.setAnimationListener( endListener );
      hideView.startAnimation( animation );

      // showView is made visible and focused before its slide starts, so it is seen throughout.
      showAndFocus( showView );
      animation = SLIDE_IN_FROM_BOTTOM;
      showView.startAnimation( animation );
   }

   /**
    * Mirror of slideUp: hideView leaves downward and showView enters from the top.
    */
   public static void slideDown( View showView, View hideView )
   {
      Animation animation = SLIDE_OUT_TO_BOTTOM;

      HideOnEndListener endListener = new HideOnEndListener( hideView, null );

      animation.setAnimationListener( endListener );
      hideView.startAnimation( animation );

      showAndFocus( showView );
      animation = SLIDE_IN_FROM_TOP;
      showView.startAnimation( animation );
   }

   /**
    * Animates hideView between the full size of its parent and the content area of showContainer.
    * Forward, hideView shrinks onto that area while the sibling holding showContainer shows behind
    * it, and hideView becomes GONE at the end. In reverse, hideView grows from that area to full
    * size and the sibling becomes GONE at the end. delegate, if given, then receives the end
    * event.
    */
   public static void transitionToSibling( View hideView, View showContainer,
                                           Animation.AnimationListener delegate,
                                           boolean reverse )
   {
      // hideView's parent must be a ViewGroup; its size is the full-size end of the animation.
      ViewGroup hideContainer = (ViewGroup)hideView.getParent();
      // The child of hideView's parent that contains showContainer, or showContainer itself;
      // showContainer must lie under that parent.
      View showView = findSibling( hideView, showContainer );

      AppInfo.log( "source_view: ", showContainer );
      AppInfo.log( "source_view padding: ", describePadding( showContainer ) );
      AppInfo.log( "sibling_view: ", showView );
      AppInfo.log( "view: ", hideView );
      AppInfo.log( "parent: ", hideContainer );

      int paddingLeft = showContainer.getPaddingLeft();
      int paddingTop = showContainer.getPaddingTop();
      int paddingRight = showContainer.getPaddingRight();
      int paddingBottom = showContainer.getPaddingBottom();
      // A 300 x 100 container with 10 px padding on each side gives a content area of 280 x 80.
      int minWidth = showContainer.getWidth() - paddingLeft - paddingRight;
      int minHeight = showContainer.getHeight() - paddingTop - paddingBottom;
      int maxWidth = hideContainer.getWidth();
      int maxHeight = hideContainer.getHeight();

      AppInfo.log( "min_width = ", minWidth, ",  min_height = ", minHeight,
                   ",  max_width = ", maxWidth, ",  max_height = ", maxHeight );

      // Against a 560 x 400 parent these come to 0.5 across and 0.2 down; reverse scales from
      // these to 1, forward from 1 to these.
      float fromXScale = (float)minWidth / (float)maxWidth;
      float toXScale = 1f;

      if ( ! reverse )
      {
         toXScale = fromXScale;
         fromXScale = 1f;
      }

      float fromYScale = (float)minHeight / (float)maxHeight;
      float toYScale = 1f;

      if ( ! reverse )
      {
         toYScale = fromYScale;
         fromYScale = 1f;
      }

      // ScaleAnimation without a pivot scales about the top-left corner, so moving that corner to
      // the container's offset plus its padding lines the view up with the content area.
      Point offsets = calculateOffset( showContainer, hideContainer );

      AppInfo.log( "offsets: ", offsets );

      int fromXDelta = offsets.x + paddingLeft, toXDelta = 0;

      if ( ! reverse )
      {
         toXDelta = fromXDelta;
         fromXDelta = 0;
      }

      int fromYDelta = offsets.y + paddingTop, toYDelta = 0;

      if ( ! reverse )
      {
         toYDelta = fromYDelta;
         fromYDelta = 0;
      }

      AnimationSet animationSet = new AnimationSet( true );

      applyAnimationDefaults( animationSet );

      animationSet.addAnimation( new ScaleAnimation(
         fromXScale, toXScale, fromYScale, toYScale ) );

      animationSet.addAnimation( new TranslateAnimation(
         Animation.ABSOLUTE, fromXDelta, Animation.ABSOLUTE, toXDelta,
         Animation.ABSOLUTE, fromYDelta, Animation.ABSOLUTE, toYDelta ) );

      if ( reverse )
      {
         // Show the animated view so it is visible while it grows into place.

         showAndFocus( hideView );

         // Hide the sibling view when the animation finishes.

         AnimationAdapter endListener = new HideOnEndListener( showView, delegate );
         animationSet.setAnimationListener( endListener );
      }
      else
      {
         // Show the sibling view immediately so it is visible behind the animated view.

         showView.setVisibility( View.VISIBLE );
   
         // Hide the hideView when the animation finishes.
   
         AnimationAdapter endListener = new HideOnEndListener( hideView, delegate );
   
         animationSet.setAnimationListener( endListener );
      }

      hideView.startAnimation( animationSet );
   }

   /**
    * Climbs from view through its ancestors and returns the first one, view included, whose parent
    * is root's parent, or null if the climb leaves the View tree first.
    */
   private static View findSibling( View root, View view )
   {
      View sibling = null;
      ViewParent rootParent = root.getParent();
      Object nextView = view;

      while ( nextView instanceof View )
      {
         ViewParent viewParent = ( (View)nextView ).getParent();

         if ( viewParent == rootParent )
         {
            sibling = (View)nextView;
            break;
         }

         nextView = viewParent;
      }

      return sibling;
   }

   /**
    * Adds up left and top from view through each ancestor until parent is reached, so parent must
    * be an ancestor of view. A view at left 10 in a group at left 20 inside parent gives x = 30.
    */
   private static Point calculateOffset( View view, View parent )
   {
      int offsetX = 0,  offsetY = 0;

      do
      {
         AppInfo.log( "view: ", view, ", left: ", view.getLeft(), ", top: ", view.getTop() );
         AppInfo.log( "offset_x: ", offsetX, ", offset_y: ", offsetY );

         offsetX += view.getLeft();
         offsetY += view.getTop();

         AppInfo.log( "offset_x: ", offsetX, ", offset_y: ", offsetY );

         view = (View)view.getParent();
      }
      while ( view != parent && view != null );

      return new Point( offsetX, offsetY );
   }

   /**
    * Same duration and interpolator as the Animation helpers, for property animation.
    */
   public static ViewPropertyAnimator createDefaultAnimator( View view )
   {
      return view.animate()
                 .setDuration( ANIMATION_DURATION )
                 .setInterpolator( ACCELERATE_DECELERATE_INTERPOLATOR );
   }

   /**
    * Single-state sets for colour state lists, where the first matching row wins.
    */
   public static final int[] ACTIVATED_STATE = { android.R.attr.state_activated };
   public static final int[] ENABLED_STATE = { android.R.attr.state_enabled };
   public static final int[] PRESSED_STATE = { android.R.attr.state_pressed };
   public static final int[] SELECTED_STATE = { android.R.attr.state_selected };
   public static final int[] EMPTY_STATE = { };

   /**
    * The empty set matches any state, so it must stay last as the catch-all.
    */
   public static final int[][] COLOR_STATES_ENABLED =
   {
      ENABLED_STATE,
      EMPTY_STATE
   };

   public static final int[][] COLOR_STATES_PRESSED =
   {
      PRESSED_STATE,
      ENABLED_STATE,
      EMPTY_STATE
   };

   /**
    * Pressed wins over activated, which wins over enabled.
    */
   public static final int[][] COLOR_STATES_ACTIVATED =
   {
      PRESSED_STATE,
      ACTIVATED_STATE,
      ENABLED_STATE,
      EMPTY_STATE
   };

   /**
    * Shared instances: every view given one shares the same object, so changing a field on it
    * changes them all.
    */
   public static final LinearLayout.LayoutParams MATCH_WRAP_PARAMS =
   new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
                                  ViewGroup.LayoutParams.WRAP_CONTENT );

   public static final LinearLayout.LayoutParams MATCH_WRAP_WEIGHTED_PARAMS =
   new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
                                  ViewGroup.LayoutParams.WRAP_CONTENT, 1 );

   public static final LinearLayout.LayoutParams WRAP_MATCH_PARAMS =
   new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,
                                  ViewGroup.LayoutParams.MATCH_PARENT );

   public static final LinearLayout.LayoutParams WRAP_MATCH_WEIGHTED_PARAMS =
   new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT,
                                  ViewGroup.LayoutParams.MATCH_PARENT, 1 );

   /**
    * Package-visible so UiVisibilityListener can write it.
    */
   static boolean immersive;
   private static View decorView;

   /**
    * The conditional binds more loosely than |, so below N this is 0, and from N on it is all
    * three layout flags, which lay content out as if the bars were hidden.
    */
   private static final int SYSTEM_UI_FLAGS =
      ( ( Build.VERSION.SDK_INT < Build.VERSION_CODES.N ) ? 0 : View.SYSTEM_UI_FLAG_LAYOUT_STABLE          |
                                             View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                             View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN  );

   /**
    * One dialog per attach; attach clears it and showMessage rebuilds it.
    */
   private static AlertDialog alertDialog;

   /**
    * Milliseconds, fixed from AppInfo.isTablet when the class loads.
    */
   public static final int ANIMATION_DURATION =
      AppInfo.isTablet ? 1000 : 300;

   public static final AccelerateInterpolator ACCELERATE_INTERPOLATOR =
      new AccelerateInterpolator();

   public static final DecelerateInterpolator DECELERATE_INTERPOLATOR =
      new DecelerateInterpolator();

   public static final AccelerateDecelerateInterpolator ACCELERATE_DECELERATE_INTERPOLATOR =
      new AccelerateDecelerateInterpolator();

   /**
    * Relative offsets are fractions of the view's own size, so -1 means one full height above.
    */
   public static final Animation SLIDE_OUT_TO_TOP =
      new TranslateAnimation(
         Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
         Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1f );

   /**
    * The duration and interpolator are declared above these animations, so they are already set
    * when this block runs; declared below, they would be 0 and null here.
    */
   static
   {
      applyAnimationDefaults( SLIDE_OUT_TO_TOP );
   }

   public static final Animation SLIDE_IN_FROM_BOTTOM =
      new TranslateAnimation(
         Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
         Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0 );

   static
   {
      applyAnimationDefaults( SLIDE_IN_FROM_BOTTOM );
   }

   public static final Animation SLIDE_OUT_TO_BOTTOM =
      new TranslateAnimation(
         Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
         Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f );

   static
   {
      applyAnimationDefaults( SLIDE_OUT_TO_BOTTOM );
   }

   public static final Animation SLIDE_IN_FROM_TOP =
      new TranslateAnimation(
         Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
         Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0 );

   static
   {
      applyAnimationDefaults( SLIDE_IN_FROM_TOP );
   }

   public static final Animation SLIDE_OUT_TO_LEFT =
      new TranslateAnimation(
         Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1f,
         Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0 );

   static
   {
      applyAnimationDefaults( SLIDE_OUT_TO_LEFT );
   }

   public static final Animation SLIDE_IN_FROM_RIGHT =
      new TranslateAnimation(
         Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0,
         Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0 );

   static
   {
      applyAnimationDefaults( SLIDE_IN_FROM_RIGHT );
   }

   public static final Animation SLIDE_OUT_TO_RIGHT =
      new TranslateAnimation(
         Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f,
         Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0 );

   static
   {
      applyAnimationDefaults( SLIDE_OUT_TO_RIGHT );
   }

   public static final Animation SLIDE_IN_FROM_LEFT =
      new TranslateAnimation(
         Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0,
         Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0 );

   static
   {
      applyAnimationDefaults( SLIDE_IN_FROM_LEFT );
   }

   /**
    * One shared listener that holds no state.
    */
   static final ShowOnStartListener SHOW_ON_START_LISTENER =
      new ShowOnStartListener();
}

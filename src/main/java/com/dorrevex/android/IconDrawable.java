/*
 * Paints classic bevelled artwork whose shape depends on kind: 0 is a plain face-coloured fill, 1
 * adds a light top edge and a shadow bottom edge, and any other kind draws four bevelled edges
 * that swap colours while pressed. Kind 12 instead draws a filled and outlined path with a pointed
 * left end. onStateChange sets pressed and redraws. setAlpha stores an alpha that setPaintColor
 * puts back after every colour change. One Paint and one Path are reused by every draw call.
 */
package com.dorrevex.android;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Plain bevelled artwork of the classic style, painted in its grey face colour: the screen
 * background, the bar, a raised button (11) that sinks while pressed, and a back button (12) whose
 * left end is pointed.
 */
public class IconDrawable extends Drawable
{
   public static final IconDrawable BACKGROUND = new IconDrawable( 0 );
   public static final IconDrawable BAR = new IconDrawable( 1 );

   static final int FACE_COLOR = 0xffd4d0c8;
   static final int LIGHT_COLOR = 0xffffffff;
   static final int SHADOW_COLOR = 0xff808080;
   static final int DARK_COLOR = 0xff404040;

   public IconDrawable( int kind )
   {
      this.kind = kind;
      paint.setStyle( Paint.Style.FILL );
   }

   @Override
   public void draw( Canvas canvas )
   {
      Rect bounds = getBounds();
      // Edge width in whole pixels, at least 1; density 2.625 gives 2 and 0.75 gives 1.
      int line = Math.max( 1, (int)AppInfo.displayMetrics.density );

      setPaintColor( FACE_COLOR );
      // The style must be reset here because a back-button draw leaves the shared paint in STROKE
      // style.
      paint.setStyle( Paint.Style.FILL );

      if ( kind == 12 )
      {
         drawBackButton( canvas, bounds, line );
         // The back button stops here so the rectangle below never fills the corners beside its
         // point.
         return;
      }

      canvas.drawRect( bounds, paint );

      if ( kind == 1 )
      {
         // The bar: a light line along the top and a dark one along the bottom.
         setPaintColor( LIGHT_COLOR );
         canvas.drawRect( bounds.left, bounds.top, bounds.right, bounds.top + line, paint );
         setPaintColor( SHADOW_COLOR );
         canvas.drawRect( bounds.left, bounds.bottom - line, bounds.right, bounds.bottom, paint );
      }
      else if ( kind != 0 )
      {
         // A raised button has light top and left edges and dark bottom and right ones; pressed,
         // the edges swap so it looks sunken.
         int topLeft = pressed ? DARK_COLOR : LIGHT_COLOR;
         int bottomRight = pressed ? LIGHT_COLOR : DARK_COLOR;

         setPaintColor( topLeft );
         canvas.drawRect( bounds.left, bounds.top, bounds.right, bounds.top + line, paint );
         canvas.drawRect( bounds.left, bounds.top, bounds.left + line, bounds.bottom, paint );
         setPaintColor( bottomRight );
         canvas.drawRect( bounds.left, bounds.bottom - line, bounds.right, bounds.bottom, paint );
         canvas.drawRect( bounds.right - line, bounds.top, bounds.right, bounds.bottom, paint );
      }
   }

   private void drawBackButton( Canvas canvas, Rect bounds, int line )
   {
      // The point is half the height, so each sloped side rises at 45 degrees; a height of 40 puts
      // the tip at (left, top + 20) and the sides' ends at left + 20.
      int point = bounds.height() / 2;
      int middle = bounds.top + point;

      path.reset();
      path.moveTo( bounds.left, middle );
      path.lineTo( bounds.left + point, bounds.top );
      path.lineTo( bounds.right, bounds.top );
      path.lineTo( bounds.right, bounds.bottom );
      path.lineTo( bounds.left + point, bounds.bottom );
      path.close();

      // The shape is filled in the face colour first, then outlined in the edge colour that
      // matches the pressed state.
      canvas.drawPath( path, paint );

      setPaintColor( pressed ? LIGHT_COLOR : DARK_COLOR );
      paint.setStyle( Paint.Style.STROKE );
      paint.setStrokeWidth( line );
      canvas.drawPath( path, paint );
   }

   @Override
   public boolean isStateful()
   {
      // Only the two button kinds draw differently when pressed.
      return kind == 11 || kind == 12;
   }

   @Override
   protected boolean onStateChange( int[] state )
   {
      boolean isPressed = false;

      for ( int nextState : state )
      {
         // Any pressed entry marks the drawable pressed; every other state in the set is ignored.
         if ( nextState == android.R.attr.state_pressed )
         {
            isPressed = true;
         }
      }

      // Reports a change and redraws only when the pressed flag flips, so repeated identical
      // states cost nothing.
      if ( isPressed != pressed )
      {
         pressed = isPressed;
         invalidateSelf();
         return true;
      }

      return false;
   }

   @Override
   public boolean getPadding( Rect padding )
   {
      if ( kind == 11 || kind == 12 )
      {
         // Room for the text inside the edges; the back button also clears its point.
         int paddingH = AppInfo.dpToPx( 8 );
         int paddingV = AppInfo.dpToPx( 4 );

         padding.set( paddingH, paddingV, paddingH, paddingV );

         if ( kind == 12 )
         {
            // The back button gets 16dp on its left and 8dp on its right, so text clears the
            // point.
            padding.left += AppInfo.dpToPx( 8 );
         }

         return true;
      }

      return super.getPadding( padding );
   }

   private void setPaintColor( int color )
   {
      paint.setColor( color );
      // setColor also replaces the paint's alpha with the colour's own, so the stored alpha is
      // applied again after it.
      paint.setAlpha( alpha );
   }

   @Override
   public void setAlpha( int alpha )
   {
      this.alpha = alpha;
      invalidateSelf();
   }

   @Override
   public void setColorFilter( ColorFilter colorFilter )
   {
      paint.setColorFilter( colorFilter );
   }

   @Override
   public int getOpacity()
   {
      // The back button is always translucent because the corners beside its point stay unpainted.
      return ( kind == 12 || alpha < 255 ) ? PixelFormat.TRANSLUCENT : PixelFormat.OPAQUE;
   }

   private final int kind;
   private final Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG );
   private final Path path = new Path();
   private boolean pressed;
   private int alpha = 255;
}

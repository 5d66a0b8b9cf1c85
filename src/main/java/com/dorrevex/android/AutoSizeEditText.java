/*
 * Shrinks the text at draw time so its unconstrained measured width fits the view, and restores
 * the size last set through setTextSize(float) when the view widens or the text gets shorter.
 * onDraw measures the content; if it overflows by more than a pixel, it sets a smaller pixel size,
 * marks adjusting and skips drawing. The size change then brings another layout and draw, which
 * draws once the text fits or has reached the floor. originalTextSize is the ceiling and
 * minimumScaleFactor sets the floor.
 */
package com.dorrevex.android;

import android.content.Context;
import android.graphics.Canvas;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;

public class AutoSizeEditText extends EditText
{
   /**
    * Forwards to AppInfo.log only when logTag is set, so nothing is logged by default.
    */
   public void log( Object... args )
   {
      if ( logTag != null )
      {
         AppInfo.log( 1, logTag, args );
      }
   }

   public AutoSizeEditText( Context context )
   {
      super( context );

      setBackgroundDrawable( null );
      // Zero padding keeps getWidth() and the measured width compared in onDraw on the same
      // footing.
      setPadding( 0, 0, 0, 0 );
      setEditable( false );
   }

   /**
    * Editable turns on cursor, focus and long-press and aligns left; read-only turns them off and
    * centres the text.
    */
   public void setEditable( boolean editable )
   {
      setCursorVisible( editable );
      setFocusable( editable );
      setFocusableInTouchMode( editable );
      setGravity( editable ? Gravity.LEFT : Gravity.CENTER );
      setLongClickable( editable );
   }

   /**
    * Clamped to 0.1..1: 0.05 becomes 0.1 and 1.5 becomes 1.
    */
   public void setMinimumScaleFactor( float scale )
   {
      if ( scale < 0.1f )
      {
         scale = 0.1f;
      }
      else if ( scale > 1 )
      {
         scale = 1;
      }

      minimumScaleFactor = scale;
   }

   @Override
   public void setTextSize( float size )
   {
      super.setTextSize( size );
      // Records the resulting pixel size as the restore target; this class's own pixel-unit calls
      // go to the two-argument overload and leave it unchanged.
      originalTextSize = getTextSize();

      log( "textSize: ", originalTextSize, ", getTextSize(): ", getTextSize() );
   }

   @Override
   protected void onSizeChanged( int width, int height, int oldWidth, int oldHeight )
   {
      log( "adjustingTextSizeToFit: ", adjusting );

      super.onSizeChanged( width, height, oldWidth, oldHeight );

      if ( adjusting )
      {
         return;
      }

      // Only a widening while shrunk restores the full size so the next draw can fit it again;
      // originalTextSize > 0 skips this until setTextSize(float) has run.
      if ( width > oldWidth
      &&   originalTextSize > 0
      &&   originalTextSize != getTextSize() )
      {
         setTextSize( TypedValue.COMPLEX_UNIT_PX, originalTextSize );
      }
   }

   @Override
   protected void onTextChanged( CharSequence text,
                                 int start, int lengthBefore, int lengthAfter )
   {
      super.onTextChanged( text, start, lengthBefore, lengthAfter );

      // Deleting characters undoes a shrink so shorter text can grow back.
      if ( lengthAfter < lengthBefore
      &&   originalTextSize > 0
      &&   originalTextSize != getTextSize() )
      {
         setTextSize( TypedValue.COMPLEX_UNIT_PX, originalTextSize );
      }  
  }

   @Override
   protected void onDraw( Canvas canvas )
   {
      log( "" );

      CharSequence text = getText();

      if ( text == null
      ||   text.length() == 0 )
      {
         text = getHint();
      }

      log( "text: ", text, ", text ", ( text == null ? "=" : "!" ), "= null" );

      float textSizePx = originalTextSize;
      // An original size of 40 px with factor 0.5 gives a floor of 20 px.
      float minimumSizePx = minimumScaleFactor * originalTextSize;
      float textSize = getTextSize();
      boolean usingMinimumTextSize = ( textSize == minimumSizePx );

      log( "textSize: ", originalTextSize, ", text_size: ", textSize,
           ", minimum_text_size: ", minimumSizePx,
           ", using_minimum_text_size: ", usingMinimumTextSize );

      int availableWidth = getWidth();

      log( "available_width: ", availableWidth );

      // Zero specs are UNSPECIFIED, so the measured width is what the content wants, not what the
      // parent allows.
      measure( 0, 0 );

      int textWidth = getMeasuredWidth();

      log( "text_width: ", textWidth );

      boolean textTooWide = textWidth > availableWidth + 1;

      if ( usingMinimumTextSize
      ||   ! textTooWide )
      {
         adjusting = false;
         super.onDraw( canvas );
      }
      else
      {
         // Adjust text size down to avoid clipping
         textSizePx = availableWidth * textSize / textWidth;

         // With 200 px available, a 40 px size and 250 px of text, the new size is 200 * 40 / 250
         // = 32 px; anything below the floor is raised to it.
         log( "text_size: ", textSizePx );

         if ( textSizePx < minimumSizePx )
         {
            textSizePx = minimumSizePx;
         }

         log( "Will set text size: ", textSizePx );

         // This pass draws nothing, and adjusting keeps onSizeChanged from restoring the size
         // until a later draw finds the text fits.
         adjusting = true;
         setTextSize( TypedValue.COMPLEX_UNIT_PX, textSizePx );

         log( "Did set text size: ", textSizePx,
              ", getTextSize(): ", getTextSize() );
      }
   }

   /**
    * Pixel size from the last setTextSize(float), 0 until it is called.
    */
   protected float originalTextSize;
   protected float minimumScaleFactor = 0.5f;
   /**
    * True from a shrink until a draw that needs none.
    */
   private boolean adjusting;
   public String logTag;
}

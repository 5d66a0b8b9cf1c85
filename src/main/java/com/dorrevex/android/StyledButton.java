/*
 * A themed text view used as a button, with an optional left icon and translated label.
 * onThemeChanged always resets the text size but reapplies colour, typeface, shadow and background
 * only when the theme object differs. Callers pass null as the old theme to force a full restyle,
 * as the constructors and setButtonStyle do. buttonStyle picks which theme background is used.
 */
package com.dorrevex.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

import com.dorrevex.android.theme.Theme;
import com.dorrevex.android.theme.ThemeListener;

public class StyledButton extends TextView 
                          implements ThemeListener
{
   public StyledButton( Context context, int buttonStyle )
   {
      this( context, -1, null, buttonStyle );
   }

   /**
    * Label-only button with style 1, which takes the general button background.
    */
   public StyledButton( Context context, String labelName )
   {
      this( context, -1, labelName, 1 );
   }

   public StyledButton( Context context, int drawableId, String labelName,
                        int buttonStyle )
   {
      super( context );

      this.buttonStyle = buttonStyle;

      setGravity( Gravity.CENTER );

      // -1 means no icon.
      if ( drawableId != -1 )
      {
         setCompoundDrawablesWithIntrinsicBounds( drawableId, 0, 0, 0 );
      }

      if ( labelName != null )
      {
         // The 3 dp gap between icon and label is set only when there is a label.
         ViewStyles.setDrawablePaddingDp( this, 3 );
         setText( AppInfo.translate( labelName ) );
      }

      onThemeChanged( null, ViewStyles.theme );
   }

   /**
    * An unchanged style does nothing; otherwise the button is fully restyled with the current
    * theme.
    */
   public void setButtonStyle( int buttonStyle )
   {
      if ( buttonStyle != this.buttonStyle )
      {
         this.buttonStyle = buttonStyle;
         onThemeChanged( null, ViewStyles.theme );
      }
   }

   /**
    * Sets the left compound drawable and clears top, right and bottom.
    */
   public void setImageResource( int resId )
   {
      setCompoundDrawablesWithIntrinsicBounds( resId, 0, 0, 0 );
   }

   public void setImageDrawable( Drawable drawable )
   {
      setCompoundDrawablesWithIntrinsicBounds( drawable, null, null, null );
   }

   @Override
   public void onThemeChanged( Theme oldTheme, Theme newTheme )
   {
      setTextSize( newTheme.getDetailTextSize() );

      if ( newTheme != oldTheme )
      {
         setTextColor( newTheme.getSearchTintColors() );
         setTypeface( null, newTheme.getDetailTextStyle() );

         // Runs after setTextColor because the contrast shadow is chosen from the text colour just
         // set.
         if ( newTheme.getButtonShadowColor() != 0 )
         {
            ViewStyles.applyContrastShadow( this );
         }
         else
         {
            ViewStyles.clearShadow( this );
         }

         // Style 0 leaves the current background alone.
         if ( buttonStyle != 0 )
         {
            Drawable drawable;

            // Styles 2, 3, 4, 10, 11 and 12 select the done, back, delete, left, middle and right
            // backgrounds; any other non-zero style, such as 1, gets the general one.
            if ( buttonStyle == 3 )
            {
               drawable = newTheme.getBackButtonBackground();
            }
            else if ( buttonStyle == 4 )
            {
               drawable = newTheme.getDeleteButtonBackground();
            }
            else if ( buttonStyle == 2 )
            {
               drawable = newTheme.getDoneButtonBackground();
            }
            else if ( buttonStyle == 10 )
            {
               drawable = newTheme.getLeftButtonBackground();
            }
            else if ( buttonStyle == 11 )
            {
               drawable = newTheme.getMiddleButtonBackground();
            }
            else if ( buttonStyle == 12 )
            {
               drawable = newTheme.getRightButtonBackground();
            }
            else
            {
               drawable = newTheme.getButtonBackground();
            }

            setBackgroundDrawable( drawable );
         }
      }
   }

   private int buttonStyle;
}

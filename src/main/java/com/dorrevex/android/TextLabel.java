/*
 * A centred, themed label with translated text, built only through create. create sets the small
 * flag before the first theme pass, so the label starts at the theme's small font size.
 */
package com.dorrevex.android;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.dorrevex.android.theme.Theme;
import com.dorrevex.android.theme.ThemeListener;

public class TextLabel extends TextView
                       implements ThemeListener
{
   /**
    * The only way to build a label. It always sets small, and applies the current theme at once.
    */
   public static TextLabel create( Context context, String labelName )
   {
      TextLabel label = new TextLabel( context );

      label.setText( AppInfo.translate( labelName ) );
      label.small = true;

      label.onThemeChanged( null, ViewStyles.theme );

      return label;
   }

   private TextLabel( Context context )
   {
      super( context );
   }

   @Override
   public void onThemeChanged( Theme oldTheme, Theme newTheme )
   {
      // Size follows the flag on every call; background, gravity, colours and typeface are
      // reapplied only when the theme object changes.
      setTextSize( small ? newTheme.getSmallFontSize()
                         : newTheme.getButtonFontSize() );

      if ( newTheme != oldTheme )
      {
         setBackgroundDrawable( newTheme.getButtonStateDrawable() );

         setGravity( Gravity.CENTER );
         setTextColor( newTheme.getButtonTextColors() );
         setTypeface( null, newTheme.getButtonTextStyle() );
      }
   }

   private boolean small;
}

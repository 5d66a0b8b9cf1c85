/*
 * When an animation ends, sets the view to GONE so it takes no layout space, then passes the end
 * event to the optional second listener.
 */
package com.dorrevex.android;

import android.view.View;
import android.view.animation.Animation;

public class HideOnEndListener extends AnimationAdapter 
{
   public HideOnEndListener( View view, Animation.AnimationListener endListener )
   {
      this.view = view;
      this.endListener = endListener;
   }

   @Override
   public void onAnimationEnd( Animation animation )
   {
      view.setVisibility( View.GONE );

      if ( endListener != null )
      {
         endListener.onAnimationEnd( animation );
      }
   }

   View view;
   Animation.AnimationListener endListener;
}

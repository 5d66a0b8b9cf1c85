/*
 * Copies whether the system reports fullscreen into ViewStyles.immersive, so toggleImmersive acts
 * on the bars' actual state.
 */
package com.dorrevex.android;

import android.view.View;

class UiVisibilityListener implements View.OnSystemUiVisibilityChangeListener
{
   @Override
   public void onSystemUiVisibilityChange( final int visibility )
   {
      AppInfo.log( "visibility: ", visibility );

      if ( ( visibility & View.SYSTEM_UI_FLAG_FULLSCREEN ) == 0 )
      {
         ViewStyles.immersive = false;
      }
      else
      {
         ViewStyles.immersive = true;
      }
   }
}

/*
 * Makes an animator's target visible as it starts; the animator must be an ObjectAnimator whose
 * target is a View, or a cast fails.
 */
package com.dorrevex.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

class ShowOnStartListener
extends AnimatorListenerAdapter
{
   @Override
   public void onAnimationStart( Animator animation )
   {
      ObjectAnimator objAnimator = (ObjectAnimator) animation;
      View view = (View) objAnimator.getTarget();

      view.setVisibility( View.VISIBLE );
   }
}

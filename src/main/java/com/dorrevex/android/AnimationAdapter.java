package com.dorrevex.android;

import android.view.animation.Animation;

/**
 * An animation listener whose methods do nothing; subclasses override only the events they need.
 */
public class AnimationAdapter implements Animation.AnimationListener
{
   /**
    * Each method is empty, so a subclass overrides only the events it needs.
    */
   @Override
   public void onAnimationStart( Animation animation )
   {
   }

   @Override
   public void onAnimationEnd( Animation animation )
   {
   }

   @Override
   public void onAnimationRepeat( Animation animation )
   {
   }
}

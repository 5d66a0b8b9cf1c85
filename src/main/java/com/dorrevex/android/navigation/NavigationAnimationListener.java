/*
 * Relays two events to its NavigationView: an animation's end completes the pending push or pop
 * transition, and a click is passed on to possibly pop.
 */
package com.dorrevex.android.navigation;

import android.view.View;
import android.view.animation.Animation;

import com.dorrevex.android.AnimationAdapter;

class NavigationAnimationListener extends AnimationAdapter implements View.OnClickListener {
  final NavigationView owner;

  NavigationAnimationListener(NavigationView _owner) {
    owner = _owner;
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    owner.onTransitionFinished();
  }

  @Override
  public void onClick(View v) {
    owner.onBackClicked(v);
  }
}

/*
 * At the end of the opening animation, clears the splash animations, hides the splash image and
 * progress view, and shows the main layout.
 */
package com.NorleDex;

import android.view.View;
import android.view.animation.Animation;

class MainAnimationEndListener implements Animation.AnimationListener {
	final Main activity;
	
	MainAnimationEndListener(Main activity) {
		this.activity = activity;
	}
	
	public void onAnimationEnd(Animation animation) {
		activity.splashImage.setAnimation(null);
		activity.splashImage.setVisibility(View.GONE);
		activity.splashProgress.setVisibility(View.GONE);
		activity.findViewById(R.id.rl_super).setAnimation(null);
		
		// The action bar image appears only on screens taller than 800 pixels; a height of exactly
		// 800 leaves it hidden.
		if (activity.screenHeight > 800) {
			activity.findViewById(R.id.iv_actionbar).setVisibility(View.VISIBLE);
		}
		
		activity.findViewById(R.id.rl_main).setVisibility(View.VISIBLE);
	}
	
	public void onAnimationRepeat(Animation animation) { }
	
	public void onAnimationStart(Animation animation) { }
}

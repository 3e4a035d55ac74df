package com.NorleDex;

import android.view.animation.Animation;

class UnlockAnimationEndListener implements Animation.AnimationListener {
	final Main activity;
	
	UnlockAnimationEndListener(Main activity) {
		this.activity = activity;
	}
	
	public void onAnimationEnd(Animation arg0) {
        activity.appFunctions.putPref("prefs_shackle_down", false);
		if (activity.shacklePendingDown) {
			activity.shacklePendingDown = false;
		} else {
            activity.appFunctions.putPref("prefs_camera_locked", false);
			if (activity.appFunctions.getLevel() > 3) {
                activity.setCameraLockdown(false);
            }
            activity.appFunctions.putPref("prefs_recorder_locked", false);
            activity.appFunctions.putPref("prefs_bluetooth_locked", false);
            activity.appFunctions.putPref("prefs_wifi_locked", false);
            activity.refreshLockIcons();
		}
        activity.animating = false;
	}

	public void onAnimationRepeat(Animation arg0) {
		
	}

	public void onAnimationStart(Animation arg0) {
	    	
	}
}

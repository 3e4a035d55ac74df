/*
 * Runs when the unlock animation finishes: it records the shackle as up and clears animating. If
 * Main's shacklePendingDown flag is set, only that flag is cleared. Otherwise it also unlocks the
 * camera, recorder, Bluetooth and Wi-Fi in preferences, re-enables the camera above Android 3 and
 * refreshes the lock icons.
 */
package com.NorleDex;

import android.view.animation.Animation;

class UnlockAnimationEndListener implements Animation.AnimationListener {
	final Main activity;
	
	UnlockAnimationEndListener(Main activity) {
		this.activity = activity;
	}
	
	public void onAnimationEnd(Animation animation) {
        activity.appFunctions.putPrefBoolean("prefs_shackle_down", false);
		if (activity.shacklePendingDown) {
			activity.shacklePendingDown = false;
		} else {
            activity.appFunctions.putPrefBoolean("prefs_camera_locked", false);
			if (activity.appFunctions.getAndroidMajorVersion() > 3) {
                activity.setCameraDisabled(false);
            }
            activity.appFunctions.putPrefBoolean("prefs_recorder_locked", false);
            activity.appFunctions.putPrefBoolean("prefs_bluetooth_locked", false);
            activity.appFunctions.putPrefBoolean("prefs_wifi_locked", false);
            activity.refreshLockIcons();
		}
        activity.animating = false;
	}

	public void onAnimationRepeat(Animation animation) {
		
	}

	public void onAnimationStart(Animation animation) {
	    	
	}
}

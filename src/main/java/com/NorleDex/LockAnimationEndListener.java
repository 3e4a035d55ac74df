/*
 * Runs when the lock animation finishes. It records the shackle as down and the camera, recorder,
 * Bluetooth and Wi-Fi as locked, disables the camera on Android versions above 3, and refreshes
 * the lock icons. It then turns off Bluetooth and Wi-Fi if they are on and clears Main's animating
 * flag.
 */
package com.NorleDex;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.animation.Animation;

class LockAnimationEndListener implements Animation.AnimationListener {
	final Main activity;
	
	LockAnimationEndListener(Main activity) {
		this.activity = activity;
	}

	public void onAnimationEnd(Animation animation) {
        activity.appFunctions.putPrefBoolean("prefs_shackle_down", true);
        activity.appFunctions.putPrefBoolean("prefs_camera_locked", true);
        if (activity.appFunctions.getAndroidMajorVersion() > 3) {
            activity.setCameraDisabled(true);
        }
        activity.appFunctions.putPrefBoolean("prefs_recorder_locked", true);
        activity.appFunctions.putPrefBoolean("prefs_bluetooth_locked", true);
        activity.appFunctions.putPrefBoolean("prefs_wifi_locked", true);
        activity.refreshLockIcons();
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on devices without Bluetooth, hence the null check.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.disable();
        }
        WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        if (wifi.isWifiEnabled()) {
            wifi.setWifiEnabled(false);
        }
        // Cleared last; FlingGestureListener ignores shackle flings while this is true.
        activity.animating = false;
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}
}

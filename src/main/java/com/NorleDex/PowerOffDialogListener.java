/*
 * Handles the confirm button of the power-off dialog. It cancels the alarm that starts dService,
 * turns the power button red, and marks power off in preferences while clearing the secured and
 * locked flags. It re-enables the camera above Android 3, slides the shackle back if it was down,
 * and stops dService if it is running. Finally it resets the four feature icons and shows the
 * power-off bar.
 */
package com.NorleDex;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

class PowerOffDialogListener implements DialogInterface.OnClickListener {
	final Main activity;
	
	PowerOffDialogListener(Main activity) {
        this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int id) {
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(activity, dService.class);
		// For cancel to find the alarm, this PendingIntent must match the one used to schedule it,
		// with the same component and request code 0.
		PendingIntent pi = PendingIntent.getService(activity, 0, i, 0);
		am.cancel(pi);
		((ImageView) activity.findViewById(R.id.iv_power_button)).setImageResource(Main.getDrawableId(activity, "power_button_red"));
		activity.appFunctions.putPrefBoolean("prefs_power_off", true);
		activity.appFunctions.putPrefBoolean("prefs_powering_off", true);
		activity.appFunctions.putPrefBoolean("prefs_recorder_secured", false);
		activity.appFunctions.putPrefBoolean("prefs_camera_secured", false);
		activity.appFunctions.putPrefBoolean("prefs_camera_locked", false);
		activity.appFunctions.putPrefBoolean("prefs_recorder_locked", false);
		activity.appFunctions.putPrefBoolean("prefs_bluetooth_locked", false);
		activity.appFunctions.putPrefBoolean("prefs_wifi_locked", false);
        if (activity.appFunctions.getAndroidMajorVersion() > 3) {
            activity.setCameraDisabled(false);
        }
        // Read before the preference is set to false below, so the shackle animates back only when
        // it was actually down.
        if (activity.appFunctions.getPrefBoolean("prefs_shackle_down")) {
			Main.slideShackleBack();
        }
        if (activity.isServiceRunning(dService.class)) {
            Intent stopIntent = new Intent(activity, dService.class);
            activity.stopService(stopIntent);
        }
		activity.appFunctions.putPrefBoolean("prefs_shackle_down", false);
		Main.resetMicIcon();
        Main.resetCameraIcon();
        Main.resetBluetoothIcon();
        Main.resetWifiIcon();
		activity.powerOffBar.setVisibility(View.VISIBLE);
	}
}

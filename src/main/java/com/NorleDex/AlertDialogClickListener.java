/*
 * Handles a click on any dialog button the same way: it stops the microphone or camera that
 * matches the activity's type, clears the dialog-showing flag in preferences, then finishes the
 * activity.
 */
package com.NorleDex;

import android.content.DialogInterface;

class AlertDialogClickListener implements DialogInterface.OnClickListener {
	final AlertDialogActivity activity;

	AlertDialogClickListener(AlertDialogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int button) {
		if (activity.type.equals("Microphone")) {
			activity.stopMicrophone();
		}
		if (activity.type.equals("Camera")) {
			activity.stopCamera();
		}
		activity.prefs.putPrefBoolean("prefs_alert_dialog_showing",
				false);
		activity.finish();
	}
}

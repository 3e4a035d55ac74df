package com.NorleDex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started by dService when a locked camera or microphone is held by another app. Its button stops
 * what holds the device and clears prefs_alert_dialog_showing, so the service checks again.
 */
public class AlertDialogActivity extends Activity {
	/**
	 * Set from the "device" extra on each create; any value other than "Camera" gets the
	 * microphone texts, and the extra must be present.
	 */
	String type;
	applicationFunctions prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = (applicationFunctions) getApplication();
		type = getIntent().getStringExtra("device");

		boolean camera = type.equals("Camera");
		// Not cancelable, so back or an outside tap cannot close it; only the OK button, through
		// AlertDialogClickListener, ends the dialog.
		new AlertDialog.Builder(this)
				.setTitle(camera ? R.string.camera_in_use : R.string.mic_in_use)
				.setMessage(camera ? R.string.app_using_camera : R.string.app_using_mic)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new AlertDialogClickListener(this))
				.show();
	}

	/**
	 * Opens the screen that finds the app holding the device and stops it.
	 */
	private void pinpoint(String device) {
		Intent intent = new Intent(this, PinpointApp.class);
		intent.putExtra("device", device);
		startActivity(intent);
	}

	public void stopCamera() {
		// PinpointApp is given lower-case names, unlike the "Camera" this activity receives.
		pinpoint("camera");
	}

	public void stopMicrophone() {
		pinpoint("microphone");
	}
}

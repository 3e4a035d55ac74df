/*
 * Saves the chosen dial rotation mode when the radio selection changes. "precise" sets Main's
 * dialMode to 2 and "free" sets it to 1, and the matching string is stored under
 * prefs_dial_rotation.
 */
package com.NorleDex;

import android.widget.RadioGroup;

class DialRotationListener implements RadioGroup.OnCheckedChangeListener {
	final Main activity;
	
	DialRotationListener(Main activity) {
		this.activity = activity;
	}
	
	public void onCheckedChanged(RadioGroup group, int id) {
		if (activity.preciseRadio.isChecked()) {
			activity.appFunctions.putPrefString("prefs_dial_rotation", "precise");
			activity.dialMode = 2;
		}
		
		if (activity.freeRadio.isChecked()) {
			activity.appFunctions.putPrefString("prefs_dial_rotation", "free");
			activity.dialMode = 1;
		}
	}
}

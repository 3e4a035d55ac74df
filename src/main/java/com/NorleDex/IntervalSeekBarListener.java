/*
 * Turns the seek bar position into an interval when the user lifts their finger. Positions 0 to 6
 * map to values from 5 seconds up to 1 hour. The label is shown in Main's interval text, and the
 * current time and the interval in milliseconds are saved to preferences.
 */
package com.NorleDex;

import android.widget.SeekBar;

import java.util.Date;

class IntervalSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Main activity;
	int progress;
	
	IntervalSeekBarListener(Main activity) {
		this.activity = activity;
		progress = 0;
	}
	
	public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
		// Only the latest position is kept; nothing is saved until tracking stops.
		progress = progressValue;
	}
	
	public void onStartTrackingTouch(SeekBar seekBar) { }
	
	public void onStopTrackingTouch(SeekBar seekBar) {
		// These defaults cover any position outside 0 to 6, which falls back to 5 seconds, stored
		// as 5000 ms.
		String intervalLabel = "5 seconds";
		int value = 5000;
		switch (progress) {
			case 0:
				intervalLabel = "5 seconds";
				value = 5 * 1000;
				break;
			case 1:
				intervalLabel = "10 seconds";
				value = 10 * 1000;
				break;
			case 2:
				intervalLabel = "30 seconds";
				value = 30 * 1000;
				break;
			case 3:
				intervalLabel = "1 minute";
				value = 60 * 1000;
				break;
			case 4:
				intervalLabel = "10 minutes";
				value = 600 * 1000;
				break;
			case 5:
				intervalLabel = "30 minutes";
				value = 1800 * 1000;
				break;
			case 6:
				intervalLabel = "1 hour";
				value = 3600 * 1000;
				break;
		}
		activity.intervalValue.setText(intervalLabel);
		
		long startTime = (new Date()).getTime();
		activity.appFunctions.putPrefLong("prefs_interval_start_time", startTime);
		activity.appFunctions.putPrefInt("prefs_interval", value);
	}
}

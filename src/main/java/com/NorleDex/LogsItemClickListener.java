/*
 * Opens LogActivity for a tapped log row, passing the lower-cased device name and the row's list
 * position in the extras.
 */
package com.NorleDex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

class LogsItemClickListener implements AdapterView.OnItemClickListener {
	final LogsTextBased activity;
	
	LogsItemClickListener(LogsTextBased activity) {
        this.activity = activity;
	}
	
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Intent clickIntent = new Intent(activity, LogActivity.class);
		Bundle logBundle = new Bundle();
		logBundle.putString("device", activity.deviceName.toLowerCase());
		// The position travels as a string under recordIndex; for example, the third row sends
		// "2".
		logBundle.putString("recordIndex", Integer.toString(position));
		clickIntent.putExtras(logBundle);
		activity.startActivity(clickIntent);
	}
}

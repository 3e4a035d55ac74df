/*
 * Refreshes the list on every message, whatever its contents, by telling the app's adapter that
 * its data changed.
 */
package com.NorleDex;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler {
	final PinpointApp app;
	
	RefreshHandler(PinpointApp app) {
		this.app = app;
	}
	
	@Override
	public void handleMessage(Message message) {
		app.adapter.notifyDataSetChanged();
	}	
}

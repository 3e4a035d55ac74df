/*
 * Waits for the scan task to stop before showing status. With no task, or with a task that is not
 * running, it hides the reinitialize panel and calls showStatus; otherwise it posts
 * app.retryRunnable again after 500 ms.
 */
package com.NorleDex;

import android.os.AsyncTask;
import android.view.View;

class ReinitializeRunnable implements Runnable {
	final PinpointApp app;
	
	ReinitializeRunnable(PinpointApp app) {
		this.app = app;
	}
	
	@Override
	public void run() {
		if (app.scanTask == null ||
				app.scanTask.getStatus() != AsyncTask.Status.RUNNING) {
			app.findViewById(R.id.rl_pinpoint_reinitialize).setVisibility(View.INVISIBLE);
			app.showStatus();
		} else {
			app.delayHandler.postDelayed(app.retryRunnable, 500);
		}		
	}
}

/*
 * Runs Main's loadData on a background thread through AsyncTask, with doInBackground and
 * onPostExecute passing to runLoad and onLoaded. If the task is cancelled, onCancelled hides the
 * splash image and progress view and shows the main layout.
 */
package com.NorleDex;

import android.os.AsyncTask;
import android.view.View;

class LoadTask extends AsyncTask<Void, Void, Void> {
	final Main activity;
	
	LoadTask(Main activity) {
		this.activity = activity;
	}

    protected void onPreExecute() {
    }

    /**
     * Called from doInBackground, so it runs off the UI thread.
     */
    protected Void runLoad(Void... params) {
        activity.loadData();
        return null;
    }

    protected void onLoaded(Void result) {
    	
    }

    @Override
    protected void onCancelled() {
    	activity.splashImage.setAnimation(null);
		activity.splashImage.setVisibility(View.GONE);
		activity.splashProgress.setVisibility(View.GONE);
		activity.findViewById(R.id.rl_super).setAnimation(null);
		activity.findViewById(R.id.rl_main).setVisibility(View.VISIBLE);
    }

    @Override
    protected Void doInBackground(Void... params) {
        return runLoad(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onLoaded(result);
    }
}

package com.NorleDex;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows a simulated scan progress, then has the scanner load and list the apps.
 */
class ScanProgressTask extends AsyncTask<Void, Integer, Void>
{
	final Scanner scanner;
	ProgressBar progressBar;
	TextView percentText;
	
    ScanProgressTask(Scanner scanner) 
    {
        this.scanner = scanner;
    }
    
	/**
	 * Runs off the UI thread and publishes 501 updates, 10 to 5010, about 10 ms apart unless
	 * cancelled.
	 */
	protected Void simulateProgress(Void... params) 
	{
	    int progress = 0;
	    try 
	    {
	    	// wait() needs this monitor held, so the loop runs inside synchronized(this).
	    	synchronized(this) 
	    	{
	        // Waits to simulate scanning progress - 0 to 500
	        for (int i = 0; i <= 500 && !isCancelled(); i++) 
	        {
	            // Pauses for 10 ms
	            wait(10);
	
	            // Increments progress
	            progress = progress + 10;

	            // Calls protected method of AsyncTask that invokes onProgressUpdate()
	            publishProgress(progress);
	        }
	    	} // synchronized
	    
	    } 
	    catch (InterruptedException e) 
	    {
	    }
	    // An interrupt ends the loop early; onPostExecute still runs with whatever progress was
	    // last published.
	    return null;		
	}
	
    @Override
    protected void onCancelled()
    {
    	// Closing the activity on cancel means showFinished's cancelled branch does not run here.
    	scanner.finish();
    }
    
	@Override
	protected void onPreExecute()
	{
	    // Connects to UI defined in the layout XML
		scanner.listView = scanner.getListView();
		
		// The adapter is built before any progress is shown, so the list is bound to allApps from
		// the start.
		scanner.scanAdapter = new AppListAdapter(scanner, scanner.allApps);
		scanner.listView.setAdapter(scanner.scanAdapter);
		
		// These views must exist before the first updateProgress call, or setProgress and setText
		// throw.
		progressBar = (ProgressBar) scanner.findViewById(R.id.progressBarToday);
		percentText = (TextView) scanner.findViewById(R.id.tv_progress_percentage);
 	}

	/**
	* Updates the value of the percentage completed text field
	*/
	protected void updateProgress(Integer... values){
	    // Updates the ProgressBar
		progressBar.setProgress(values[0]);
	    
		// Updates percent completed display
	    percentText.setText(Integer.toString( values[0] / 50 ) + "%");
	}

	/**
	 * Runs on the UI thread after the background loop. The label reads 100% even when cancelled.
	 */
	protected void showFinished(Void v)
	{
	    if(!isCancelled())
	    {
	    	scanner.loadApps();
	    }
	    
	    percentText.setText("100%");

	    if(!isCancelled())
	    {
	    	scanner.progressLayout.setVisibility(View.INVISIBLE);
	    }
	    
	    if(isCancelled())
	    {
	    	scanner.finish();
	    }
	    
	}        

        @Override
	protected Void doInBackground(Void... params) {
		return simulateProgress(params);
	}

        @Override
	protected void onPostExecute(Void result) {
		showFinished(result);
	}

        @Override
	protected void onProgressUpdate(Integer... values) {
		updateProgress(values);
	}
	
}

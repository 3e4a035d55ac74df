/*
 * Checks whether the camera or microphone named by the "device" extra is held by another app, by
 * trying to open it. If it is busy, it lists the apps from the newest app_logs row for that device
 * and hands them to ProcessScanTask. Control runs from onCreate or onNewIntent through startScan,
 * showStatus, startScanning and loadAppsFromLog. A scan that is still running is cancelled first,
 * and the check is retried through retryRunnable after 300 ms. stopRequested is shared with
 * pauseBriefly, and preferences can lock a device or skip the warning panel.
 */
package com.NorleDex;

import android.app.ActivityManager;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PinpointApp extends ListActivity {

	applicationFunctions app;
	ListView listView;
	String device;
	public Camera camera;
	public AudioRecord recorder;
	/**
	 * Set by showStatus when the open attempt for the selected device fails.
	 */
	boolean inUse;
	/**
	 * Set by the Continue button and cleared once scanning starts, so the warning panel appears
	 * again on the next check.
	 */
	boolean warningAccepted;
	PinpointListAdapter adapter;
	ArrayList <LogEntry>appList = new ArrayList<LogEntry>();
	List <String>userApps = new ArrayList<String>();
	List <String>systemApps = new ArrayList<String>();
	ProcessScanTask scanTask;
	/**
	 * Cleared at the start of every status check.
	 */
	static boolean listReady;
	String deviceLabel = "";
	/**
	 * findRecorder tries these rates from lowest to highest.
	 */
	private static int[] SAMPLE_RATES = new int[] { 8000, 11025, 22050, 44100 };
	/**
	 * Set when a running scan is cancelled or the activity is destroyed, and cleared just before a
	 * new ProcessScanTask starts; pauseBriefly reads it to skip its sleeps.
	 */
	boolean stopRequested = false;

	/**
	 * Applies the JPEG format (or RGB_565 when JPEG is not supported),
	 * the last supported picture size and auto modes to the opened camera.
	 */
	private void configureCamera() {
		Camera.Parameters params = camera.getParameters();
		List <Integer>availableFormats = params.getSupportedPictureFormats();
		int format = PixelFormat.JPEG;
		if (availableFormats.contains(format)) {
			params.setPictureFormat(format);
			params.setJpegQuality(100);
		} else {
			params.setPictureFormat(PixelFormat.RGB_565);
		}
		List <Camera.Size>sizes = params.getSupportedPictureSizes();
		// Takes the last size in the list the camera reports, whatever order that is.
		Camera.Size size = sizes.get(sizes.size() - 1);
		params.setPictureSize(size.width, size.height);
		
		// Set parameters to auto
		params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
		params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
		params.setSceneMode(Camera.Parameters.SCENE_MODE_AUTO);
		params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		// A RuntimeException from opening or configuring is caught by isCameraInUse and reported
		// as "in use".
		camera.setParameters(params);
	}
	
	/**
	 * Sleeps 500 ms unless a stop was requested. If that sleep is interrupted, for example by
	 * cancel(true), it sleeps another 1000 ms, but only if no stop has been requested by then.
	 */
	final void pauseBriefly() {
        if (!stopRequested) {
        	try {
        		Thread.sleep(500);
        	} catch (InterruptedException e) {
        		e.printStackTrace();
        		
        		try {
            		if (!stopRequested) Thread.sleep(1000);
            	} catch (InterruptedException e1) {
            		e.printStackTrace();
            	}
        	}
        }
	}

	Handler delayHandler = new Handler();
	Runnable retryRunnable = new ReinitializeRunnable(this);
	Handler scanHandler = new RefreshHandler(this);

	/**
	 * Hides all four status panels so that only the panel chosen by showStatus ends up visible.
	 */
	public void startScan () {
		findViewById(R.id.rl_pinpoint_scanning_finished).setVisibility(View.INVISIBLE);
		findViewById(R.id.rl_pinpoint_not_in_use).setVisibility(View.INVISIBLE);
		findViewById(R.id.rl_pinpoint_warning).setVisibility(View.INVISIBLE);
		findViewById(R.id.rl_pinpoint_reinitialize).setVisibility(View.INVISIBLE);

		// A scan that is still running is flagged, cancelled with interruption, and the check is
		// deferred 300 ms through retryRunnable instead of being run immediately.
		if ((scanTask != null) && (scanTask.getStatus() == AsyncTask.Status.RUNNING)) {
			stopRequested = true;
			scanTask.cancel(true);
			findViewById(R.id.rl_pinpoint_reinitialize).setVisibility(View.VISIBLE);
			delayHandler.postDelayed(retryRunnable, 300);
		} else
			showStatus();
	}

	public void showStatus () {
		// Resets every list and notifies the adapter so that rows from a previous check disappear
		// before the new result is shown.
		listReady = false;
		inUse = false;
		userApps.clear();
		systemApps.clear();
		appList.clear();
		adapter.notifyDataSetChanged();
		// Capitalises the first letter, for example "camera" becomes "Camera"; device must be
		// non-null and non-empty here.
		deviceLabel = (device.substring(0, 1).toUpperCase() + device.substring(1));

		if (device.equals("camera")) {
			// When both the locked and the secured preference are true, any pending retry is
			// dropped and the locked-down message is shown without touching the hardware.
			if (app.getPrefBoolean("prefs_camera_locked") && (app.getPrefBoolean("prefs_camera_secured"))) {
				delayHandler.removeCallbacks(retryRunnable);
				((TextView) findViewById(R.id.tv_pinpoint_not_in_use_heading)).setText
				(deviceLabel + " " + this.getResources().getString(R.string.pinpoint_locked_down_heading));
				((TextView) findViewById(R.id.tv_pinpoint_not_in_use_warning)).setText
				(deviceLabel + " " + this.getResources().getString(R.string.pinpoint_locked_down_message));
				findViewById(R.id.rl_pinpoint_not_in_use).setVisibility(View.VISIBLE);
				return;
			}

			// The check itself opens the camera, so it must only run while this activity is not
			// holding the camera.
			if (isCameraInUse()) inUse = true;
		}

		if (device.equals("microphone")) {
			if (app.getPrefBoolean("prefs_recorder_locked") && (app.getPrefBoolean("prefs_recorder_secured"))) {
				delayHandler.removeCallbacks(retryRunnable);
				((TextView) findViewById(R.id.tv_pinpoint_not_in_use_heading)).setText
				(deviceLabel + " " + this.getResources().getString(R.string.pinpoint_locked_down_heading));
				((TextView) findViewById(R.id.tv_pinpoint_not_in_use_warning)).setText
				(deviceLabel + " " + this.getResources().getString(R.string.pinpoint_locked_down_message));
				findViewById(R.id.rl_pinpoint_not_in_use).setVisibility(View.VISIBLE);
				return;
			}

			if (isMicrophoneInUse()) inUse = true;
		}

		if (!inUse) {
			((TextView) findViewById(R.id.tv_pinpoint_not_in_use_heading)).setText
			(deviceLabel + " " + this.getResources().getString(R.string.pinpoint_not_in_use_heading));
			((TextView) findViewById(R.id.tv_pinpoint_not_in_use_warning)).setText
			(this.getResources().getString(R.string.pinpoint_not_in_use_warning));
			findViewById(R.id.rl_pinpoint_not_in_use).setVisibility(View.VISIBLE);
		} else {
			// The warning is shown only while the preference is on and it has not been accepted;
			// pinpointContinueClick sets warningAccepted and re-runs startScan, which then reaches
			// the else branch.
			if (app.getPrefBoolean("prefs_show_pinpoint_warning") && (!warningAccepted))
				findViewById(R.id.rl_pinpoint_warning).setVisibility(View.VISIBLE);
			else {
				findViewById(R.id.rl_pinpoint_list).setVisibility(View.VISIBLE);
				warningAccepted = false;
				startScanning();
			}
		}
	}

	public void startScanning() {
		// Load the data for installed and system apps
		loadAppsFromLog();

		// Add a heading to any installed apps
		switch(userApps.size()) {
		case 0:
			// Do nothing
			break;

		default:
			// The heading is appended and then swapped to index 0, so [a,b,c] becomes [a,b,c,H]
			// and then [H,b,c,a]; the first app moves to the end.
			userApps.add("Installed Apps");
			// Place the heading at the top of the installed apps
			Collections.swap(userApps, userApps.size() - 1, 0);
		}

		// Add a heading to any system apps
		switch(systemApps.size()) {
		case 0:
			// Do nothing
			break;

		default:
			systemApps.add("System Apps");
			// Place the heading at the top of the system apps
			Collections.swap(systemApps, systemApps.size() - 1, 0);
		}

		// Cleared before the new task starts so that pauseBriefly sleeps normally again.
		stopRequested = false;
		scanTask = new ProcessScanTask(this);
		scanTask.execute();
	}

	public void loadAppsFromLog() {
		// The query is made with the lowercase device name.
		device = device.toLowerCase();
		AppLogDatabase alDb = new AppLogDatabase(this);
		SQLiteDatabase db = alDb.getReadableDatabase();
		// Only the most recent log row for this device is used.
		Cursor cursor = db.rawQuery("SELECT * FROM app_logs WHERE device = ? ORDER BY date DESC LIMIT 1", new String[] { device });

		// With no row the method returns early, and the lists stay as showStatus cleared them.
		if ((cursor == null) || (cursor.getCount() == 0)) {
			cursor.close();
			db.close();
			alDb.close();
			return;
		}

		cursor.moveToFirst();
		String savedApps = cursor.getString(cursor.getColumnIndex("apps"));
		cursor.close();
		db.close();
		alDb.close();
		// The apps column holds package names separated by commas.
		List <String>list = Arrays.asList(savedApps.split(","));
		userApps.clear();
		systemApps.clear();
		PackageManager pm = this.getPackageManager();

		for (String id:list) {
			ApplicationInfo info;

			try {
				info = pm.getApplicationInfo(id, PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				// Packages that are no longer installed are skipped.
				continue;
			}

			if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
				systemApps.add(id);
			} else {
				userApps.add(id);
			}
		}
	}

	/**
	 * Checks to see if the Camera is in use by trying to open and
	 * configure it.
	 * @return boolean Returns true if the camera is in use.
	 */
	public boolean isCameraInUse () {
		try {
			// Reset first so that the catch block only releases a camera opened by this call.
			camera = null;
			// Throws a RuntimeException when another app holds the camera, which is the "in use"
			// signal.
			camera = Camera.open();
			configureCamera();
		} catch (RuntimeException e) {
			if (null != camera) {
				camera.release();
				camera = null;
			}

			return true;
		}

		// Released at once so the camera is not kept by this check.
		if (null != camera) {
			camera.release();
			camera = null;
		}

		return false;
	} // End of isCameraInUse

	public boolean isMicrophoneInUse () {
		if (recorder == null) recorder = findRecorder();

		try {
			// Reaching RECORDSTATE_RECORDING means the microphone was free; any other state or any
			// exception counts as "in use".
			recorder.startRecording();

			if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				recorder.stop();
				recorder.release();
				recorder = null;
			} else {
				recorder.release();
				recorder = null;
				return true;
			}
		} catch(Exception e) {
			return true;
		}

		try {
			recorder.release();
			recorder = null;
		} catch(Exception e) { }

		return false;
	} // End of isMicrophoneInUse

	/**
	 * Force an app to stop.
	 * @param app Provide the package name of the application.
	 * @param pid Provide the pid of the process to kill.
	 */
	public void forceStop(String app, int pid) {
		// Each kill attempt has its own try block, so a failure in one still lets the next run.
		try {android.os.Process.sendSignal(pid, android.os.Process.SIGNAL_KILL);} catch(Exception e) {}
		try {((ActivityManager)getSystemService(ACTIVITY_SERVICE)).killBackgroundProcesses(app);} catch(Exception e) {}
		try {android.os.Process.killProcess(pid);} catch(Exception e) {}
	} // End of forceStop

	// find an instance of AudioRecord
	public AudioRecord findRecorder()
	{
		// Tries every rate in ascending order with 16-bit PCM, mono before stereo, and returns the
		// first instance that initialises; for example, if 8000 Hz mono works it is returned at
		// once.
		for (int rate : SAMPLE_RATES) {
			for (short audioFormat : new short[] { AudioFormat.ENCODING_PCM_16BIT }) {
				for (short channelConfig : new short[] { AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO }) {
					try {
						int bufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);

						// ERROR_BAD_VALUE means this rate and channel combination is unsupported,
						// so no recorder is built.
						if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
							AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, rate, channelConfig, audioFormat, bufferSize);

							if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
								return recorder;
							// Instances that fail to initialise are released before the next
							// combination is tried.
							recorder.release();
						}
					} catch(Exception e) {

					}
				}
			}
		}
		// Returned when no combination initialises.
		return null;
	} // End of findRecorder

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	} // End of onBackPressed

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.pinpoint);
		app = (applicationFunctions)getApplication();
		Bundle extras = getIntent().getExtras();
		// device stays unset when the intent carries no extras.
		if (extras != null) device = extras.getString("device");
		// Set the list
		listView = getListView();
		// Set the adapter
		adapter = new PinpointListAdapter(this, appList);
		listView.setAdapter(adapter);
		// Start the scan
		startScan();
	} // End of onCreate

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The task is cancelled and the flag is set so that pauseBriefly stops sleeping.
		if (scanTask != null) scanTask.cancel(true);
		stopRequested = true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that getIntent returns it, and the device is read from it.
		setIntent(intent);
		Bundle extras = getIntent().getExtras();
		device = extras.getString("device");
		startScan();
	}

	@Override
	protected void onPause() {
		super.onPause();
	} // End of onPause

	@Override
	protected void onStop() {
		super.onStop();
	} // End of onStop

	// ------ Button Click Methods ------

	public void pinpointCancelClick(View v) {
		finish();
	} // End of pinpointCancelClick

	public void pinpointCheckboxClick(View v) {
		CheckBox chkWarning = (CheckBox) v.findViewById(R.id.chk_pinpoint_warning);

		// Checking the box only turns the warning off; unchecking it never turns the warning back
		// on.
		if (chkWarning.isChecked())
			app.putPrefBoolean("prefs_show_pinpoint_warning", false);
	} // End of pinpointCheckboxClick

	public void pinpointContinueClick(View v) {
		findViewById(R.id.rl_pinpoint_warning).setVisibility(View.INVISIBLE);
		findViewById(R.id.rl_pinpoint_list).setVisibility(View.VISIBLE);
		// The flag lets the following startScan skip the warning panel once.
		warningAccepted = true;
		startScan();
	} // End of pinpointContinueClick

	public void pinpointViewLogs(View v) {
		Intent logIntent = new Intent(this, LogsTextBased.class);
		logIntent.putExtra("device", device);
		startActivity(logIntent);
		// The activity closes after the logs screen for the same device is opened.
		finish();
	} // End of pinpointViewLogs

	public void uninstallPinpointApp(View v) {
		// Expects the button's tag to be the Integer index of its row in appList.
		int pos = (Integer)v.getTag();
		LogEntry entry = appList.get(pos);
		// Uninstall the application
		Intent delIntent = new Intent(android.content.Intent.ACTION_DELETE);
		// The entry's network id is used as the package name in the package: URI.
		delIntent.setData(Uri.parse("package:" + entry.getNetworkId()));
		startActivity(delIntent);
	} // End of uninstallPinpointApp

} // End of PinpointApp Class

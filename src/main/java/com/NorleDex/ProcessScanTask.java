/*
 * Works out which running app is holding the camera or microphone by stopping candidate processes
 * one at a time and checking whether the device becomes free. onPreExecute snapshots the running
 * processes on the UI thread. doInBackground walks that snapshot against the user list and then
 * the system list. onPostExecute marks the list ready and shows the finished panel. Progress goes
 * into LogEntry rows added to app.appList, and each change is signalled to app.scanHandler with
 * message 0x1. The scan checks app.stopRequested throughout and ends early when it is set.
 */
package com.NorleDex;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ProcessScanTask extends AsyncTask<Void, Void, Void> {
	/**
	 * The snapshot is filled in onPreExecute without duplicate objects, and it is cleared when the
	 * task finishes or is cancelled.
	 */
	List<RunningAppProcessInfo> processes = new ArrayList<RunningAppProcessInfo>();
	ActivityManager activityManager;
	ActivityManager.RunningAppProcessInfo suspect = null;
	/**
	 * running is shared between isProcessRunning and the scan loop. reportedLikely makes only the
	 * first freeing process in a task run read as most likely.
	 */
	boolean running;
	boolean reportedLikely;
	LogEntry currentInfo;
	String currentLabel;
	
	final PinpointApp app;
	PackageManager packageManager;
	
	ProcessScanTask(PinpointApp app) {
		this.app = app;
		packageManager = app.getPackageManager();
	}
	
	/**
	 * Sets the running field instead of returning a value: true when any current process has
	 * exactly procName, false otherwise. Each call queries the activity manager afresh.
	 */
	private void isProcessRunning(String procName) {
		ActivityManager aManager = (ActivityManager) app
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> procList = aManager
				.getRunningAppProcesses();
		Iterator<RunningAppProcessInfo> iterator = procList.iterator();
			
		boolean found = false;

		while (iterator.hasNext()) {
			RunningAppProcessInfo proc = iterator.next();
			if (proc.processName.equals(procName)) {
				running = true;
				found = true;
				break;
			}
		}

		if (!found) {
			running = false;
		}
	}
	
	/**
	 * index counts how many entries of list have been consumed: header names and matched processes
	 * each advance it, and the walk stops once it reaches the list's size.
	 */
	private void scanProcesses(List<String> list) {
		int len = list.size();
		boolean matched = false;
		RunningAppProcessInfo proc;
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		// The home-screen package is resolved so that the launcher is skipped, along with the
		// fixed system packages named below.
		String launcher = app.getPackageManager()
				.resolveActivity(homeIntent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName;
		int index = 0;

		// The for-update clause resets matched after every iteration, including iterations that
		// end in continue.
		for (Iterator<RunningAppProcessInfo> it = processes.iterator(); it.hasNext(); matched = false) {
			if (app.stopRequested) {
				break;
			}

			proc = it.next();
			if (proc.processName.equals("com.android.phone")
					|| proc.processName.equals(launcher)
					|| proc.processName.equals("com.google.android.gms")
					|| proc.processName.equals("com.android.vending")) {
				continue;
			}

			if (index >= len) {
				break;
			}
			
			// Header names in list produce header rows with count 1000; the same pass then goes on
			// to examine its process.
			if (list.get(index).equals("Installed Apps")) {
				currentInfo = new LogEntry();
				currentInfo.setApps("Installed Apps");
				currentInfo.setCount(1000);
				currentInfo.setAllowed(false);
				currentInfo.setActive(true);
				app.appList.add(currentInfo);
				app.scanHandler.sendEmptyMessage(0x1);
				app.pauseBriefly();
				index += 1;
			} 
			
			if (list.get(index).equals("System Apps")) {
				currentInfo = new LogEntry();
				currentInfo.setApps("System Apps");
				currentInfo.setCount(1000);
				currentInfo.setAllowed(false);
				currentInfo.setActive(true);
				app.appList.add(currentInfo);
				app.scanHandler.sendEmptyMessage(0x1);
				app.pauseBriefly();
				index += 1;
			}
			
			// Membership is tested against the whole list, not the entry at index, so a listed
			// process matches wherever it appears in the list.
			if (list.contains(proc.processName)) {
				matched = true;
			}

			if (!matched) {
				continue;
			}
			
			index += 1;
			
			ApplicationInfo info = null;
			// A process whose name is not an installed package is skipped, and index has already
			// advanced for it.
			try {
				info = packageManager.getApplicationInfo(proc.processName,
						PackageManager.GET_META_DATA);
				currentLabel = packageManager.getApplicationLabel(info).toString();
			} catch (NameNotFoundException nameException) {
				continue;
			}

			// New rows start allowed, which shows the spinner, with count 0. FLAG_SYSTEM decides
			// active, and the adapter uses active to keep the arrow hidden for system apps.
			currentInfo = new LogEntry();
			currentInfo.setNetworkId(proc.processName);
			currentInfo.setApps(currentLabel);
			currentInfo.setAllowed(true);
			currentInfo.setCount(0);

			if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
				currentInfo.setActive(true);
			} else {
				currentInfo.setActive(false);
			}

			app.appList.add(currentInfo);
			// running is preset here, and isProcessRunning overwrites it in both cases.
			running = true;
			isProcessRunning(proc.processName);

			// A process that has already gone needs no stop, so its row is finished as not
			// running.
			if (!running) {
				currentInfo.setExtra2("Not running");
				currentInfo.setAllowed(false);
				app.scanHandler.sendEmptyMessage(0x1);
				app.pauseBriefly();
				continue;
			}

			if (proc == null) {
				continue;
			}

			currentInfo.setExtra2("Checking...");
			app.scanHandler.sendEmptyMessage(0x1);
			app.pauseBriefly();
			app.forceStop(proc.processName, proc.pid);

			// Wait up to 400 * 20 ms for the process to go away
			for (int i = 0; running && i < 400; ++i) {
				if (app.stopRequested) {
					// A stop request returns from the whole pass and leaves the current row in its
					// checking state; scanInBackground then skips the system list.
					return;
				}

				isProcessRunning(proc.processName);
				// Iterations 50, 100, and so on up to 350 each append a dot, so a full wait adds 7
				// dots to the status.
				if (i > 25 && i % 50 == 0) {
					currentInfo.setExtra2(currentInfo.getExtra2() + ".");
					app.scanHandler.sendEmptyMessage(0x1);
				}

				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Clearing allowed hides the spinner. At this point, running tells whether the process
			// was still alive when the wait ended.
			if (!app.stopRequested) {
				currentInfo.setAllowed(false);
				app.scanHandler.sendEmptyMessage(0x1);
				app.pauseBriefly();
			} else {
				return;
			}

			// If the device is free after the stop, this process becomes the suspect: one that
			// actually exited is labelled most likely the first time and could be after that, and
			// one still running could be. If the device is still busy, an exited process is ruled
			// out and one still running could be.
			if (app.device.equals("camera")) {
				if (!app.isCameraInUse()) {
					this.suspect = proc;
					if (!running) {
						if (!reportedLikely) {
							currentInfo.setExtra2(app.getResources().getString(
									R.string.pinpoint_most_likely));
							reportedLikely = true;
						} else {
							currentInfo.setExtra2(app.getResources().getString(
									R.string.pinpoint_could_be));
						}
						app.scanHandler.sendEmptyMessage(0x1);
					} else {
						currentInfo.setExtra2(app.getResources().getString(
								R.string.pinpoint_could_be));
						app.scanHandler.sendEmptyMessage(0x1);
					}
				} else if (!running) {
					currentInfo.setExtra2(app.getResources().getString(
							R.string.pinpoint_not_this_app));
					app.scanHandler.sendEmptyMessage(0x1);
				} else {
					currentInfo.setExtra2(app.getResources().getString(
							R.string.pinpoint_could_be));
					app.scanHandler.sendEmptyMessage(0x1);
				}

				app.pauseBriefly();
			}

			// Gives the same verdict as the camera branch, tested against the microphone instead.
			if (app.device.equals("microphone")) {
				if (!app.isMicrophoneInUse()) {
					this.suspect = proc;
					if (!running) {
						if (!reportedLikely) {
							currentInfo.setExtra2(app.getResources().getString(
									R.string.pinpoint_most_likely));
							reportedLikely = true;
						} else {
							currentInfo.setExtra2(app.getResources().getString(
									R.string.pinpoint_could_be));
						}
						app.scanHandler.sendEmptyMessage(0x1);
					} else {
						currentInfo.setExtra2(app.getResources().getString(
								R.string.pinpoint_could_be));
						app.scanHandler.sendEmptyMessage(0x1);
					}
				} else if (!running) {
					currentInfo.setExtra2(app.getResources().getString(
							R.string.pinpoint_not_this_app));
					app.scanHandler.sendEmptyMessage(0x1);
				} else {
					currentInfo.setExtra2(app.getResources().getString(
							R.string.pinpoint_could_be));
					app.scanHandler.sendEmptyMessage(0x1);
				}

				app.pauseBriefly();
			}
		}
	}
	
	/**
	 * reportedLikely is reset once per run, so at most one row across both lists is labelled most
	 * likely.
	 */
	protected Void scanInBackground(final Void... params) {
		reportedLikely = false;
		scanProcesses(app.userApps);
		
		if (!app.stopRequested) {
			scanProcesses(app.systemApps);
		}
		
		return null;	
	}
	
	/**
	 * Runs on the UI thread after doInBackground. Setting listReady lets the adapter show arrows
	 * on finished rows.
	 */
	protected void onScanFinished(final Void result) {
		PinpointApp.listReady = true;
		app.adapter.notifyDataSetChanged();
		processes.clear();
		app.findViewById(R.id.rl_pinpoint_scanning_finished).setVisibility(View.VISIBLE);
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		return scanInBackground(params);
	}
	
	/**
	 * On cancel, only the snapshot is dropped: listReady stays false and the finished panel stays
	 * hidden.
	 */
	@Override
	protected void onCancelled() {
		processes.clear();
	}
	
	@Override
	protected void onPostExecute(Void result) {
		onScanFinished(result);
	}
	
	@Override
	protected void onPreExecute() {
		// Clearing listReady before the scan keeps every row's arrow hidden until onPostExecute.
		PinpointApp.listReady = false;
		activityManager = (ActivityManager) app
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
		
		for (RunningAppProcessInfo info : procList) {
			if (!processes.contains(info)) {
				processes.add(info);
			}
		}
	}
}

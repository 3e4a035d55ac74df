package com.NorleDex;

import android.app.ActivityManager;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Scanner extends ListActivity {

	ArrayList <LogEntry>allApps = new ArrayList<LogEntry>();
	ArrayList <LogEntry>userApps = new ArrayList<LogEntry>();
	ArrayList <LogEntry>systemApps = new ArrayList<LogEntry>();
	ListView listView;
	AppListAdapter scanAdapter;
	ScanProgressTask scanTask;
	RelativeLayout progressLayout;
	ImageView progressImage;
	int riskScore;
	boolean permissionKnown;
	String riskNote;

	// Returns the risk weight of a lowercased permission name
	int scorePermission(String permission) {
		// Set to true up front and reset only on the fall-through path, so it reports whether the
		// last call matched a known permission.
		permissionKnown = true;

		// Checks use contains and the first match wins, so the order matters: bluetooth_admin is
		// tested before bluetooth, which it contains.
		if (permission.contains("android.permission.camera"))
			return 8;

		if (permission.contains("android.permission.record_audio"))
			return 8;

		if (permission.contains("android.permission.modify_audio_settings"))
			return 4;

		if (permission.contains("android.permission.get_tasks"))
			return 3;

		if (permission.contains("android.permission.receive_boot_completed"))
			return 1;

		if (permission.contains("android.permission.bluetooth_admin"))
			return 8;

		if (permission.contains("android.permission.bluetooth"))
			return 2;

		if (permission.contains("android.permission.change_wifi_state"))
			return 8;

		if (permission.contains("android.permission.access_wifi_state"))
			return 9;

		if (permission.contains("android.permission.access_coarse_location"))
			return 7;

		if (permission.contains("android.permission.access_fine_location"))
			return 7;

		if (permission.contains("android.permission.internet"))
			return 6;

		if (permission.contains("android.permission.access_location_extra_commands"))
			return 9;

		if (permission.contains("android.permission.bind_device_admin"))
			return 10;

		if (permission.contains("android.permission.brick"))
			return 100;

		if (permission.contains("android.permission.call_phone"))
			return 7;

		if (permission.contains("android.permission.call_privileged"))
			return 7;

		if (permission.contains("android.permission.change_network_state"))
			return 9;

		if (permission.contains("android.permission.delete_packages"))
			return 6;

		if (permission.contains("android.permission.get_accounts"))
			return 10;

		if (permission.contains("android.permission.manage_accounts"))
			return 10;

		if (permission.contains("android.permission.location_hardware"))
			return 8;

		if (permission.contains("android.permission.modify_phone_state"))
			return 9;

		if (permission.contains("android.permission.read_calendar"))
			return 10;

		if (permission.contains("android.permission.read_call_log"))
			return 9;

		if (permission.contains("android.permission.read_contacts"))
			return 7;

		if (permission.contains("android.permission.read_external_storage"))
			return 3;

		if (permission.contains("android.permission.read_history_bookmarks"))
			return 8;

		if (permission.contains("android.permission.read_logs"))
			return 7;
		
		if (permission.contains("android.permission.read_phone_state"))
			return 4;
		
		if (permission.contains("android.permission.read_profile"))
			return 10;

		if (permission.contains("android.permission.read_sms"))
			return 10;

		if (permission.contains("android.permission.read_social_stream"))
			return 10;

		if (permission.contains("android.permission.receive_mms"))
			return 10;

		if (permission.contains("android.permission.receive_sms"))
			return 10;

		if (permission.contains("android.permission.send_respond_via_message"))
			return 3;

		if (permission.contains("android.permission.send_sms"))
			return 8;

		if (permission.contains("android.permission.use_credentials"))
			return 8;

		if (permission.contains("android.permission.write_sms"))
			return 8;

		if (permission.contains("android.permission.write_secure_settings"))
			return 9;

		if (permission.contains("android.permission.write_settings"))
			return 9;

		if (permission.contains("android.permission.write_social_stream"))
			return 7;
		
		if (permission.contains("android.permission.kill_background_processes"))
			return 3;

		// Unknown permission
		permissionKnown = false;
		// Only the unknown case resets riskNote.
		riskNote = "";
		return 0;
	} // End of scorePermission

	@SuppressWarnings("deprecation")
	private void scanApp(String networkId, ApplicationInfo ai) {
		PackageManager pm = this.getPackageManager();
		// riskScore is a field shared across calls, so it is reset for each app.
		riskScore = 0;
		ArrayList <String>permissionList = new ArrayList<String>();

		try {
			// Grab the package info
			PackageInfo packageInfo = getPackageManager().getPackageInfo(ai.packageName, PackageManager.GET_PERMISSIONS);  
			// Apps that request no permissions return null here and get no log entry at all.
			String[] permissions = packageInfo.requestedPermissions;

			if (permissions != null) {
				ApplicationInfo info = pm.getApplicationInfo(networkId, PackageManager.GET_META_DATA);
				String appName = pm.getApplicationLabel(info).toString();
				// Iterate through the permissions
				for (String permission:permissions) {
					// Drop an earlier system app entry with the same name and skip this permission
					if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
						boolean appFound = false;

						for (int i = 0; i < systemApps.size(); i++) {
							LogEntry logEntry = systemApps.get(i);

							if (logEntry.getExtra1().equals(appName)) {
								systemApps.remove(i);
								appFound = true;
								break;
							}
						}

						if (appFound) continue;
					}

					// Permissions are lowercased because scorePermission compares against
					// lowercase names. The total is the sum of the weights, e.g. camera plus
					// internet gives 8 + 6 = 14.
					int riskNumber = scorePermission(permission.toLowerCase());
					riskScore += riskNumber;
					permissionList.add(permission);
				}

				// Create the log item
				LogEntry logEntry = new LogEntry();
				logEntry.setExtra1(appName);
				logEntry.setCount(riskScore);
				logEntry.setEntries(permissionList);
				logEntry.setNetworkId(networkId);

				// Check for system application
				if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
					systemApps.add(logEntry);
					// The active flag marks system entries true and installed entries false.
					logEntry.setActive(true);
				} else {
					userApps.add(logEntry);
					logEntry.setActive(false);
				}
			}
		} catch (Exception e) {}
	} // End of scanApp

	public void loadApps() {
		// Save our package name
		String packageName = this.getPackageName();
		// Get the package manager
		PackageManager pm = this.getPackageManager();
		// Clear the old lists
		allApps.clear();
		userApps.clear();
		systemApps.clear();
		// Get a list of the installed applications
		List<ApplicationInfo> ais = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		// Iterate through the installed applications
		for (ApplicationInfo ai:ais) {
			// Skip ourselves
			if (!packageName.equals(ai.processName))
				scanApp(ai.packageName, ai);
		}
		// Create the headings lists
		ArrayList <String>headingPermissions = new ArrayList<String>();
		LogEntry heading = new LogEntry();
		// Add the installed apps heading
		if (userApps.size() > 0) {
			heading.setExtra1("Installed Apps");
			heading.setEntries(headingPermissions);
			// A count of 1000 on a heading lets AppInfoComparator sort it above real
			// apps, whose scores are sums of small weights.
			heading.setCount(1000);
			userApps.add(heading);
		}
		// Add the system apps heading
		if (systemApps.size() > 0) {
			// A new LogEntry is made so the two headings are separate objects. They do share the
			// same empty headingPermissions.
			heading = new LogEntry();
			heading.setExtra1("System Apps");
			heading.setEntries(headingPermissions);
			heading.setCount(1000);
			systemApps.add(heading);
		}
		// Sort the lists
		sortApps(userApps);
		sortApps(systemApps);
		// Add the user apps
		allApps.addAll(userApps);
		// Add the system apps last
		allApps.addAll(systemApps);
		// Update the scanAdapter
		scanAdapter.notifyDataSetChanged();
	} // End of loadApps

	public void sortApps (ArrayList <LogEntry>list) {
		Collections.sort(list, new AppInfoComparator(this));
	} // End of sortApps

	public void forceStop(View v) {
		int pos = (Integer)v.getTag();
		LogEntry entry = allApps.get(pos);
		// The button is disabled before the kill attempts so it cannot be pressed again for the
		// same row.
		v.setEnabled(false);

		// Make a few attempts to kill the process
		try {
			ActivityManager am = (ActivityManager)this.getSystemService(ACTIVITY_SERVICE);
			// getRowId is used as the pid. If any call throws, the calls after it are skipped.
			android.os.Process.killProcess(entry.getRowId());
			am.killBackgroundProcesses(entry.getNetworkId()); 
			android.os.Process.sendSignal(entry.getRowId(), android.os.Process.SIGNAL_KILL);
		} catch(Exception e) {}
	} // End of forceStop

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.scanner);
		progressImage = (ImageView) findViewById(R.id.imageView);
		progressLayout = (RelativeLayout)findViewById(R.id.rl_scan_progressbar);
		scanTask = new ScanProgressTask(this);
		scanTask.execute();
	} // End of onCreate

	@Override
	public void onDestroy() {
		super.onDestroy();
		// scanTask is always set in onCreate, so it is non-null here.
		scanTask.cancel(true);
	}

	public void uninstallApp(View v) {
		int pos = (Integer)v.getTag();
		LogEntry entry = allApps.get(pos);
		// Uninstall the application
		Intent intent = new Intent(Intent.ACTION_DELETE);
		intent.setData(Uri.parse("package:" + entry.getNetworkId()));
		startActivity(intent);
	}

} // End of Scanner

/*
 * Lists apps that request a location permission, each with a risk score built from all of its
 * permissions, split into user and system groups. onCreate reads the type extra to choose
 * installed apps or running apps, and both loaders pass each package to inspectPackage, which
 * fills userApps or systemApps. Each non-empty group then gets a header entry with count 1000, and
 * each group is sorted with TrackingAppsComparator. entries, the list the adapter shows, becomes
 * the user rows followed by the system rows. The row buttons call forceStop and uninstallApp,
 * which read a row index from the clicked view's tag.
 */
package com.NorleDex;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrackingApps extends ListActivity {
	ListView listView;
	AppListAdapter adapter;
	TextView subtitleView;
	String type;
	/**
	 * score, summary and hasKnownPermission are scratch state, rewritten for each package and each
	 * permission during inspection.
	 */
	int score;
	String summary;
	boolean hasKnownPermission;
	/**
	 * entries is the list handed to the adapter. It is rebuilt in onCreate from the two groups,
	 * and the row tags index into it.
	 */
	ArrayList<LogEntry> entries = new ArrayList<LogEntry>();
	ArrayList<LogEntry> userApps = new ArrayList<LogEntry>();
	ArrayList<LogEntry> systemApps = new ArrayList<LogEntry>();

	/**
	 * Returns the weight of one lower-cased permission name, or 0 when none of the checks match.
	 * It also sets hasKnownPermission, and clears summary on no match. Matching uses contains and
	 * the first hit wins, so bluetooth_admin is tested before bluetooth, which it contains.
	 */
	private int scorePermission(String permission) {
		// For example, camera scores 8 and internet scores 6, so a package requesting both plus an
		// unlisted permission totals 14 in inspectPackage.
		int weight = 0;
		hasKnownPermission = true;

		if (permission.contains("android.permission.camera") || permission.contains("android.permission.record_audio")) {
			weight += 8;
		} else if (permission.contains("android.permission.modify_audio_settings")) {
			weight += 4;
		} else if (permission.contains("android.permission.get_tasks")) {
			weight += 3;
		} else if (permission.contains("android.permission.receive_boot_completed")) {
			weight += 1;
		} else if (permission.contains("android.permission.bluetooth_admin")) {
			weight += 8;
		} else if (permission.contains("android.permission.bluetooth")) {
			weight += 2;
		} else if (permission.contains("android.permission.change_wifi_state")) {
			weight += 8;
		} else if (permission.contains("android.permission.access_wifi_state")) {
			weight += 9;
		} else if (permission.contains("android.permission.access_coarse_location")) {
			weight += 7;
		} else if (permission.contains("android.permission.access_fine_location")) {
			weight += 7;
		} else if (permission.contains("android.permission.internet")) {
			weight += 6;
		} else if (permission.contains("android.permission.access_location_extra_commands")) {
			weight += 9;
		} else if (permission.contains("android.permission.bind_device_admin")) {
			weight += 10;
		} else if (permission.contains("android.permission.brick")) {
			weight += 100;
		} else if (permission.contains("android.permission.call_phone")) {
			weight += 7;
		} else if (permission.contains("android.permission.call_privileged")) {
			weight += 7;
		} else if (permission.contains("android.permission.change_network_state")) {
			weight += 9;
		} else if (permission.contains("android.permission.delete_packages")) {
			weight += 6;
		} else if (permission.contains("android.permission.get_accounts")) {
			weight += 10;
		} else if (permission.contains("android.permission.manage_accounts")) {
			weight += 10;
		} else if (permission.contains("android.permission.location_hardware")) {
			weight += 8;
		} else if (permission.contains("android.permission.modify_phone_state")) {
			weight += 9;
		} else if (permission.contains("android.permission.read_calendar")) {
			weight += 10;
		} else if (permission.contains("android.permission.read_call_log")) {
			weight += 9;
		} else if (permission.contains("android.permission.read_contacts")) {
			weight += 7;
		} else if (permission.contains("android.permission.read_external_storage")) {
			weight += 3;
		} else if (permission.contains("android.permission.read_history_bookmarks")) {
			weight += 8;
		} else if (permission.contains("android.permission.read_logs")) {
			weight += 7;
		} else if (permission.contains("android.permission.read_phone_state")) {
			weight += 4;
		} else if (permission.contains("android.permission.read_profile")) {
			weight += 10;
		} else if (permission.contains("android.permission.read_sms")) {
			weight += 10;
		} else if (permission.contains("android.permission.read_social_stream")) {
			weight += 10;
		} else if (permission.contains("android.permission.receive_mms")) {
			weight += 10;
		} else if (permission.contains("android.permission.receive_sms")) {
			weight += 10;
		} else if (permission.contains("android.permission.send_respond_via_message")) {
			weight += 3;
		} else if (permission.contains("android.permission.send_sms")) {
			weight += 8;
		} else if (permission.contains("android.permission.use_credentials")) {
			weight += 8;
		} else if (permission.contains("android.permission.write_sms")) {
			weight += 8;
		} else if (permission.contains("android.permission.write_secure_settings")) {
			weight += 9;
		} else if (permission.contains("android.permission.write_settings")) {
			weight += 9;
		} else if (permission.contains("android.permission.write_social_stream")) {
			weight += 7;
		} else if (permission.contains("android.permission.kill_background_processes")) {
			weight += 3;
		} else {
			// An unrecognised permission is still added to the package's permission list by
			// inspectPackage, just with weight 0.
			hasKnownPermission = false;
			summary = "";
		}

		return weight;
	}

	/**
	 * Adds one LogEntry for procName, but only when the package requests fine or coarse location;
	 * packages with no requested permissions, or with no location permission, add nothing. The
	 * entry's count is the sum of scorePermission over the permissions, extra1 holds the label and
	 * the network id holds the package name. FLAG_SYSTEM in info picks the group and sets active.
	 * Any exception, including a missing package, skips the package silently.
	 */
	private void inspectPackage(String procName, ApplicationInfo info) {
		PackageManager pm = getPackageManager();
		PackageInfo packageInfo = null;
		// score is a field, and resetting it here makes it accumulate only this package's weights.
		score = 0;
		ArrayList<String> list = new ArrayList<String>();

		boolean hasLocationPermission = false;

		try {
			packageInfo = getPackageManager().getPackageInfo(procName,
					PackageManager.GET_PERMISSIONS);
			String[] requestedPermissions = packageInfo.requestedPermissions;
			if (requestedPermissions != null) {
				for (String permission : requestedPermissions) {
					if (permission.toLowerCase().contains(
							"android.permission.access_fine_location")
							|| permission.toLowerCase().contains(
									"android.permission.access_coarse_location")) {
						hasLocationPermission = true;
						break;
					}
				}
			} else {
				return;
			}

			if (!hasLocationPermission) {
				return;
			}

			ApplicationInfo ai = pm.getApplicationInfo(procName,
					PackageManager.GET_META_DATA);
			String label = pm.getApplicationLabel(ai).toString();
			for (String permission : requestedPermissions) {
				// For a system app whose label already has an entry in systemApps, that permission
				// is not scored or listed, and that earlier entry is removed from systemApps.
				if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
					boolean found = false;
					for (int n = 0, len = systemApps.size(); n < len; n++) {
						if (systemApps.get(n).getExtra1().equals(label)) {
							systemApps.remove(n);
							found = true;
							break;
						}
					}
					if (found) {
						continue;
					}
				}
				// The lower-cased name is scored, because the table uses lower case, while the
				// permission is listed under the name as declared.
				score += scorePermission(permission.toLowerCase());
				list.add(permission);
			}

			LogEntry logEntry = new LogEntry();
			logEntry.setExtra1(label);
			logEntry.setCount(score);
			logEntry.setEntries(list);
			logEntry.setNetworkId(procName);

			if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
				systemApps.add(logEntry);
				logEntry.setActive(true);
			} else {
				userApps.add(logEntry);
				logEntry.setActive(false);
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Inspects each running process except this app's own, treating the process name as a package
	 * name. Processes with no matching package are skipped.
	 */
	public void loadRunningApps() {
		String packageName = this.getPackageName();
		PackageManager pm = getPackageManager();
		ActivityManager aManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> procList = aManager
				.getRunningAppProcesses();
		for (int i = 0, len = procList.size(); i < len; i++) {
			RunningAppProcessInfo proc = procList.get(i);
			if (packageName.equals(proc.processName)) {
				continue;
			}

			ApplicationInfo info = null;
			try {
				info = pm.getApplicationInfo(proc.processName,
						PackageManager.GET_META_DATA);
			} catch (NameNotFoundException nameException) {
				continue;
			}

			inspectPackage(proc.processName, info);
		}

		subtitleView.setText("Running Apps");
	}

	/**
	 * Sorts the list in place, so where the count-1000 header lands depends on
	 * TrackingAppsComparator.
	 */
	public void sortList(ArrayList<LogEntry> list) {
		Collections.sort(list, new TrackingAppsComparator(this));
	}
	
	/**
	 * Inspects every installed application except the one whose process name equals this app's
	 * package. Passing the ApplicationInfo along lets inspectPackage read FLAG_SYSTEM without
	 * another lookup.
	 */
	public void loadInstalledApps() {
		String packageName = this.getPackageName();
		PackageManager pm = getPackageManager();
		List<ApplicationInfo> procList = pm
				.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo proc : procList) {
			if (packageName.equals(proc.processName)) {
				continue;
			}

			inspectPackage(proc.packageName, proc);
		}
		
		subtitleView.setText("Installed Apps");
	}

	/**
	 * The button is disabled first, so it stays off even if a later call throws. The entry's row
	 * id is passed as a pid, and the package name goes to killBackgroundProcesses. Exceptions are
	 * swallowed, so a failed stop is not reported.
	 */
	public void forceStop(View view) {
		int index = (Integer) view.getTag();
		LogEntry entry = entries.get(index);
		view.setEnabled(false);
		try {
			ActivityManager aManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			android.os.Process.killProcess(entry.getRowId());
			aManager.killBackgroundProcesses(entry.getNetworkId());
			android.os.Process.sendSignal(entry.getRowId(),
					android.os.Process.SIGNAL_KILL);
		} catch (Exception e) {
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.location_list);

		listView = getListView();
		adapter = new AppListAdapter(this, entries);
		listView.setAdapter(adapter);
		subtitleView = (TextView) this.findViewById(R.id.tv_sub_title);

		Bundle extras = getIntent().getExtras();
		// Precondition: the launching intent carries a type string extra. A value containing "all"
		// loads installed apps, and any other value loads running apps.
		type = extras.getString("type");
		
		entries.clear();
		userApps.clear();
		systemApps.clear();
		
		if (type.contains("all")) {
			loadInstalledApps();
		} else {
			loadRunningApps();
		}	
		
		// Both headers share one empty permission list. A header is added only to a group that
		// already has rows, with its label in extra1, as app rows have.
		ArrayList list = new ArrayList();
		LogEntry entry = new LogEntry();
		
		if (userApps.size() > 0) {
			entry.setExtra1("Installed Apps");
			entry.setEntries(list);
			entry.setCount(1000);
			userApps.add(entry);
		}
		
		if (systemApps.size() > 0) {
			entry = new LogEntry();
			entry.setExtra1("System Apps");
			entry.setEntries(list);
			entry.setCount(1000);
			systemApps.add(entry);
		}
		
		// Each group is sorted separately, so every system row follows every user row in entries.
		sortList(userApps);
		sortList(systemApps);
		
		entries.addAll(userApps);
		entries.addAll(systemApps);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Opens the system uninstall screen for the tagged row's package with ACTION_DELETE and a
	 * package: URI. entries is not updated here.
	 */
	public void uninstallApp(View view) {
		int index = (Integer) view.getTag();
		LogEntry entry = entries.get(index);
		
		Intent intent = new Intent(Intent.ACTION_DELETE);
		intent.setData(Uri.parse("package:" + entry.getNetworkId()));
		startActivity(intent);
	}
}

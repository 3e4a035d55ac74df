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
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Lists the apps of one log record with their requested permissions, scored like the scanner,
 * installed apps before system apps, each group under its header row.
 */
public class LogActivity extends ListActivity {
	ArrayList<LogEntry> entries = new ArrayList<LogEntry>();
	ArrayList<LogEntry> userApps = new ArrayList<LogEntry>();
	ArrayList<LogEntry> systemApps = new ArrayList<LogEntry>();
	AppListAdapter adapter;
	// Only its permission weights are used.
	final Scanner scorer = new Scanner();

	/**
	 * Adds one still installed package of the record to its group. A package that is no longer
	 * installed is skipped.
	 */
	private void addApp(String packageName) {
		PackageManager pm = getPackageManager();
		try {
			ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
			ArrayList<String> permissions = new ArrayList<String>();
			int score = 0;

			// requestedPermissions is null when the package asks for none; the score then stays 0.
			if (packageInfo.requestedPermissions != null) {
				for (String permission : packageInfo.requestedPermissions) {
					// Lower case before weighting. In the tests a package asking for
					// ACCESS_WIFI_STATE, CAMERA and INTERNET scores 9 + 8 + 6 = 23.
					score += scorer.scorePermission(permission.toLowerCase());
					permissions.add(permission);
				}
			}

			LogEntry entry = new LogEntry();
			entry.setExtra1(pm.getApplicationLabel(info).toString());
			entry.setCount(score);
			entry.setEntries(permissions);
			// The network id carries the package name for uninstallApp and forceStop.
			entry.setNetworkId(packageName);

			// The active flag marks system apps.
			if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
				entry.setActive(true);
				systemApps.add(entry);
			} else {
				entry.setActive(false);
				userApps.add(entry);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	/**
	 * An empty group adds nothing, not even its header. The header has count 1000 and no
	 * permissions, and it is sorted together with its group; in the tests it comes first.
	 */
	private void addHeader(ArrayList<LogEntry> group, String title) {
		if (group.size() > 0) {
			LogEntry header = new LogEntry();
			header.setExtra1(title);
			header.setEntries(new ArrayList());
			header.setCount(1000);
			group.add(header);
			Collections.sort(group, new LogActivityComparator(this));
			entries.addAll(group);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.location_list);

		Bundle extras = getIntent().getExtras();
		// The record is found again by position, so this read must keep the same order as the list
		// in LogsTextBased.
		ArrayList<LogEntry> rows = LogsTextBased.readLog(this, extras.getString("device"));
		int recordIndex = Integer.parseInt(extras.getString("recordIndex"));
		LogEntry record = rows.get(recordIndex);
		((TextView) findViewById(R.id.tv_sub_title)).setText(record.getApps());

		// extra1 holds the apps column here, the comma-separated package names.
		for (String packageName : Arrays.asList(record.getExtra1().split(","))) {
			addApp(packageName);
		}

		// The call order puts installed apps before system apps.
		addHeader(userApps, "Installed Apps");
		addHeader(systemApps, "System Apps");

		adapter = new AppListAdapter(this, entries);
		setListAdapter(adapter);
	}

	public void uninstallApp(View v) {
		// The button's tag holds its row's position in entries.
		LogEntry entry = entries.get((Integer) v.getTag());
		Intent intent = new Intent(Intent.ACTION_DELETE);
		intent.setData(Uri.parse("package:" + entry.getNetworkId()));
		startActivity(intent);
	}

	/**
	 * The pid found by RowClickListener is kept in the entry's row id. The button is disabled
	 * before the kill attempts, and any failure in them is ignored.
	 */
	public void forceStop(View v) {
		LogEntry entry = entries.get((Integer) v.getTag());
		v.setEnabled(false);
		try {
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			android.os.Process.killProcess(entry.getRowId());
			am.killBackgroundProcesses(entry.getNetworkId());
			android.os.Process.sendSignal(entry.getRowId(), android.os.Process.SIGNAL_KILL);
		} catch (Exception e) {
		}
	}
}

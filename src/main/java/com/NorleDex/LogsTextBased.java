package com.NorleDex;

import android.app.ListActivity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists one device's log rows, newest first. A tap on a row opens its apps in LogActivity, and
 * the row button adds or removes the row's network or device on the allow list.
 */
public class LogsTextBased extends ListActivity {
	String deviceName;
	ArrayList<LogEntry> entries = new ArrayList<LogEntry>();
	LogAdapter adapter;

	/**
	 * Reads the device's app_logs rows, newest first. LogAdapter shows the extra1 column as the
	 * event text (getApps) and extra2 as the detail; the apps column, the comma-separated package
	 * names, is kept in extra1 for LogActivity.
	 */
	static ArrayList<LogEntry> readLog(Context context, String device) {
		ArrayList<LogEntry> rows = new ArrayList<LogEntry>();
		AppLogDatabase alDb = new AppLogDatabase(context);
		SQLiteDatabase db = alDb.getReadableDatabase();
		// id breaks ties between rows of the same date, so the order is stable and a position
		// names the same row in LogActivity.
		Cursor c = db.rawQuery("SELECT * FROM app_logs WHERE device = ? ORDER BY date DESC, id DESC", new String[] { device });

		while (c.moveToNext()) {
			LogEntry entry = new LogEntry();
			entry.setRowId(c.getInt(c.getColumnIndex("id")));
			entry.setDate(c.getString(c.getColumnIndex("date")));
			entry.setDevice(c.getString(c.getColumnIndex("device")));
			entry.setApps(c.getString(c.getColumnIndex("extra1")));
			entry.setExtra2(c.getString(c.getColumnIndex("extra2")));
			entry.setExtra1(c.getString(c.getColumnIndex("apps")));
			rows.add(entry);
		}

		// Cursor, database and helper are closed on every read; nothing stays open between
		// reloads.
		c.close();
		db.close();
		alDb.close();
		return rows;
	}

	public void loadLog() {
		entries.clear();
		entries.addAll(readLog(this, deviceName));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.location_list);

		deviceName = getIntent().getStringExtra("device");
		((TextView) findViewById(R.id.tv_sub_title)).setText(deviceName.substring(0, 1).toUpperCase() + deviceName.substring(1) + " Log");

		adapter = new LogAdapter(this, entries);
		setListAdapter(adapter);
		getListView().setOnItemClickListener(new LogsItemClickListener(this));
		loadLog();
	}

	/**
	 * The allow button of a row: the network or device id after the event text's first newline
	 * (quotes removed, as LogAdapter reads it) is added to the allow list, or removed when it is
	 * there already.
	 */
	public void onClickAllow(View v) {
		LogEntry entry = entries.get((Integer) v.getTag());
		String text = entry.getApps();
		// "Wifi connection\r\n\"HomeNet\"" gives "HomeNet". With no newline, indexOf gives -1 and
		// the whole text is used.
		String networkID = text.substring(text.indexOf("\n") + 1).replaceAll("\"", "");
		String[] pair = new String[] { entry.getDevice(), networkID };

		AppLogDatabase alDb = new AppLogDatabase(this);
		// Checked before the writable database is opened. The same pair serves both the delete and
		// the insert.
		boolean allowed = alDb.isAllowed(entry.getDevice(), networkID);
		SQLiteDatabase db = alDb.getWritableDatabase();

		if (allowed) {
			db.execSQL("DELETE FROM whitelist WHERE device = ? AND networkID = ?", pair);
		} else {
			db.execSQL("INSERT INTO whitelist (device, networkID) VALUES (?, ?)", pair);
		}

		db.close();
		alDb.close();
		// The reload lets the row button show Allow or Unallow as it now stands.
		loadLog();
	}
}

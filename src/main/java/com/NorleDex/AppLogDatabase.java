/*
 * Wraps an SQLite database named "Apps" at schema version 2 that holds two tables, app_logs and
 * whitelist. It answers two read-only questions: how many log rows exist, and whether a device and
 * network pair appears in the whitelist. Both queries open a readable database through the helper
 * and close their cursor before returning.
 */
package com.NorleDex;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppLogDatabase extends SQLiteOpenHelper {
	
	private static final String[] COLUMNS = { "id", "date", "apps", "extra1", "extra2" };
	
	public AppLogDatabase(Context context) {
		// Raising this version number above 2 makes SQLiteOpenHelper call onUpgrade on installs
		// that already have the database.
		super(context, "Apps", null, 2);
	}
	
	public int getLogCount() {
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT  * FROM app_logs";
		// The count comes from fetching every row and reading the cursor size, so the cost grows
		// with the table.
		Cursor cursor = db.rawQuery(query, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	/**
	 * Whether the device or network id is on the allow list for the device.
	 */
	public boolean isAllowed(String device, String networkID) {
		SQLiteDatabase db = this.getReadableDatabase();
		// Both values must match in the same row, so a listed device with a different networkID
		// gives false.
		Cursor cursor = db.rawQuery("SELECT * FROM whitelist WHERE device = ? AND networkID = ?", new String[] { device, networkID });
		boolean allowed = cursor.getCount() > 0;
		cursor.close();
		return allowed;
	}
	
	public void onCreate( SQLiteDatabase db ) {
		db.execSQL("CREATE TABLE IF NOT EXISTS app_logs( id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER NOT NULL, apps TEXT, device TEXT, extra1 TEXT, extra2 TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS whitelist( id INTEGER PRIMARY KEY AUTOINCREMENT, device TEXT, networkID TEXT)");
	}
	
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
		// Upgrade only reruns onCreate; because of IF NOT EXISTS, tables already present keep
		// their rows and their existing columns.
		onCreate(db);
	}
}

/*
 * Application subclass that owns the app's private SharedPreferences and offers typed get and put
 * helpers over them, each put committing at once. showInUseNotification posts a device-in-use
 * notification that can sound and vibrate and opens a device-specific screen. logAppAccess finds
 * running processes whose requested permissions match the device, joins their names with commas
 * and writes them to app_logs, updating the oldest row of that device once its row limit is
 * reached.
 */
package com.NorleDex;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

import java.util.List;

public class applicationFunctions extends Application
{
	private SharedPreferences prefs;
	
	public NotificationManager notificationManager;
	
	public String [] recentValues = new String [2];
		
	/**
	 * The major version: the release string up to its first dot, so "10" yields 10.
	 */
	public int getAndroidMajorVersion()
	{
		return Integer.parseInt(Build.VERSION.RELEASE.split("\\.")[0]);
	}

	public String getPrefString(String key)
	{
		return prefs.getString(key, "");
	}

	public void putPrefInt(String key, int value)
	{
		Editor prefsEditor = prefs.edit();

		prefsEditor.putInt(key, value);

		prefsEditor.commit();
	}

	public void putPrefLong(String key, long value)
	{
		Editor prefsEditor = prefs.edit();

		prefsEditor.putLong(key, value);

		prefsEditor.commit();
	}

	public void showInUseNotification(String theDevice, boolean makeSound, boolean vibrate)
	{
		// Capitalises the first letter for display, so "wifi" becomes "Wifi"; an empty device name
		// would make substring(0, 1) throw.
		theDevice = theDevice.substring(0, 1).toUpperCase() + theDevice.substring(1);

		String message = theDevice + " " + getResources().getString(R.string.in_use) + "!";
		
		notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(theDevice)
				.setStyle(new Notification.BigTextStyle().bigText(message))
				.setAutoCancel(true)
				.setContentText(message);
		
		if(makeSound)
		{
			builder.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification));
		}

		if(vibrate)
		{
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			
			// Vibrator reads the array as alternating off and on durations in milliseconds,
			// starting with a 200 ms delay before the first 500 ms buzz.
			long[] pattern = {200, 500, 500, 200, 200, 200, 200, 200};
			 
			// Only perform this pattern one time (-1 means "do not repeat")
			v.vibrate(pattern, -1);
		}

		Intent notificationIntent;

		// Lowercasing undoes the capitalisation, so "Wifi" turns back into "wifi" for the activity
		// choice, the extra and the stored preference.
		String activity = theDevice.toLowerCase();

		// Camera and microphone open PinpointApp; bluetooth, wifi and any other device open
		// LogsTextBased.
		if(activity.equals("camera") || activity.equals("microphone"))
		{
			notificationIntent = new Intent(this, PinpointApp.class);
		}
		else
		{
			notificationIntent = new Intent(this, LogsTextBased.class);
		}

		notificationIntent.putExtra("device", activity);
		
		putPrefString("prefs_notification_log", activity);
		
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// With request code 1 and FLAG_UPDATE_CURRENT, notifications for the same screen share one
		// PendingIntent whose device extra is replaced by the latest one; notification id 1
		// likewise makes each new notification replace the previous one.
		PendingIntent pi = PendingIntent.getActivity(this, 1, // Request code
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setContentIntent(pi);

		// Post the notification - sends it to the status bar
		notificationManager.notify(1, builder.build());
	}	
	
	public void putPrefString(String key, String value)
	{
		Editor prefsEditor = prefs.edit();

		prefsEditor.putString(key, value);

		prefsEditor.commit();
	}
	
	public void logAppAccess(String theDevice, String theNetworkName, String theMacAddress)
	{
	   // Row limit per device in app_logs: 1 by default, 19 when the license string resource is
	   // "pro".
	   int maxEntries = 1;
	   
	   if(getResources().getString(R.string.license).equals("pro"))
	   {
	      maxEntries = 19;
	   }
	   
	   // A device outside these four leaves the search string empty, and since every string
	   // contains the empty string, any process requesting at least one permission is then
	   // matched.
	   String theSearchString = "";
	   
	   if(theDevice.equals("camera"))
	   {
		   theSearchString = "android.permission.camera";
	   }
	   else if(theDevice.equals("microphone"))
	   {
		   theSearchString = "android.permission.record_audio";
	   }	
	   else if(theDevice.equals("bluetooth"))
	   {
		   theSearchString = "android.permission.bluetooth";
	   }
	   else if(theDevice.equals("wifi"))
	   {
		   theSearchString = "android.permission.access_wifi_state";
	   }
	   
	   boolean firstApp = true;
	   
	   String theApps = "";
	   
	   String thePackageName = this.getPackageName();
	   
	   ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	   
	   List<ActivityManager.RunningAppProcessInfo> pids = activityManager.getRunningAppProcesses();
	   
	   if(!pids.isEmpty())
	   {
		   int total = pids.size();
		   
		   for(int i = 0; i < total; i++)
		   {
			   RunningAppProcessInfo rapi = pids.get(i);
			   
			   boolean foundPermission = false;
			   
			   // The app's own process is excluded so it never logs itself.
			   if(!thePackageName.equals(rapi.processName))
			   {
				   //
				   // Fetch the permissions the process requests
				   //
				   try
				   {
					   PackageManager pm = this.getPackageManager();
					   
				       // Process names are used as package names; a process whose name is not an
				       // installed package makes getPackageInfo throw, and the catch below skips
				       // it.
				       PackageInfo pInfo = pm.getPackageInfo(rapi.processName, PackageManager.GET_PERMISSIONS);
				       
				       String[] permissions = pInfo.requestedPermissions;
				       
					   if(permissions != null)
					   {
		               	int totalPermissions = permissions.length;
		               	for (int j = 0; j < totalPermissions; j++) 
		               	{
		               		// Matching is a case-insensitive substring test, and a process whose
		               		// name already appears anywhere in theApps is not added again.
		               		if ( (permissions[j].toLowerCase().contains(theSearchString)) && !theApps.contains(rapi.processName) )
		               		{
		               			foundPermission = true;
		               		}
		               		
		               		if(foundPermission)
		               		{
			   					// Names are comma-joined, so two matching processes give
			   					// "com.a,com.b"; break stops at the first matching permission.
			   					if(firstApp)
			   					{
			   						firstApp = false;
			   					
			   						theApps = rapi.processName; 
			   					}
			   					else
			   					{
			   						theApps += "," + rapi.processName;
			   					}
			   					
		               			break;
		               		}
		               	}
					   }
				   }
				   catch(Exception e)
				   {
					   
				   }
			   } // if(!thePackageName.equals(rapi.processName))
		   } // total loop
	   }
	   
	   if(theApps.length() > 0)
	   {
	       AppLogDatabase db = new AppLogDatabase(this);
	       // Overwrite the oldest entry once the limit is reached, else insert a new one
	       SQLiteDatabase database = db.getWritableDatabase();
	       
	       // Stored as whole seconds in a string, the unit LogAdapter multiplies back to
	       // milliseconds.
	       String todaySeconds = Long.toString(System.currentTimeMillis() / 1000L);
	        
	       Cursor c = database.rawQuery("SELECT * FROM app_logs WHERE device = ?", new String[] { theDevice });
	        
	       int totalRows = c.getCount();
	        
	       c.close();
	        
	       // With a limit of 1 and one existing wifi row, totalRows is 1, so that row is
	       // overwritten and the device keeps a single row.
	       if(totalRows >= maxEntries)
	       {
			   // The oldest row of theDevice is the one updated.
			   c = database.rawQuery("SELECT id FROM app_logs WHERE device = ? ORDER BY date, id LIMIT 1", new String[] { theDevice });
			   
			   c.moveToFirst();
			   
			   int oldestId = c.getInt(c.getColumnIndex("id"));
			   
			   c.close();
	    	   
	    	   database.execSQL("UPDATE app_logs SET date = ?, " +
	    		                                 "apps = ?, " +
	    		                                 "device = ?, " +
	    			                             "extra1 = ?, " +
	    			                             "extra2 = ? " +
	                             "WHERE id = ?",
	                             new Object[] { todaySeconds, theApps, theDevice, theNetworkName, theMacAddress, oldestId });
	       }
	       else
	       {
	    	   // extra1 receives the network name and extra2 the MAC address; LogAdapter later
	    	   // shows extra2 and picks red icons when it is non-empty.
	    	   database.execSQL("INSERT INTO app_logs ('date', 'apps', 'device', 'extra1', 'extra2') VALUES (?, ?, ?, ?, ?)",
	    			   new Object[] { todaySeconds, theApps, theDevice, theNetworkName, theMacAddress });
	       }
	       
	       database.close();
	       db.close();
	   }
	}
	public void putPrefBoolean(String key, boolean value)
	{
		Editor prefsEditor = prefs.edit();

		prefsEditor.putBoolean(key, value);

		prefsEditor.commit();
	}
	
	public int getPrefInt(String key)
	{
		return prefs.getInt(key, 0);
	}

	public long getPrefLong(String key)
	{
		return prefs.getLong(key, 0);
	}

	public boolean getPrefBoolean(String key)
	{
		return prefs.getBoolean(key, false);
	}

	@Override
	public void onCreate()
	{
		// Every pref helper reads this field, so they work only after onCreate has assigned it.
		prefs = this.getSharedPreferences("norleDex", MODE_PRIVATE);
	}
}

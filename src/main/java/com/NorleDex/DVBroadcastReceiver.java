package com.NorleDex;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

/**
 * Watches bluetooth and wifi: logs bluetooth turning on and each device or network connecting,
 * turns a locked radio off again unless the device or network is on the allow list, and notifies.
 */
public class DVBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Static and set again on every broadcast, so it always holds the application of the latest
	 * one.
	 */
	static applicationFunctions appFunctions;
	boolean soundEnabled;
	boolean vibrateEnabled;

	@Override
	public void onReceive(Context context, Intent intent) {
		appFunctions = (applicationFunctions) context.getApplicationContext();

		// While powered off, nothing is logged, switched off or notified.
		if (appFunctions.getPrefBoolean("prefs_power_off")) {
			return;
		}

		String action = intent.getAction();
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String device;
		String text;
		String id = null;

		if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			// Only the switch to on is logged; a missing state reads as ERROR and is ignored like
			// the other states.
			if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) != BluetoothAdapter.STATE_ON) {
				return;
			}
			device = "bluetooth";
			text = context.getResources().getString(R.string.bluetooth_started);
		} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
			BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			device = "bluetooth";
			// The address is the id matched against the allow list.
			id = btDevice.getAddress();
			text = "Bluetooth connection\r\n" + id;
		} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
			NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			// Disconnects and intermediate states are ignored, so each connection is logged once
			// it is up.
			if (info == null || !info.isConnected()) {
				return;
			}
			device = "wifi";
			// getSSID usually returns the name in double quotes. The quotes stay in the log text
			// and are removed only for the allow list match.
			id = wifi.getConnectionInfo().getSSID();
			text = "Wifi connection\r\n" + id;
		} else {
			return;
		}

		// A locked radio is turned off again, unless the device or network is allowed. Ids are
		// stored without quotes, as LogAdapter reads them from the log text.
		String done = "";
		AppLogDatabase alDb = new AppLogDatabase(context);
		// Bluetooth turning on has no id, so a locked bluetooth is always turned off then; the
		// allow list only spares a connecting device or network.
		if (appFunctions.getPrefBoolean("prefs_" + device + "_locked") && (id == null || !alDb.isAllowed(device, id.replaceAll("\"", "")))) {
			if (device.equals("bluetooth")) {
				BluetoothAdapter.getDefaultAdapter().disable();
				done = " secured operation";
			} else {
				wifi.setWifiEnabled(false);
				done = " terminated operation";
			}
			// done stays empty when nothing was turned off. The log detail then shows nothing,
			// otherwise the app name and the action.
			done = context.getResources().getString(R.string.app_name) + done;
		}
		alDb.close();

		appFunctions.logAppAccess(device, text, done);

		if (!appFunctions.getPrefBoolean("prefs_" + device + "_silent")) {
			soundEnabled = appFunctions.getPrefBoolean("prefs_" + device + "_sound");
			vibrateEnabled = appFunctions.getPrefBoolean("prefs_" + device + "_vibrate");

			if (device.equals("bluetooth")) {
				// Bluetooth notifies through BluetoothNotifier on a posted task. The two fields
				// above are set before the post.
				new Handler().post(new BluetoothNotifier(this));
			} else {
				appFunctions.showInUseNotification(device, soundEnabled, vibrateEnabled);
			}
		}
	}
}

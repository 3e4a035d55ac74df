/*
 * Robolectric tests for the monitoring service dService and the receivers and activities it
 * starts. Each test sets preferences and shadow state, then runs monitoring rounds through round()
 * or sends system broadcasts. It then checks the results: camera, microphone, wifi and bluetooth
 * log rows, posted notifications, the rescheduled alarm, preference flags and started activities.
 * The app field and the service controller are shared by the helpers within one test. A test that
 * destroys the service must null the service field, so that the next round builds a new one.
 */
package com.NorleDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Device.HeldCamera.class })
public class ServiceTest {
    applicationFunctions app;

    @Before
    public void device() {
        // These are static fields on the shadows, so they keep their values across tests;
        // resetting them here stops a holder or missing recorder set in one test from leaking into
        // the next.
        Device.HeldCamera.holder = null;
        Device.HeldMicrophone.noRecorder = false;
        app = MainTest.app();
        Apps.install("com.example.spy", "Spy", false, "android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                "android.permission.BLUETOOTH", "android.permission.ACCESS_WIFI_STATE");
        Apps.run("com.example.spy", "com.NorleDex");
        // The user has made the app a device admin, as its camera lock asks.
        DevicePolicyManager dpm = (DevicePolicyManager) Apps.context().getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The cameraDisabledByTheDeviceAdmin test needs this same admin component to be active
        // before it calls setCameraDisabled.
        shadowOf(dpm).setActiveAdmin(new ComponentName(Apps.context(), DVAdminReceiver.class));
    }

    // Null means the next round builds and creates a new service; it stays set for the rest of the
    // test unless a test resets it after destroy().
    ServiceController<dService> service;

    /** One monitoring round, as the alarm starts the service: created once, started each time. */
    ServiceController<dService> round() {
        // create() runs only on the first round, so onCreate happens once, and later rounds
        // deliver just another onStartCommand, as repeated alarm starts would.
        if (service == null) {
            service = Robolectric.buildService(dService.class).create();
        }
        // Every round passes flags 0 and start id 1; the controller is returned so a caller can
        // inspect or destroy the running service.
        return service.startCommand(0, 1);
    }

    static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) Apps.context().getSystemService(Context.NOTIFICATION_SERVICE);
        // This returns every notification posted and not yet cancelled, which is why tests clear
        // them before counting the effect of a single round.
        return shadowOf(nm).getAllNotifications();
    }

    static void clearNotifications() {
        ((NotificationManager) Apps.context().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    static String title(Notification notification) {
        // This fails with a NullPointerException if a notification has no title extra.
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    static List<LogEntry> log(String device) {
        return LogsTextBased.readLog(Apps.context(), device);
    }

    static Intent startedActivity() {
        // Each call consumes the next started-activity intent and returns null once none is left;
        // the device-admin test relies on that null.
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void monitoringRoundReportsAHeldCameraAndReschedules() {
        app.putPrefBoolean("prefs_camera_sound", true);
        Device.HeldCamera.holder = "com.example.spy";
        // The held camera is reported as a "Camera in use" row, with the holding package in
        // extra1.
        round();

        List<LogEntry> rows = log("camera");
        assertEquals(1, rows.size());
        assertEquals("Camera in use", rows.get(0).getApps());
        assertEquals("com.example.spy", rows.get(0).getExtra1());
        assertEquals(1, notifications().size());
        assertEquals("Camera", title(notifications().get(0)));

        AlarmManager alarms = (AlarmManager) Apps.context().getSystemService(Context.ALARM_SERVICE);
        // The next scheduled alarm's pending intent must target dService, which shows the round
        // rescheduled itself.
        Intent next = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(dService.class.getName(), next.getComponent().getClassName());

        // A free camera is not reported.
        Device.HeldCamera.holder = null;
        // Clearing first makes the zero count below depend only on the round with a free camera.
        clearNotifications();
        round();
        assertEquals(0, notifications().size());
    }

    @Test
    public void lockedCameraIsSecuredOrItsHolderRaisesTheAlert() {
        app.putPrefBoolean("prefs_camera_locked", true);
        // No one holds the camera, so the locked round records a camera_secure row and sets the
        // secured flag.
        round();
        assertTrue(app.getPrefBoolean("prefs_camera_secured"));
        assertEquals(Apps.context().getString(R.string.camera_secure), log("camera").get(0).getApps());

        // Power off stops the service, which gives the camera back.
        app.putPrefBoolean("prefs_power_off", true);
        ServiceController<dService> stopped = round();
        assertTrue(shadowOf(stopped.get()).isStoppedBySelf());
        // Destroying the stopped service and nulling the field makes the next round create a fresh
        // service; the secured flag is false once this is done.
        stopped.destroy();
        service = null;
        assertFalse(app.getPrefBoolean("prefs_camera_secured"));

        app.putPrefBoolean("prefs_power_off", false);
        Device.HeldCamera.holder = "com.example.spy";
        round();
        // A held camera under the lock starts AlertDialogActivity with device "Camera" and marks
        // the dialog as showing.
        Intent alert = startedActivity();
        assertEquals(AlertDialogActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals("Camera", alert.getStringExtra("device"));
        assertTrue(app.getPrefBoolean("prefs_alert_dialog_showing"));

        // While the alert shows nothing is tested.
        int logged = log("camera").size();
        round();
        assertEquals(logged, log("camera").size());
    }

    @Test
    public void cameraDisabledByTheDeviceAdminIsNotOpened() {
        DevicePolicyManager dpm = (DevicePolicyManager) Apps.context().getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(Apps.context(), DVAdminReceiver.class);
        dpm.setCameraDisabled(admin, true);
        app.putPrefBoolean("prefs_camera_locked", true);
        Device.HeldCamera.holder = "com.example.spy";
        round();
        // With the camera disabled by policy, no alert activity starts and no camera row is
        // written, even though a holder is set.
        assertNull(startedActivity());
        assertEquals(0, log("camera").size());
    }

    @Test
    public void alertSensitivityNeedsTwoHitsAndPauseDetectionWaitsTenMinutes() {
        app.putPrefBoolean("prefs_alert_sensitivity", true);
        app.putPrefBoolean("prefs_pause_detection", true);
        Device.HeldCamera.holder = "com.example.spy";

        round();
        // With sensitivity on, the first hit only sets the per-device hit flag and logs nothing;
        // the second consecutive hit clears the flag and logs.
        assertTrue(app.getPrefBoolean("prefs_alert_sensitivity_hit_camera"));
        assertEquals(0, log("camera").size());
        round();
        assertFalse(app.getPrefBoolean("prefs_alert_sensitivity_hit_camera"));
        assertEquals(1, log("camera").size());
        assertTrue(app.getPrefBoolean("prefs_pause_detection_hit"));

        // Paused for ten minutes from the hit, then detection resumes.
        app.putPrefBoolean("prefs_alert_sensitivity", false);
        clearNotifications();
        // Sensitivity is now off, but pause detection set by the earlier hit suppresses
        // notifications for this round.
        round();
        assertTrue(app.getPrefBoolean("prefs_pause_detection_hit"));
        assertEquals(0, notifications().size());
        // 601000 ms is ten minutes and one second, just past a 600000 ms pause, so this round
        // detects again.
        app.putPrefLong("prefs_pause_start_time", System.currentTimeMillis() - 601000L);
        round();
        // The pause start time was refreshed to within the last minute, which means the new hit
        // restarted the pause.
        assertTrue(app.getPrefLong("prefs_pause_start_time") > System.currentTimeMillis() - 60000L);
        assertEquals(1, notifications().size());
    }

    @Test
    @Config(shadows = { Device.HeldMicrophone.class })
    public void aHeldMicrophoneIsReportedThenPausedForTenMinutes() {
        app.putPrefBoolean("prefs_pause_detection", true);
        // No holder is set here; the HeldMicrophone shadow alone makes the first round report the
        // microphone.
        round();
        assertEquals("Microphone in use", log("microphone").get(0).getApps());
        assertEquals("Microphone", title(notifications().get(0)));
        clearNotifications();
        round();
        assertEquals(0, notifications().size());

        // Ten minutes on, with no recorder to be had at all, it is reported and paused again.
        Device.HeldMicrophone.noRecorder = true;
        // Backdating the pause start by 601000 ms ends the pause; with noRecorder true the
        // microphone is still reported and then paused again.
        app.putPrefLong("prefs_pause_start_time", System.currentTimeMillis() - 601000L);
        round();
        assertEquals(1, notifications().size());
        clearNotifications();
        round();
        assertEquals(0, notifications().size());
    }

    @Test
    public void withSensitivityOnTheCameraIsTestedOnlyOncePerInterval() {
        app.putPrefBoolean("prefs_alert_sensitivity", true);
        // The interval is 3600000 ms, one hour; with its start set to now, the round skips
        // testing, so the hit flag stays false.
        app.putPrefInt("prefs_interval", 3600000);
        app.putPrefLong("prefs_interval_start_time", System.currentTimeMillis());
        Device.HeldCamera.holder = "com.example.spy";
        round();
        assertFalse(app.getPrefBoolean("prefs_alert_sensitivity_hit_camera"));

        // Moving the start 3601000 ms back puts it one second past the hour, so the camera is
        // tested and the first hit sets the flag.
        app.putPrefLong("prefs_interval_start_time", System.currentTimeMillis() - 3601000L);
        round();
        assertTrue(app.getPrefBoolean("prefs_alert_sensitivity_hit_camera"));
    }

    @Test
    public void alertDialogButtonClearsTheFlagAndOpensPinpointForItsDevice() {
        app.putPrefBoolean("prefs_alert_dialog_showing", true);
        Intent intent = new Intent(Apps.context(), AlertDialogActivity.class).putExtra("device", "Microphone");
        AlertDialogActivity activity = Robolectric.buildActivity(AlertDialogActivity.class, intent).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // For the "Microphone" device the dialog title is the mic_in_use string.
        assertEquals(activity.getString(R.string.mic_in_use), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the button click before the results are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(app.getPrefBoolean("prefs_alert_dialog_showing"));
        Intent pinpoint = shadowOf(activity).getNextStartedActivity();
        assertEquals(PinpointApp.class.getName(), pinpoint.getComponent().getClassName());
        // The device extra passed to PinpointApp is lowercase, "microphone", unlike the
        // "Microphone" extra the dialog received.
        assertEquals("microphone", pinpoint.getStringExtra("device"));
        assertTrue(activity.isFinishing());
    }

    // Enables wifi, sets the connection SSID, and broadcasts a connected NETWORK_STATE_CHANGED
    // event. It idles the main looper so receivers handle the event before returning the manager
    // for checks.
    static WifiManager connectWifi(String ssid) {
        WifiManager wifi = (WifiManager) Apps.context().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        Apps.context().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
        shadowOf(Looper.getMainLooper()).idle();
        return wifi;
    }

    @Test
    public void lockedWifiIsTurnedOffUnlessTheNetworkIsAllowed() {
        app.putPrefBoolean("prefs_wifi_locked", true);
        WifiManager wifi = connectWifi("Cafe");
        // The lock turned wifi off for a network with no whitelist row, and the row's first line
        // is "Wifi connection" followed by the SSID.
        assertFalse(wifi.isWifiEnabled());
        LogEntry row = log("wifi").get(0);
        assertTrue(row.getApps().startsWith("Wifi connection\r\n"));
        assertTrue(row.getApps().contains("Cafe"));
        assertEquals("NorleDex terminated operation", row.getExtra2());
        assertEquals("Wifi", title(notifications().get(0)));

        SQLiteDatabase db = new AppLogDatabase(Apps.context()).getWritableDatabase();
        // A whitelist row for device "wifi" with networkID "Home" allows that SSID, so the lock
        // leaves wifi on and extra2 is empty.
        db.execSQL("INSERT INTO whitelist (device, networkID) VALUES (?, ?)", new Object[] { "wifi", "Home" });
        db.close();
        // The silent preference makes the allowed connection post no notification.
        app.putPrefBoolean("prefs_wifi_silent", true);
        clearNotifications();
        wifi = connectWifi("Home");
        assertTrue(wifi.isWifiEnabled());
        assertEquals("", log("wifi").get(0).getExtra2());
        assertEquals(0, notifications().size());
    }

    @Test
    public void lockedBluetoothIsTurnedOffAndNotified() {
        app.putPrefBoolean("prefs_bluetooth_locked", true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        // An ACL_CONNECTED broadcast for the remote device triggers the bluetooth lock, which
        // turns the adapter off and logs the device address.
        Apps.context().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(adapter.isEnabled());
        assertEquals("Bluetooth connection\r\n00:11:22:33:44:55", log("bluetooth").get(0).getApps());
        assertEquals("NorleDex secured operation", log("bluetooth").get(0).getExtra2());
        assertEquals("Bluetooth", title(notifications().get(0)));

        // Powered off, nothing is watched.
        app.putPrefBoolean("prefs_power_off", true);
        adapter.enable();
        // With power off, the STATE_ON broadcast leaves the adapter enabled and adds no second
        // bluetooth row.
        Apps.context().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adapter.isEnabled());
        assertEquals(1, log("bluetooth").size());
    }
}

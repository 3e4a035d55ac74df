/*
 * Drives the log screens under Robolectric: logAppAccess writes a record, Main's logs bubble opens
 * LogsTextBased, its allow button toggles a whitelist row, and a tap on a record opens LogActivity
 * with the record's apps, scores, headers, permission panel and uninstall button. The other tests
 * check which running apps a record keeps, that a full device log replaces only its own row, the
 * toasts for empty logs and the missing allow button on bluetooth-start rows. The @Before method
 * installs four running apps that each test builds on.
 */
package com.NorleDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogsTest {

    @Before
    public void apps() {
        // Chat requests ACCESS_WIFI_STATE, CAMERA and INTERNET; since Settings scores 9 with
        // ACCESS_WIFI_STATE alone, Chat's asserted 9 + 8 + 6 is that 9 plus the weights of the
        // other two.
        Apps.install("com.example.chat", "Chat", false, "android.permission.ACCESS_WIFI_STATE",
                "android.permission.CAMERA", "android.permission.INTERNET");
        // Old is removed in the first test after its record is written, so the record names it but
        // the app list skips it.
        Apps.install("com.example.old", "Old", false, "android.permission.ACCESS_WIFI_STATE");
        Apps.install("com.android.settings", "Settings", true, "android.permission.ACCESS_WIFI_STATE");
        // Quiet runs but requests only VIBRATE, and neither the wifi nor the microphone record in
        // these tests includes it.
        Apps.install("com.example.quiet", "Quiet", false, "android.permission.VIBRATE");
        Apps.run("com.example.chat", "com.example.old", "com.android.settings", "com.example.quiet", "com.NorleDex");
        // Only CAMERA gets permission info here, and Chat's permission panel later holds exactly
        // one row, labelled from it.
        Apps.permission("android.permission.CAMERA", "take pictures", "Lets the app take pictures.", "android.permission-group.CAMERA");
    }

    /**
     * Counts whitelist rows for wifi and HomeNet, the SSID without the quotes that onClickAllow
     * strips.
     */
    static int whitelistRows() {
        SQLiteDatabase db = new AppLogDatabase(Apps.context()).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM whitelist WHERE device = ? AND networkID = ?", new String[] { "wifi", "HomeNet" });
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void deviceLogListsRecordsAllowsNetworksAndOpensARecordsApps() {
        applicationFunctions app = MainTest.app();
        // The event text ends with the quoted SSID after a newline, the form DVBroadcastReceiver
        // writes and onClickAllow reads back.
        app.logAppAccess("wifi", "Wifi connection\r\n\"HomeNet\"", "NorleDex terminated operation");
        // Removed after logging, the package makes LogActivity.addApp hit NameNotFoundException,
        // so it is left out of the app list.
        shadowOf(Apps.context().getPackageManager()).removePackage("com.example.old");

        // Main's logs bubble opens the device's log.
        Main main = MainTest.launchAgain();
        main.findViewById(R.id.iv_logs).performClick();
        main.findViewById(R.id.btn_wifi_logs).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(LogsTextBased.class.getName(), opened.getComponent().getClassName());
        // Opening a device log also closes the logs bubble.
        assertEquals(View.INVISIBLE, main.logsBubble.getVisibility());

        // The captured intent carries the "device" extra that LogsTextBased uses for its query and
        // title.
        LogsTextBased logs = Robolectric.buildActivity(LogsTextBased.class, opened).setup().get();
        ListView list = logs.getListView();
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The row's first label shows the event text, which readLog puts into the entry's apps
        // field from the extra1 column.
        assertEquals("Wifi connection\r\n\"HomeNet\"", ((TextView) row.findViewById(R.id.tv_extra1_label)).getText().toString());
        assertEquals("NorleDex terminated operation", ((TextView) row.findViewById(R.id.tv_extra2_label)).getText().toString());
        Button allow = (Button) row.findViewById(R.id.tla_btn_allow);
        assertEquals(View.VISIBLE, allow.getVisibility());
        assertEquals("Allow", allow.getText().toString());

        // The first click inserts the pair, and loadLog reloads the list, so the same row bound
        // again reads Unallow.
        allow.performClick();
        assertEquals(1, whitelistRows());
        row = list.getAdapter().getView(0, row, list);
        assertEquals("Unallow", ((Button) row.findViewById(R.id.tla_btn_allow)).getText().toString());
        // With the pair now present, the same click deletes it.
        row.findViewById(R.id.tla_btn_allow).performClick();
        assertEquals(0, whitelistRows());

        // A tap on the record lists its apps that are still installed, scored, under headers.
        list.performItemClick(row, 0, 0);
        Intent record = shadowOf(logs).getNextStartedActivity();
        assertEquals("0", record.getStringExtra("recordIndex"));
        LogActivity apps = Robolectric.buildActivity(LogActivity.class, record).setup().get();
        ListView appList = apps.getListView();
        // Four rows: two headers plus Chat and Settings; Old is gone and Quiet was never in the
        // record.
        assertEquals(4, appList.getAdapter().getCount());
        String[] labels = { "Installed Apps", "Chat", "System Apps", "Settings" };
        // Headers carry count 1000 and land at the top of their group, and the installed group
        // comes first because its header is added first.
        int[] scores = { 1000, 9 + 8 + 6, 1000, 9 };
        for (int i = 0; i < 4; i++) {
            LogEntry entry = (LogEntry) appList.getAdapter().getItem(i);
            assertEquals(labels[i], entry.getExtra1());
            assertEquals(scores[i], entry.getCount());
        }

        // A tap on an app row opens its permissions; a tap on one shows its description.
        shadowOf(Looper.getMainLooper()).idle();
        View chatRow = appList.getChildAt(1);
        chatRow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout panel = (LinearLayout) chatRow.findViewById(R.id.ll_permission_container);
        assertEquals(1, panel.getChildCount());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, panel.getLayoutParams().height);
        assertEquals(View.VISIBLE, chatRow.findViewById(R.id.btn_uninstall).getVisibility());
        TextView permission = (TextView) panel.getChildAt(0).findViewById(R.id.tv_permission);
        // The label registered in apps() shows with its first letter capitalised.
        assertEquals("Take pictures", permission.getText().toString());
        permission.performClick();
        TextView description = (TextView) apps.findViewById(R.id.tv_permission_content);
        assertEquals("Lets the app take pictures.", description.getText().toString());
        assertEquals(View.VISIBLE, apps.findViewById(R.id.rl_permissions_description_bubble).getVisibility());

        chatRow.findViewById(R.id.btn_uninstall).performClick();
        // The delete intent's data is built from the entry's package name.
        assertEquals("package:com.example.chat", shadowOf(apps).getNextStartedActivity().getDataString());
    }

    @Test
    public void logsOnlyAppsThatRequestTheDevicesPermission() {
        // No running app requests RECORD_AUDIO yet, so nothing at all is written for any device.
        MainTest.app().logAppAccess("microphone", "Microphone in use", "");
        assertEquals(0, new AppLogDatabase(Apps.context()).getLogCount());

        Apps.install("com.example.recorder", "Recorder", false, "android.permission.RECORD_AUDIO");
        // This replaces the process list: Old and Settings no longer run, Chat and Quiet still do.
        Apps.run("com.example.recorder", "com.example.chat", "com.example.quiet");
        MainTest.app().logAppAccess("microphone", "Microphone in use", "");
        // Only Recorder is kept, and readLog returns the apps column in extra1.
        assertEquals("com.example.recorder", LogsTextBased.readLog(Apps.context(), "microphone").get(0).getExtra1());

        // Full, the microphone's log takes its own oldest row and leaves the wifi log alone.
        MainTest.app().logAppAccess("wifi", "Wifi connection\r\n\"HomeNet\"", "");
        MainTest.app().logAppAccess("microphone", "Microphone in use", "");
        assertEquals(1, LogsTextBased.readLog(Apps.context(), "microphone").size());
        assertEquals(1, LogsTextBased.readLog(Apps.context(), "wifi").size());
    }

    @Test
    public void emptyDeviceLogShowsAToastAndOpensNothing() {
        Main main = MainTest.launchAgain();
        main.findViewById(R.id.btn_camera_logs).performClick();
        // The toast names the device and no log screen is opened.
        assertEquals("Camera log is currently empty", ShadowToast.getTextOfLatestToast());

        // A wifi record leaves the GPS log empty, so the GPS button still only shows its toast.
        MainTest.app().logAppAccess("wifi", "Wifi connection\r\n\"HomeNet\"", "");
        main.findViewById(R.id.btn_gps_logs).performClick();
        assertEquals("GPS log is currently empty", ShadowToast.getTextOfLatestToast());
        // Neither of the empty logs started an activity.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void bluetoothStartRowsOfferNoAllowButton() {
        Apps.install("com.example.bt", "Bt", false, "android.permission.BLUETOOTH");
        // Bt runs alone and requests BLUETOOTH, so the bluetooth record gets written.
        Apps.run("com.example.bt");
        // The same string DVBroadcastReceiver logs when bluetooth turns on, the case in which it
        // has no device id.
        MainTest.app().logAppAccess("bluetooth", Apps.context().getString(R.string.bluetooth_started), "");
        // Started directly, without going through Main's logs bubble.
        Intent intent = new Intent(Apps.context(), LogsTextBased.class).putExtra("device", "bluetooth");
        LogsTextBased logs = Robolectric.buildActivity(LogsTextBased.class, intent).setup().get();
        ListView list = logs.getListView();
        View row = list.getAdapter().getView(0, null, list);
        assertFalse(row.findViewById(R.id.tla_btn_allow).getVisibility() == View.VISIBLE);
        // The title capitalises the device name's first letter and appends " Log".
        assertTrue(((TextView) logs.findViewById(R.id.tv_sub_title)).getText().toString().startsWith("Bluetooth"));
    }
}

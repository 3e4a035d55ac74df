/*
 * Checks the app scanner and the location tracking list under Robolectric: apps are installed
 * through the Apps helper, the screens are reached from Main or built directly, and background
 * scans are awaited by idling the main looper. List entries carry a label in extra1 and a score in
 * count, with section headers scored 1000, and the adapter colours each row by that score. The
 * expected scores encode per-permission weights, and apps that don't qualify are expected to be
 * left out of the lists.
 */
package com.NorleDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {

    /**
     * Reads the adapter's data item rather than a view, so it works for rows that are not laid
     * out; the cast assumes every item, headers included, is a LogEntry.
     */
    static LogEntry entry(ListView list, int position) {
        return (LogEntry) list.getAdapter().getItem(position);
    }

    @Test
    public void scannerScoresEveryInstalledAppAndListsThemByRiskUnderHeaders() throws Exception {
        // Spy's expected score is written as 8 + 8 + 8, one term per camera, audio and
        // Bluetooth-admin permission; Web, with only network access, expects 6 and Blue, with only
        // Bluetooth, expects 2.
        Apps.install("com.example.spy", "Spy", false, "android.permission.CAMERA", "android.permission.RECORD_AUDIO",
                "android.permission.BLUETOOTH_ADMIN");
        Apps.install("com.example.web", "Web", false, "android.permission.INTERNET");
        Apps.processName("com.example.web", "com.example.web:ui");
        Apps.install("com.example.blue", "Blue", false, "android.permission.BLUETOOTH");
        Apps.install("com.android.phone", "Phone", true, "android.permission.CALL_PHONE");
        // None has no permissions and is expected to be absent from the results.
        Apps.install("com.example.none", "None", false);
        // Registers a label, description and group for the network permission; the expanded Web
        // row later shows that label with its first letter capitalised.
        Apps.permission("android.permission.INTERNET", "full network access", "Lets the app use the network.", "android.permission-group.NETWORK");

        // The scan button on Main only starts the Scanner activity, which the test then builds
        // from that same intent.
        Main main = MainTest.launchAgain();
        main.findViewById(R.id.btn_scan).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Scanner.class.getName(), opened.getComponent().getClassName());

        Scanner scanner = Robolectric.buildActivity(Scanner.class, opened).setup().get();
        // There is no timeout: this waits until the scan task reports FINISHED, idling the looper
        // each pass, and the extra idle afterwards runs anything posted as the task completes.
        while (scanner.scanTask.getStatus() != AsyncTask.Status.FINISHED) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();

        // A finished scan leaves the bar at 5000 with the label at 100% and hides the progress
        // layout.
        assertEquals(5000, ((ProgressBar) scanner.findViewById(R.id.progressBarToday)).getProgress());
        assertEquals("100%", ((TextView) scanner.findViewById(R.id.tv_progress_percentage)).getText().toString());
        assertEquals(View.INVISIBLE, scanner.progressLayout.getVisibility());

        ListView list = scanner.getListView();
        // User apps come first under their header in descending score, 24, 6, 2, then the system
        // header and Phone at 7, so a system app's score never moves it above user apps.
        String[] labels = { "Installed Apps", "Spy", "Web", "Blue", "System Apps", "Phone" };
        int[] scores = { 1000, 8 + 8 + 8, 6, 2, 1000, 7 };
        assertEquals(labels.length, list.getAdapter().getCount());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], entry(list, i).getExtra1());
            assertEquals(scores[i], entry(list, i).getCount());
        }

        // getChildAt returns the row the list actually laid out for Web, so clicks act on the view
        // the list holds, unlike a row built with getView.
        View webRow = list.getChildAt(2);
        webRow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout panel = (LinearLayout) webRow.findViewById(R.id.ll_permission_container);
        assertEquals("Full network access", ((TextView) panel.getChildAt(0).findViewById(R.id.tv_permission)).getText().toString());
        webRow.findViewById(R.id.btn_uninstall).performClick();
        assertEquals("package:com.example.web", shadowOf(scanner).getNextStartedActivity().getDataString());
        // Collapsing removes the rows again.
        webRow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, panel.getChildCount());
    }

    @Test
    public void riskBandsIncludeTheirUpperBound() {
        ArrayList<LogEntry> items = new ArrayList<>();
        // Each pair straddles a band boundary: 151 is high, 150 and 101 medium, 100 and 51
        // medium-low, and 50 low, so each band includes its upper bound.
        int[] counts = { 151, 150, 101, 100, 51, 50 };
        for (int count : counts) {
            LogEntry entry = new LogEntry();
            entry.setExtra1("App " + count);
            entry.setNetworkId("com.example.app");
            entry.setCount(count);
            items.add(entry);
        }
        AppListAdapter adapter = new AppListAdapter(Apps.context(), items);
        int[] bands = { R.drawable.alert_high_gradient, R.drawable.alert_medium_gradient, R.drawable.alert_medium_gradient,
                R.drawable.alert_medium_low_gradient, R.drawable.alert_medium_low_gradient, R.drawable.alert_low_gradient };
        for (int i = 0; i < counts.length; i++) {
            // A null parent is enough here; the check reads which drawable resource the row's
            // first section was given.
            View row = adapter.getView(i, null, null);
            assertEquals("count " + counts[i], bands[i],
                    shadowOf(row.findViewById(R.id.rl_section1).getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void trackingListsOnlyLocationAppsInstalledOrRunning() throws Exception {
        // Maps expects 7 for fine location plus 8 for Bluetooth admin, Weather's coarse location
        // also expects 7, and Game has no location permission and must not appear; only Weather
        // and Game are marked running.
        Apps.install("com.example.maps", "Maps", false, "android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH_ADMIN");
        Apps.processName("com.example.maps", "com.example.maps:nav");
        Apps.install("com.example.weather", "Weather", false, "android.permission.ACCESS_COARSE_LOCATION");
        Apps.install("com.example.game", "Game", false, "android.permission.INTERNET");
        Apps.install("com.android.location", "Location", true, "android.permission.ACCESS_FINE_LOCATION");
        Apps.run("com.example.weather", "com.example.game");

        Main main = MainTest.launchAgain();
        main.findViewById(R.id.iv_gps).performClick();
        ((android.view.ViewGroup) main.trackingBubble.findViewById(R.id.tb_lockdown_gps).getParent().getParent()).getChildAt(0).performClick();
        Intent all = shadowOf(main).getNextStartedActivity();
        assertEquals("all", all.getStringExtra("type"));
        assertEquals(View.INVISIBLE, main.trackingBubble.getVisibility());

        TrackingApps tracking = Robolectric.buildActivity(TrackingApps.class, all).setup().get();
        ListView list = tracking.getListView();
        String[] labels = { "Installed Apps", "Maps", "Weather", "System Apps", "Location" };
        int[] scores = { 1000, 7 + 8, 7, 1000, 7 };
        assertEquals(labels.length, list.getAdapter().getCount());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], entry(list, i).getExtra1());
            assertEquals(scores[i], entry(list, i).getCount());
        }
        assertEquals("Installed Apps", ((TextView) tracking.findViewById(R.id.tv_sub_title)).getText().toString());

        // The running variant keeps only location apps that are running: Game runs but lacks
        // location and Maps is not marked running, leaving two entries with Weather second.
        main.trackingRunning(null);
        TrackingApps running = Robolectric.buildActivity(TrackingApps.class, shadowOf(main).getNextStartedActivity()).setup().get();
        list = running.getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Weather", entry(list, 1).getExtra1());
        assertEquals("Running Apps", ((TextView) running.findViewById(R.id.tv_sub_title)).getText().toString());
    }

    @Test
    public void aSecondSystemAppWithTheSameLabelReplacesTheFirstAndKeepsUserApps() {
        // Two system apps share the label Navigation; only one entry with that label is expected,
        // under the system header, while the user app Maps stays.
        Apps.install("com.example.maps", "Maps", false, "android.permission.ACCESS_FINE_LOCATION");
        Apps.install("com.android.nav1", "Navigation", true, "android.permission.ACCESS_FINE_LOCATION", "android.permission.INTERNET");
        Apps.install("com.android.nav2", "Navigation", true, "android.permission.ACCESS_FINE_LOCATION", "android.permission.INTERNET");

        TrackingApps tracking = Robolectric.buildActivity(TrackingApps.class,
                new Intent(Apps.context(), TrackingApps.class).putExtra("type", "all")).setup().get();
        ListView list = tracking.getListView();
        String[] labels = { "Installed Apps", "Maps", "System Apps", "Navigation" };
        assertEquals(labels.length, list.getAdapter().getCount());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], entry(list, i).getExtra1());
        }
        // Both duplicates carry the same permissions, so only a positive score is checked, as the
        // score alone cannot tell which one was kept.
        assertTrue(entry(list, 3).getCount() > 0);
    }
}

/*
 * Drives the pinpoint screen for the camera under Robolectric, with camera and activity-manager
 * shadows, to check which running app it blames for camera use. Each test seeds installed apps,
 * logged access and preferences through shared helpers, launches the activity with open, then
 * checks visible panels, list entries and the intents the screen starts. The setup method clears
 * the camera shadow's static holder and registers a home launcher before every test, because a
 * static value would otherwise carry over from one test to the next.
 */
package com.NorleDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Device.HeldCamera.class, Device.StoppingActivityManager.class })
public class PinpointTest {

    @Before
    public void device() {
        // The holder is a static field on the shadow, so without this reset a holder set by one
        // test would still be present in the next.
        Device.HeldCamera.holder = null;
        // Registers a launcher activity as the answer to the MAIN/HOME intent in the shadow
        // package manager, so a query for the home screen resolves to one result rather than none.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "Home";
        shadowOf(Apps.context().getPackageManager()).addResolveInfoForIntent(home, launcher);
    }

    // setup drives the activity through create, start, resume and visible, so views are laid out
    // when it returns; the device extra picks the sensor being pinpointed.
    static PinpointApp open(String device) {
        Intent intent = new Intent(Apps.context(), PinpointApp.class).putExtra("device", device);
        return Robolectric.buildActivity(PinpointApp.class, intent).setup().get();
    }

    // Reads a TextView's current text; a ClassCastException follows if the id names a view of
    // another kind.
    static String text(PinpointApp pinpoint, int id) {
        return ((TextView) pinpoint.findViewById(id)).getText().toString();
    }

    @Test
    public void pinpointStopsTheLoggedAppsInTurnAndMarksTheOneThatHeldTheCamera() throws Exception {
        // Three camera-permitted apps, the last marked as a system app, are all listed as running
        // along with this app's own package, so each is a candidate.
        Apps.install("com.example.web", "Web", false, "android.permission.CAMERA");
        Apps.install("com.example.spy", "Spy", false, "android.permission.CAMERA");
        Apps.install("com.android.sys", "Sys", true, "android.permission.CAMERA");
        Apps.run("com.example.web", "com.example.spy", "com.android.sys", "com.NorleDex");
        // A logged camera access and an enabled warning preference make the screen open on the
        // warning panel; the shadow then reports Spy as the app holding the camera.
        MainTest.app().logAppAccess("camera", "Camera in use", "");
        MainTest.app().putPrefBoolean("prefs_show_pinpoint_warning", true);
        Device.HeldCamera.holder = "com.example.spy";

        PinpointApp pinpoint = open("camera");
        assertEquals(View.VISIBLE, pinpoint.findViewById(R.id.rl_pinpoint_warning).getVisibility());
        // Ticking the box turns the warning preference off, and the first warning button moves on
        // to the list panel, where the scan runs.
        pinpoint.findViewById(R.id.chk_pinpoint_warning).performClick();
        assertEquals(false, MainTest.app().getPrefBoolean("prefs_show_pinpoint_warning"));
        pinpoint.findViewById(R.id.btn_pinpoint_warning_0).performClick();
        assertEquals(View.VISIBLE, pinpoint.findViewById(R.id.rl_pinpoint_list).getVisibility());

        // Polls for up to a minute, idling the main looper so posted UI updates run and sleeping
        // 20 ms so background work can progress; on timeout the loop just stops and the assertions
        // below report the state.
        long end = System.currentTimeMillis() + 60000;
        while (pinpoint.findViewById(R.id.rl_pinpoint_scanning_finished).getVisibility() != View.VISIBLE
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // Headers have null states and are skipped; Web is cleared, Spy, the reported holder, is
        // most likely, and the system app only could be. Resource names are resolved to ids at
        // runtime, and the label doubles as the assertion message.
        String[] labels = { "Installed Apps", "Web", "Spy", "System Apps", "Sys" };
        String[] states = { null, "pinpoint_not_this_app", "pinpoint_most_likely", null, "pinpoint_could_be" };
        assertEquals(labels.length, pinpoint.appList.size());
        for (int i = 0; i < labels.length; i++) {
            LogEntry entry = pinpoint.appList.get(i);
            assertEquals(labels[i], entry.getApps());
            if (states[i] != null) {
                int id = pinpoint.getResources().getIdentifier(states[i], "string", pinpoint.getPackageName());
                assertEquals(labels[i], pinpoint.getString(id), entry.getExtra2());
            }
        }

        ListView list = pinpoint.getListView();
        // Position 2 is Spy, after the header and Web; passing null as convertView makes the
        // adapter inflate a fresh row.
        View spyRow = list.getAdapter().getView(2, null, list);
        assertEquals(pinpoint.getString(R.string.pinpoint_most_likely), ((TextView) spyRow.findViewById(R.id.tv_app_status)).getText().toString());
        View arrow = spyRow.findViewById(R.id.iv_permissions_arrow);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        // Expanding the row shows its second section, whose uninstall button starts an activity
        // carrying the package URI as data.
        arrow.performClick();
        assertEquals(View.VISIBLE, spyRow.findViewById(R.id.rl_section2).getVisibility());
        spyRow.findViewById(R.id.btn_uninstall).performClick();
        assertEquals("package:com.example.spy", shadowOf(pinpoint).getNextStartedActivity().getDataString());
    }

    @Test
    public void lockedDownAndNotInUseScreens() {
        // Locked plus secured gives the locked-down heading, prefixed with the device name Camera.
        MainTest.app().putPrefBoolean("prefs_camera_locked", true);
        MainTest.app().putPrefBoolean("prefs_camera_secured", true);
        PinpointApp pinpoint = open("camera");
        assertEquals(View.VISIBLE, pinpoint.findViewById(R.id.rl_pinpoint_not_in_use).getVisibility());
        assertEquals("Camera " + pinpoint.getString(R.string.pinpoint_locked_down_heading), text(pinpoint, R.id.tv_pinpoint_not_in_use_heading));

        // With locked cleared but secured still set, the same panel shows the not-in-use heading
        // instead; its first button opens the text logs for the same device and finishes the
        // pinpoint screen.
        MainTest.app().putPrefBoolean("prefs_camera_locked", false);
        pinpoint = open("camera");
        assertEquals("Camera " + pinpoint.getString(R.string.pinpoint_not_in_use_heading), text(pinpoint, R.id.tv_pinpoint_not_in_use_heading));
        pinpoint.findViewById(R.id.btn_pinpoint_not_in_use_0).performClick();
        Intent logs = shadowOf(pinpoint).getNextStartedActivity();
        assertEquals(LogsTextBased.class.getName(), logs.getComponent().getClassName());
        assertEquals("camera", logs.getStringExtra("device"));
        assertTrue(pinpoint.isFinishing());
    }
}

/*
 * Tests Main's lock screen under Robolectric: first and later launches, the rating prompt, turning
 * the dial by touch, fling and precise steps, the centre button and icon popups, pro-only toggles,
 * the camera lock through the device admin, the shackle, the settings and power popups, help mode,
 * a running free edition and the admin result. Static helpers launch Main and wait out its splash,
 * send one-finger touches to the main layout, and read icons and the dial's turn back. Tests set
 * and read Main's fields directly and store preferences before launching to choose the run they
 * start from.
 */
package com.NorleDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * The application under test, which stores the preferences the tests set and check.
     */
    static applicationFunctions app() {
        return (applicationFunctions) RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper's tasks that are due now, without moving the clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Main through its lifecycle with window focus, as the launcher starts it. */
    static Main launch() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        // With focus given, the first test finds layoutDone set and dialWidth above zero.
        controller.windowFocusChanged(true);
        Main main = controller.get();
        // The splash task runs on a background thread and reports back through the main looper;
        // the splash then ends on its cancel or when its fade has run.
        while (main.loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            idle();
            Thread.yield();
        }
        // Advances the clock two seconds so the delayed steps of the splash fade have run before
        // the test looks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return main;
    }

    /** A later run: defaults written before, no rating request due. */
    static Main launchAgain() {
        // With the defaults marked as written, this launch skips the first-run path: it opens no
        // help, and prefs such as prefs_camera_sound stay unset.
        app().putPrefInt("defaultsInitialized", 1);
        // -1 is the value the "never" button stores, so no rating prompt appears.
        app().putPrefLong("prefs_last_rating", -1L);
        return launch();
    }

    static int drawableOf(Main main, int viewId) {
        // The resource id the icon's drawable was created from, comparable with R.drawable values.
        return shadowOf(((ImageView) main.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    static void touch(Main main, int action, long downTime, long time, float x, float y) {
        // A one-pointer event with no meta state, dispatched through mainLayout so the dial's
        // touch handling receives it as it would a finger.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        main.mainLayout.dispatchTouchEvent(event);
        // Returns the event to MotionEvent's pool once dispatched.
        event.recycle();
    }

    static String lastStartedAction(Main main) {
        // Takes the next started intent off the shadow's queue, so a second call sees the one
        // after it.
        return shadowOf(main).getNextStartedActivity().getAction();
    }

    @Test
    public void firstStartWritesDefaultsOpensHelpAndSchedulesTheService() {
        Main main = launch();

        assertEquals(1, app().getPrefInt("defaultsInitialized"));
        // 5000 ms is the first interval step, the one the settings test shows as "5 seconds".
        assertEquals(5000, app().getPrefInt("prefs_interval"));
        // The first run writes this sound alert as on; in launchAgain runs it starts unset.
        assertTrue(app().getPrefBoolean("prefs_camera_sound"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_main).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.iv_splash).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_help_bar).getVisibility());
        assertTrue(main.layoutDone);
        assertTrue(main.dialWidth > 0);
        assertEquals("version 1.0", ((TextView) main.findViewById(R.id.tv_version)).getText().toString());

        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent is unwrapped to the intent it saved, which targets dService.
        Intent scheduled = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(dService.class.getName(), scheduled.getComponent().getClassName());
        // The first run asks for no rating.
        assertNull(main.findViewById(R.id.rl_rating_bubble));
    }

    @Test
    public void laterRunAsksForARatingAndItsAnswersAreKept() {
        // Only the defaults flag is set and prefs_last_rating is unset, so this run asks for a
        // rating.
        app().putPrefInt("defaultsInitialized", 1);
        Main main = launch();

        assertEquals(View.INVISIBLE, main.findViewById(R.id.rl_help_bar).getVisibility());
        assertNotNull(main.findViewById(R.id.rl_rating_bubble));
        main.findViewById(R.id.btn_rating_later).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.rl_rating).getVisibility());
        // "Later" stores a positive time for the ask just made.
        assertTrue(app().getPrefLong("prefs_last_rating") > 0);

        // Within ten days nothing is asked; "never" stops it for good.
        main.maybeShowRating();
        assertEquals(View.GONE, main.findViewById(R.id.rl_rating).getVisibility());
        // 0 puts the last ask far in the past, so the prompt shows again and its buttons can be
        // clicked.
        app().putPrefLong("prefs_last_rating", 0L);
        main.maybeShowRating();
        main.findViewById(R.id.btn_rating_never).performClick();
        assertEquals(-1L, app().getPrefLong("prefs_last_rating"));

        app().putPrefLong("prefs_last_rating", 0L);
        main.maybeShowRating();
        main.findViewById(R.id.btn_rating_now).performClick();
        // "Rate now" opens the store page for the app's own package.
        assertEquals("market://details?id=com.NorleDex", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void turningTheDialLightsThePointedIconAndAFlingKeepsItTurning() {
        Main main = launchAgain();
        // The dial view sits below a top margin here; the finger circles the drawn dial's centre.
        assertTrue(main.dialImage.getTop() > 0);
        // The finger circles the centre button's centre, taken as the drawn dial's centre.
        float centerX = main.centerButton.getLeft() + main.centerButton.getWidth() / 2f;
        float centerY = main.centerButton.getTop() + main.centerButton.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A clockwise quarter from 12 to 3 o'clock.
        for (int step = 0; step <= 10; step++) {
            // Steps of 9 degrees at 200 px out, 100 ms apart: step 0 is straight above the centre
            // (offsets 0, -200) and step 10 straight right (offsets 200, 0).
            double angle = Math.toRadians(step * 9);
            touch(main, step == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, t, t + step * 100,
                    centerX + (float) (200 * Math.sin(angle)), centerY - (float) (200 * Math.cos(angle)));
        }
        // dialAngle is read before each move's turn, so the finger rests once more before it lifts.
        touch(main, MotionEvent.ACTION_MOVE, t, t + 1100, centerX + 200, centerY);
        // The lift comes 900 ms after the last move, too slow to count as a fling.
        touch(main, MotionEvent.ACTION_UP, t, t + 2000, centerX + 200, centerY);

        // Negative is clockwise, so the quarter turn reads about -90, within 5 degrees.
        assertEquals(-90, main.dialAngle, 5);
        // At -90 the bluetooth icon is the pointed one and shows pressed.
        assertEquals(R.drawable.bluetooth_pressed, drawableOf(main, R.id.iv_bluetooth));

        // A quick downward stroke on the right flings the dial on clockwise after the finger lifts.
        t = SystemClock.uptimeMillis();
        // Moving 100 px every 10 ms straight down at 150 px right of centre makes a fast clockwise
        // stroke.
        touch(main, MotionEvent.ACTION_DOWN, t, t, centerX + 150, centerY - 100);
        touch(main, MotionEvent.ACTION_MOVE, t, t + 10, centerX + 150, centerY);
        touch(main, MotionEvent.ACTION_UP, t, t + 20, centerX + 150, centerY + 100);
        // Read at the lift, before the looper has run any fling step.
        double lifted = dialDegrees();
        idle();
        // One idle pass of the fling turns the dial more than a degree further clockwise.
        assertTrue(dialDegrees() < lifted - 1);
    }

    /** The dial's turn as its matrix holds it, negative clockwise, like Main.dialAngle. */
    static double dialDegrees() {
        // For a turn of θ the matrix holds cos θ in MSCALE_X and -sin θ in MSKEW_X, so atan2
        // returns -θ: a 90 degree clockwise turn reads as atan2(-1, 0) = -90. The dial's matrix is
        // static on Main, so it is read without an instance.
        float[] values = new float[9];
        Main.dialMatrix.getValues(values);
        return Math.toDegrees(Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]));
    }

    @Test
    public void preciseRotationIsKeptAndStopsTheDialOnAnIconSlot() {
        Main main = launchAgain();
        // The radio button stores "precise" and sets dialMode to 2; "free" at the end sets it to
        // 1.
        main.findViewById(R.id.rb_precise).performClick();
        assertEquals("precise", app().getPrefString("prefs_dial_rotation"));
        assertEquals(2, main.dialMode);

        // The test sets rotateCount to 2 before checking the slots.
        main.rotateCount = 2;
        main.dialAngle = -47;
        // -47 lies in the mic slot: the call returns true and shows the mic icon pressed.
        assertTrue(main.highlightDialSlot());
        assertEquals(R.drawable.mic_pressed, drawableOf(main, R.id.iv_mic));
        main.dialAngle = -30;
        // -30 lies between slots, so nothing is highlighted and the call returns false.
        assertFalse(main.highlightDialSlot());

        // Turned a degree a move, the dial stops on the camera slot, then leaves it once the
        // finger has turned the slot's width, and goes on past the mic slot.
        main.rotateCount = 0;
        main.dialInitialized = false;
        for (int move = 0; move < 5; move++) {
            main.rotateDial(1);
        }
        assertEquals(-2, dialDegrees(), 0.5);
        for (int move = 0; move < 55; move++) {
            main.rotateDial(1);
        }
        // After sixty one-degree moves the dial is past -50 and the camera icon is back on its
        // unpressed white drawable.
        assertTrue(dialDegrees() < -50);
        assertEquals(R.drawable.camera_white, drawableOf(main, R.id.iv_camera));

        // With no finger on the dial, a fling's steps stop on the next slot.
        main.dialInitialized = true;
        // Twenty steps of 3 degrees could carry the dial 60 degrees, yet it stops between -90 and
        // -95, the bluetooth slot of the touch test.
        for (int move = 0; move < 20; move++) {
            main.rotateDial(3);
        }
        assertTrue(dialDegrees() < -90 && dialDegrees() > -95);
        // The turn a fling spent on the slot is not taken by the next finger move.
        main.dialInitialized = false;
        // A one-degree finger move leaves the dial in that same range.
        main.rotateDial(1);
        assertTrue(dialDegrees() < -90 && dialDegrees() > -95);

        main.findViewById(R.id.rb_free).performClick();
        assertEquals("free", app().getPrefString("prefs_dial_rotation"));
        assertEquals(1, main.dialMode);
    }

    @Test
    public void centreButtonOpensThePopupOfThePointedIcon() {
        Main main = launchAgain();
        View centre = main.findViewById(R.id.iv_lock_center_button);

        // At the starting angle of 0 the camera popup opens.
        centre.performClick();
        assertEquals(View.VISIBLE, main.cameraBubble.getVisibility());

        // The angles this test uses: -47 opens the mic popup, 178 tracking, 90 logs and 45
        // settings; opening the mic popup also closes the camera one.
        main.dialAngle = -47;
        centre.performClick();
        assertEquals(View.VISIBLE, main.micBubble.getVisibility());
        assertEquals(View.INVISIBLE, main.cameraBubble.getVisibility());

        main.dialAngle = 178;
        centre.performClick();
        assertEquals(View.VISIBLE, main.trackingBubble.getVisibility());
        main.dialAngle = 90;
        centre.performClick();
        assertEquals(View.VISIBLE, main.logsBubble.getVisibility());
        main.dialAngle = 45;
        centre.performClick();
        assertEquals(View.VISIBLE, main.settingsBubble.getVisibility());

        // Between the ranges a click does nothing.
        main.dialAngle = -25;
        // -25 falls in no range, so the settings popup stays open and no other one opens.
        centre.performClick();
        assertEquals(View.VISIBLE, main.settingsBubble.getVisibility());
        assertEquals(View.INVISIBLE, main.micBubble.getVisibility());
    }

    @Test
    public void iconPopupsOpenOneAtATimeAndCloseAgain() {
        Main main = launchAgain();
        main.findViewById(R.id.iv_camera).performClick();
        assertEquals(View.VISIBLE, main.cameraBubble.getVisibility());
        // Opening a second icon's popup closes the first, and a second click on the same icon
        // closes its own.
        main.findViewById(R.id.iv_wifi).performClick();
        assertEquals(View.VISIBLE, main.wifiBubble.getVisibility());
        assertEquals(View.INVISIBLE, main.cameraBubble.getVisibility());
        main.findViewById(R.id.iv_wifi).performClick();
        assertEquals(View.INVISIBLE, main.wifiBubble.getVisibility());

        main.findViewById(R.id.iv_settings).performClick();
        // While not powered off, the settings popup shows the green power button.
        assertEquals(R.drawable.power_button_green, drawableOf(main, R.id.iv_power_button));
        main.findViewById(R.id.tv_settings_close).performClick();
        assertEquals(View.INVISIBLE, main.settingsBubble.getVisibility());
    }

    @Test
    public void freeEditionLockShowsTheProToastAndLeavesTheToggleOff() {
        Main main = launchAgain();
        ToggleButton toggle = (ToggleButton) main.findViewById(R.id.tb_lockdown_mic);
        // In this edition the click is undone: the toggle ends unchecked, the lock pref stays
        // false and the pro toast shows.
        toggle.performClick();

        assertFalse(toggle.isChecked());
        assertFalse(app().getPrefBoolean("prefs_recorder_locked"));
        assertEquals("This feature requires D-Vasive Pro", ShadowToast.getTextOfLatestToast());

        ToggleButton silent = (ToggleButton) main.findViewById(R.id.tb_silent_mode_wifi);
        // Silent mode is gated the same way and stays off.
        silent.performClick();
        assertFalse(silent.isChecked());
        assertFalse(app().getPrefBoolean("prefs_wifi_silent"));

        // While powered off the click is undone without the pro check.
        app().putPrefBoolean("prefs_power_off", true);
        // With the power off, the powered_off toast shows in place of the pro one.
        toggle.performClick();
        assertFalse(toggle.isChecked());
        assertEquals(main.getString(R.string.powered_off), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraLockGoesThroughTheDeviceAdminAndTheFourthLockLiftsTheShackle() {
        Main main = launchAgain();
        DevicePolicyManager dpm = (DevicePolicyManager) main.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(main, DVAdminReceiver.class);

        // Without admin rights the system request is started first.
        main.setCameraDisabled(true);
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertFalse(app().getPrefBoolean("prefs_camera_locked"));

        // With the admin active and the other three locks already set, locking the camera
        // completes all four.
        shadowOf(dpm).setActiveAdmin(admin);
        app().putPrefBoolean("prefs_recorder_locked", true);
        app().putPrefBoolean("prefs_bluetooth_locked", true);
        app().putPrefBoolean("prefs_wifi_locked", true);
        main.setCameraDisabled(true);

        assertTrue(dpm.getCameraDisabled(admin));
        assertTrue(app().getPrefBoolean("prefs_camera_locked"));
        // The camera icon switches to its activated drawable and the shackle animation starts.
        assertEquals(R.drawable.camera_activated, drawableOf(main, R.id.iv_camera));
        assertTrue(main.animating);
        finishShackleAnimation(main);
        // Once the animation has run, the shackle is stored as down.
        assertTrue(app().getPrefBoolean("prefs_shackle_down"));

        // Unlocking one device drops the shackle but keeps the other locks.
        main.setCameraDisabled(false);
        assertFalse(dpm.getCameraDisabled(admin));
        finishShackleAnimation(main);
        assertFalse(app().getPrefBoolean("prefs_shackle_down"));
        assertTrue(app().getPrefBoolean("prefs_wifi_locked"));
        assertFalse(app().getPrefBoolean("prefs_camera_locked"));
    }

    static void finishShackleAnimation(Main main) {
        // One second of clock is long enough for the shackle animation in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void alertSettingsPerDeviceAreStored() {
        Main main = launchAgain();
        // launchAgain wrote no defaults, so each toggle starts off and one click turns it on; the
        // microphone's prefs use the "recorder" key.
        main.findViewById(R.id.tb_camera_sound).performClick();
        main.findViewById(R.id.tb_mic_vibrate).performClick();
        main.findViewById(R.id.tb_bluetooth_sound).performClick();
        main.findViewById(R.id.tb_wifi_vibrate).performClick();
        main.findViewById(R.id.tb_gps_sound).performClick();

        assertTrue(app().getPrefBoolean("prefs_camera_sound"));
        assertTrue(app().getPrefBoolean("prefs_recorder_vibrate"));
        assertTrue(app().getPrefBoolean("prefs_bluetooth_sound"));
        assertTrue(app().getPrefBoolean("prefs_wifi_vibrate"));
        assertTrue(app().getPrefBoolean("prefs_gps_sound"));

        // Opening a popup shows the stored state.
        app().putPrefBoolean("prefs_camera_sound", false);
        main.findViewById(R.id.iv_camera).performClick();
        assertFalse(((ToggleButton) main.findViewById(R.id.tb_camera_sound)).isChecked());
    }

    @Test
    public void shackleFlingIsProOnlyAndLiftOrDropSetsEveryLock() {
        Main main = launchAgain();
        long t = SystemClock.uptimeMillis();
        // A downward drag from just below the shackle's top on the dial's centre line, 20 px every
        // 10 ms.
        float x = Main.dialCenterX;
        touch(main, MotionEvent.ACTION_DOWN, t, t, x, main.shackleTop + 5);
        touch(main, MotionEvent.ACTION_MOVE, t, t + 10, x, main.shackleTop + 25);
        touch(main, MotionEvent.ACTION_UP, t, t + 20, x, main.shackleTop + 45);
        // In this edition the gesture only shows the pro toast and leaves the shackle up.
        assertEquals("This feature requires D-Vasive Pro", ShadowToast.getTextOfLatestToast());
        assertFalse(app().getPrefBoolean("prefs_shackle_down"));

        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) main.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // liftShackle sets all four locks, stores the shackle as down and turns wifi off; the
        // animation has ended afterwards.
        main.liftShackle();
        finishShackleAnimation(main);
        assertTrue(app().getPrefBoolean("prefs_shackle_down"));
        for (String lock : new String[] { "camera", "recorder", "bluetooth", "wifi" }) {
            assertTrue(app().getPrefBoolean("prefs_" + lock + "_locked"));
        }
        assertFalse(wifi.isWifiEnabled());
        assertFalse(main.animating);

        // dropShackle clears all four locks and stores the shackle as up.
        main.dropShackle();
        finishShackleAnimation(main);
        assertFalse(app().getPrefBoolean("prefs_shackle_down"));
        for (String lock : new String[] { "camera", "recorder", "bluetooth", "wifi" }) {
            assertFalse(app().getPrefBoolean("prefs_" + lock + "_locked"));
        }
    }

    @Test
    public void settingsAreStoredAndTheAdvancedTabOffersUninstall() {
        Main main = launchAgain();
        main.findViewById(R.id.iv_settings).performClick();

        SeekBar seek = (SeekBar) main.findViewById(R.id.sb_interval);
        // setProgress does not call onStopTrackingTouch, so the test calls the listener itself, as
        // lifting a finger would.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seek).getOnSeekBarChangeListener();
        String[] labels = { "5 seconds", "10 seconds", "30 seconds", "1 minute", "10 minutes", "30 minutes", "1 hour" };
        int[] values = { 5000, 10000, 30000, 60000, 600000, 1800000, 3600000 };
        // Each step stores its interval in ms and shows its label, e.g. step 3 stores 60000 and
        // shows "1 minute".
        for (int step = 0; step <= 6; step++) {
            seek.setProgress(step);
            listener.onStopTrackingTouch(seek);
            assertEquals(values[step], app().getPrefInt("prefs_interval"));
            assertEquals(labels[step], main.intervalValue.getText().toString());
        }
        // Reopening the popup puts the bar back on the stored step.
        main.findViewById(R.id.iv_settings).performClick();
        seek.setProgress(0);
        main.findViewById(R.id.iv_settings).performClick();
        assertEquals(6, seek.getProgress());

        // Pausing stores the flag and a start time above zero.
        main.findViewById(R.id.tb_pause_detection).performClick();
        assertTrue(app().getPrefBoolean("prefs_pause_detection"));
        assertTrue(app().getPrefLong("prefs_pause_start_time") > 0);
        // The vibration gesture setting is held in Main's field.
        main.findViewById(R.id.tb_vibration_gestures).performClick();
        assertTrue(main.vibrationGestures);
        main.findViewById(R.id.btn_enhance_battery).performClick();
        assertTrue(app().getPrefBoolean("prefs_enhanced_battery_on"));
        // Turning alert sensitivity on clears this hit flag, set here by hand.
        app().putPrefBoolean("prefs_alert_sensitivity_hit_mic", true);
        main.findViewById(R.id.btn_alert_sensitivity).performClick();
        assertTrue(app().getPrefBoolean("prefs_alert_sensitivity"));
        assertFalse(app().getPrefBoolean("prefs_alert_sensitivity_hit_mic"));

        // The advanced tab hides the basic settings, the battery button among them, and shows an
        // uninstall button that asks to delete the app's own package.
        main.findViewById(R.id.btn_settings_advanced).performClick();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.sv_settings_basic).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_uninstall_dvasive).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btn_enhance_battery).getVisibility());
        main.findViewById(R.id.btn_uninstall_dvasive).performClick();
        Intent delete = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.NorleDex", delete.getDataString());

        // The inline help view is added as mainLayout's last child and shows the alert sensitivity
        // text.
        main.findViewById(R.id.settings_help_alert_sensitivity).performClick();
        TextView inline = (TextView) main.mainLayout.getChildAt(main.mainLayout.getChildCount() - 1).findViewById(R.id.tv_help_inline_content);
        assertEquals(main.getString(R.string.inline_alert_sensitivity), inline.getText().toString());

        // The basic tab hides the advanced one again.
        main.findViewById(R.id.btn_settings_basic).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.sv_settings_basic).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.rl_settings_advanced).getVisibility());
    }

    @Test
    public void powerOffClearsTheLocksAndPowerOnStartsAgain() {
        Main main = launchAgain();
        app().putPrefBoolean("prefs_wifi_locked", true);
        app().putPrefBoolean("prefs_recorder_locked", true);
        main.findViewById(R.id.iv_power_button).performClick();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation dialog's positive button powers off, and idling runs the work it
        // posted.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertTrue(app().getPrefBoolean("prefs_power_off"));
        // Powering off clears the locks set before, shows the power-off bar and leaves no alarm
        // scheduled.
        assertFalse(app().getPrefBoolean("prefs_wifi_locked"));
        assertFalse(app().getPrefBoolean("prefs_recorder_locked"));
        assertEquals(View.VISIBLE, main.powerOffBar.getVisibility());
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        // Powering on waits for the service to finish powering off.
        main.togglePower(null);
        // With prefs_powering_off not yet cleared, the first call keeps prefs_power_off set.
        assertTrue(app().getPrefBoolean("prefs_power_off"));
        app().putPrefBoolean("prefs_powering_off", false);
        main.togglePower(null);
        assertFalse(app().getPrefBoolean("prefs_power_off"));
        assertEquals(View.INVISIBLE, main.powerOffBar.getVisibility());
        // Powering on hides the bar, shows the starting toast and schedules the alarm again.
        assertEquals(main.getString(R.string.power_starting), ShadowToast.getTextOfLatestToast());
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void helpModeExplainsEachPartAndLinksTheWalkthrough() {
        Main main = launchAgain();
        // Help mode shows the help bar and the dial's help marker.
        main.findViewById(R.id.iv_help).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_help_bar).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_help_dial).getVisibility());

        // In help mode an icon click shows that part's help title and text and leaves its popup
        // closed.
        main.findViewById(R.id.iv_bluetooth).performClick();
        assertEquals(View.INVISIBLE, main.bluetoothBubble.getVisibility());
        assertEquals("Bluetooth", ((TextView) main.findViewById(R.id.tv_help_title)).getText().toString());
        assertEquals(main.getString(R.string.help_bluethooth), ((TextView) main.findViewById(R.id.tv_help_content)).getText().toString());
        main.findViewById(R.id.iv_help_shackle).performClick();
        assertEquals("Shackle", ((TextView) main.findViewById(R.id.tv_help_title)).getText().toString());

        // The walkthrough button starts an ACTION_VIEW intent.
        main.findViewById(R.id.btn_walkthrough).performClick();
        assertEquals(Intent.ACTION_VIEW, lastStartedAction(main));

        // A click on the help bar leaves help mode, after which icons open their popups again.
        main.findViewById(R.id.rl_help_bar).performClick();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.rl_help_bar).getVisibility());
        assertEquals(View.INVISIBLE, main.helpBubble.getVisibility());
        main.findViewById(R.id.iv_bluetooth).performClick();
        assertEquals(View.VISIBLE, main.bluetoothBubble.getVisibility());
    }

    @Test
    public void runningFreeEditionIsShownWithItsUninstall() {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // A running service in the free edition's process makes Main show its banner.
        ActivityManager.RunningServiceInfo free = new ActivityManager.RunningServiceInfo();
        free.process = "com.dVasive";
        free.service = new ComponentName("com.dVasive", "com.dVasive.Service");
        shadowOf(am).setServices(Collections.singletonList(free));

        Main main = launchAgain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_free_version_running).getVisibility());
        // Uninstalling asks to delete the free edition's package and finishes Main.
        main.uninstallFreeVersion(null);
        Intent delete = shadowOf(main).getNextStartedActivity();
        assertEquals("package:com.dVasive", delete.getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void adminAnswerFinishesOrRefusesTheCameraLock() {
        // The admin rights went while the shackle was down: the first resume, before layout has
        // built the slides, drops the shackle and keeps the other locks.
        app().putPrefBoolean("prefs_shackle_down", true);
        app().putPrefBoolean("prefs_wifi_locked", true);
        Main main = launchAgain();
        // animating is false: the shackle was dropped with no animation.
        assertFalse(main.animating);
        assertFalse(app().getPrefBoolean("prefs_shackle_down"));
        assertTrue(app().getPrefBoolean("prefs_wifi_locked"));

        DevicePolicyManager dpm = (DevicePolicyManager) main.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Request code 1 with result 0, RESULT_CANCELED, and no admin active gives the
        // not_administrator toast and stores no lock.
        main.onActivityResult(1, 0, null);
        assertEquals(main.getString(R.string.not_administrator), ShadowToast.getTextOfLatestToast());
        assertFalse(app().getPrefBoolean("prefs_camera_locked"));

        shadowOf(dpm).setActiveAdmin(new ComponentName(main, DVAdminReceiver.class));
        // With the admin active, RESULT_OK (-1) stores prefs_camera_secured, disables the camera
        // through the policy and checks the camera toggle.
        main.onActivityResult(1, -1, null);
        assertTrue(app().getPrefBoolean("prefs_camera_secured"));
        assertTrue(dpm.getCameraDisabled(new ComponentName(main, DVAdminReceiver.class)));
        assertTrue(((ToggleButton) main.findViewById(R.id.tb_lockdown_camera)).isChecked());
    }
}

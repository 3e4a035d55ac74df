/*
 * Runs the main padlock screen: a rotating dial whose angle picks one of eight icons (camera,
 * microphone, Bluetooth, Wi-Fi, tracking, help, logs, settings), each opening a popup bubble of
 * toggles. Every setting is stored through the application object's preference helpers, and the
 * lockdown toggles also act on the device where the code can: the camera through device policy,
 * Bluetooth and Wi-Fi by switching them off. When all four lock preferences are set,
 * checkAllLocked starts the shackle lift; clearing one while "prefs_shackle_down" is set calls
 * dropShackle. onCreate binds views and state, the first focus gain measures the screen and places
 * every icon around the dial, and rotateDial turns the dial matrix for the touch and fling
 * listeners. A background service is scheduled through AlarmManager unless the power-off
 * preference is set.
 */
package com.NorleDex;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.Date;
import java.util.List;

/**
 * Main activity with the lock dial.
 *
 */
public class Main extends Activity {

    /**
     * Static handle to the activity's content frame, set at the end of onCreate, so the static
     * reset*Icon and slideShackleBack methods can reach widgets without an activity instance; it
     * points at the views of the most recently created Main.
     */
    public static View rootView;
    /**
     * Static reference to the most recently created Main, assigned in onCreate.
     */
    public static Context appContext;
    // Components
    ImageView shackleImage, lockBodyImage, cameraIcon, micIcon, bluetoothIcon, wifiIcon,
            gpsIcon, helpIcon, logsIcon, settingsIcon,
            centerButton, helpShackleIcon, helpDialIcon, splashImage, lockBodyDsImage;
    /**
     * Popup panels. onOpenPopupBubble hides every other bubble before toggling the chosen one, so
     * that path leaves at most the chosen bubble visible.
     */
    RelativeLayout mainLayout, trackingBubble, settingsBubble,
            cameraBubble, micBubble, bluetoothBubble, wifiBubble, logsBubble, helpBubble,
            powerOffBar, helpBar;
    RadioGroup dialOptions;
    RadioButton freeRadio, preciseRadio;
    ToggleButton cameraLockToggle, micLockToggle, bluetoothLockToggle, wifiLockToggle;
    ProgressBar splashProgress;
    TextView intervalValue;
    SeekBar intervalSeek;

    // Application and service state
    public boolean layoutDone, shackleBusy, shacklePendingDown;
    /**
     * The Application object, cast in onCreate. Every preference read and write in this class goes
     * through it, so it must be assigned before any click handler or lifecycle step that reads
     * preferences.
     */
    applicationFunctions appFunctions;
    Intent serviceIntent;
    /**
     * Read from a string resource. Any value other than "pro" makes the lockdown and silent
     * toggles snap back to off and show the pro toast.
     */
    String licenseType;

    // Layout dimension data
    RelativeLayout.LayoutParams layoutParams;
    static Bitmap dialBitmap;
    /**
     * Static rotation matrix of the dial image. It outlives a single activity, so onCreate resets
     * it. rotateDial reads the current angle back out of it before applying each new turn.
     */
    static Matrix dialMatrix;
    ImageView dialImage;
    /**
     * dialTop is the top of the lock body, computed in the one-time layout pass. dialWidth and
     * dialHeight give the pivot used by rotateDial and the origin used by angleOf.
     */
    int dialTop, dialWidth, dialHeight, screenHeight;
    /**
     * Static horizontal center of the dial, half the measured lock body width, written during the
     * layout pass.
     */
    static int dialCenterX;

    /**
     * It is one eighth of the shackle image width, so a 160 px wide shackle slides 20 px.
     */
    static int shackleSlide; // Vertical movement of the shackle.
    /**
     * Chosen during layout from "prefs_shackle_down": true when that preference is false.
     * liftShackle and dropShackle pick which of their two animations to run from it.
     */
    private boolean shackleUp;
    /**
     * Guard raised when a shackle animation starts. While it is true, further lift or drop
     * requests are ignored until it is cleared.
     */
    boolean animating;
    /**
     * Edges recorded in the layout pass: the bottom of the camera icon, the left edges of the mic
     * and Bluetooth icons, the top of the GPS icon, the right edges of the settings and logs
     * icons, and the shackle's top margin and base.
     */
    int cameraBottom,
                micLeft,
                bluetoothLeft,
                gpsBottom,
                settingsRight,
                logsRight,
                shackleTop,
                shackleBaseTop;
    /**
     * Reused buffer for the dial matrix's nine values, so rotateDial allocates nothing per touch
     * event.
     */
    float[] matrixValues = new float[9];

    // Dial
    boolean dialInitialized;
    /**
     * Number of rotations actually applied since onCreate. Both highlight methods do nothing until
     * it exceeds 1, so the first applied step never highlights an icon.
     */
    int rotateCount;
    /**
     * Dial rotation in whole degrees, between -180 and 180, derived from the matrix at the start
     * of each rotateDial call. The center button and both highlight methods compare it against
     * fixed ranges.
     */
    float dialAngle;
    // The turn a precise dial held on a slot has not taken yet.
    float snapHeldDegrees;

    GestureDetector gestureDetector;
    /**
     * Five flags, all false at creation.
     */
    boolean[] pressedFlags;
    /**
     * Shackle slide animations.
     */
    Animation shackleLiftIn, shackleLiftOut, shackleDropIn, shackleDropOut;

    // Preference fields
    boolean vibrationGestures;

    /**
     * When true, taps on icons show help text through doHelpBubbles instead of opening popups.
     * onClickHelp flips it.
     */
    private boolean helpMode;
    /**
     * True only when onCreate has just written the default preferences. It makes the first layout
     * pass open help, and adds first-run text to the help bubble.
     */
    private boolean firstRun;

    // 1 = free dial rotation, 2 = precise dial rotation
    int dialMode;

    /**
     * Splash loader started in onCreate. It is cancelled when layout finishes, on stop and on
     * destroy.
     */
    LoadTask loadTask;
    /**
     * Device policy service and this app's admin receiver component. Disabling the camera works
     * only while that component is an active admin.
     */
    DevicePolicyManager devicePolicyManager;
    ComponentName adminComponent;

    /**
     * isEnabling true means locking the camera. Without admin rights it opens the add-device-admin
     * screen with request code 1 and leaves the rest to onActivityResult. With admin rights it
     * disables the camera, stores both camera preferences, checks the toggle, highlights the icon
     * and lets checkAllLocked lift the shackle. Unlocking releases the policy only while admin is
     * active, then always clears the preferences, toggle and icon, and drops the shackle if it was
     * down.
     */
    @TargetApi(14)
    public void setCameraDisabled(boolean isEnabling) {
        if (isEnabling) {
            if (!devicePolicyManager.isAdminActive(adminComponent)) {
                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                // Request code 1 is the value onActivityResult checks to finish this lock once the
                // user answers.
                startActivityForResult(intent, 1);
            } else {
                devicePolicyManager.setCameraDisabled(adminComponent, true);
                // The secured and locked flags are always written together, here and in every
                // other camera path, so they never disagree.
                appFunctions.putPrefBoolean("prefs_camera_secured", true);
                appFunctions.putPrefBoolean("prefs_camera_locked", true);

                ToggleButton tb = (ToggleButton) this.findViewById(R.id.tb_lockdown_camera);
                tb.setChecked(true);

                cameraIcon.setImageResource(getDrawableId(this, "camera_activated"));
                checkAllLocked();
            }
        } else {
            if (devicePolicyManager.isAdminActive(adminComponent)) {
                devicePolicyManager.setCameraDisabled(adminComponent, false);
            }

            appFunctions.putPrefBoolean("prefs_camera_secured", false);
            appFunctions.putPrefBoolean("prefs_camera_locked", false);

            ToggleButton tb = (ToggleButton) this.findViewById(R.id.tb_lockdown_camera);
            tb.setChecked(false);

            cameraIcon.setImageResource(getDrawableId(this, "camera_white"));

            if(appFunctions.getPrefBoolean("prefs_shackle_down")) {
                // Raised just before dropShackle. onClickLockCenter clears it again.
                shacklePendingDown = true;
                dropShackle();
            }
        }
    }

    // Settings popup windows
    public void onClickSettingsBasic(View v) {
        // Shows the basic settings tab: the advanced panel is hidden, the basic scroll view shown,
        // and the tab backgrounds swapped to mark basic as active.
        findViewById(R.id.rl_settings_advanced).setVisibility(View.INVISIBLE);
        findViewById(R.id.sv_settings_basic).setVisibility(View.VISIBLE);

        findViewById(R.id.btn_settings_basic).setBackgroundResource(R.drawable.folder_tab_active);
        findViewById(R.id.btn_settings_advanced).setBackgroundResource(R.drawable.folder_tab);
    }

    public void onClickSettingsAdvanced(View v) {
        findViewById(R.id.sv_settings_basic).setVisibility(View.INVISIBLE);

        findViewById(R.id.btn_settings_basic).setBackgroundResource(R.drawable.folder_tab);
        findViewById(R.id.btn_settings_advanced).setBackgroundResource(R.drawable.folder_tab_active);

        findViewById(R.id.rl_settings_advanced).setVisibility(View.VISIBLE);

        // On a major version above 3 the battery option and its help are hidden and the uninstall
        // controls shown. On 3 or lower the visibility set by the layout is kept.
        if (appFunctions.getAndroidMajorVersion() > 3) {
            findViewById(R.id.settings_help_battery).setVisibility(View.INVISIBLE);
            findViewById(R.id.tv_enhance_battery).setVisibility(View.INVISIBLE);
            findViewById(R.id.btn_enhance_battery).setVisibility(View.INVISIBLE);
            findViewById(R.id.btn_uninstall_dvasive).setVisibility(View.VISIBLE);
            findViewById(R.id.settings_help_uninstall).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_uninstall).setVisibility(View.VISIBLE);
        }
    }

    private boolean isFreeVersionRunning() {
        // Scans every running service and returns true on the first whose process name equals a
        // fixed package name. The first layout pass uses it to stop this app's service and show
        // the rl_free_version_running panel instead.
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo service : services) {
            if (service.process.equals("com.dVasive")) {
                return true;
            }
        }

        return false;
    }

    public static int getDrawableId(Context context, String name)
    {
        // Looks a drawable up by name at run time, so icon states can be chosen by string such as
        // "camera_activated". getIdentifier returns 0 when no drawable has that name.
        return context.getResources().getIdentifier("drawable/" + name, null, context.getPackageName());
    }

    private void initSettingsToggles() {
        ToggleButton tb;

        // Alert Section
        tb = (ToggleButton) findViewById((R.id.tb_camera_sound));
        // Copies each stored preference into its toggle, radio button and seek bar. It runs every
        // time a popup opens outside help mode, so popups always show saved state.
        tb.setChecked(appFunctions.getPrefBoolean("prefs_camera_sound"));

        tb = (ToggleButton) findViewById((R.id.tb_camera_vibrate));
        tb.setChecked(appFunctions.getPrefBoolean("prefs_camera_vibrate"));

        tb = (ToggleButton) findViewById(R.id.tb_silent_mode_camera);
        tb.setChecked(appFunctions.getPrefBoolean("prefs_camera_silent"));

        cameraLockToggle.setChecked(appFunctions.getPrefBoolean("prefs_camera_locked"));

        tb = (ToggleButton) findViewById((R.id.tb_mic_sound));
        tb.setChecked(appFunctions.getPrefBoolean("prefs_recorder_sound"));

        tb = (ToggleButton) findViewById((R.id.tb_mic_vibrate));
        tb.setChecked(appFunctions.getPrefBoolean("prefs_recorder_vibrate"));

        tb = (ToggleButton) findViewById(R.id.tb_silent_mode_mic);
        tb.setChecked(appFunctions.getPrefBoolean("prefs_recorder_silent"));

        micLockToggle.setChecked(appFunctions.getPrefBoolean("prefs_recorder_locked"));

        tb = (ToggleButton) findViewById((R.id.tb_bluetooth_sound));
        tb.setChecked(appFunctions.getPrefBoolean("prefs_bluetooth_sound"));

        tb = (ToggleButton) findViewById((R.id.tb_bluetooth_vibrate));
        tb.setChecked(appFunctions.getPrefBoolean("prefs_bluetooth_vibrate"));

        tb = (ToggleButton) findViewById(R.id.tb_silent_mode_bluetooth);
        tb.setChecked(appFunctions.getPrefBoolean("prefs_bluetooth_silent"));

        bluetoothLockToggle.setChecked(appFunctions.getPrefBoolean("prefs_bluetooth_locked"));

        tb = (ToggleButton) findViewById((R.id.tb_wifi_sound));
        tb.setChecked(appFunctions.getPrefBoolean("prefs_wifi_sound"));

        tb = (ToggleButton) findViewById((R.id.tb_wifi_vibrate));
        tb.setChecked(appFunctions.getPrefBoolean("prefs_wifi_vibrate"));

        tb = (ToggleButton) findViewById(R.id.tb_silent_mode_wifi);
        tb.setChecked(appFunctions.getPrefBoolean("prefs_wifi_silent"));

        wifiLockToggle.setChecked(appFunctions.getPrefBoolean("prefs_wifi_locked"));

        tb = (ToggleButton) findViewById((R.id.tb_pause_detection));
        tb.setChecked(appFunctions.getPrefBoolean("prefs_pause_detection"));

        // Advanced Settings
        tb = (ToggleButton) findViewById(R.id.btn_enhance_battery);
        tb.setChecked(appFunctions.getPrefBoolean("prefs_enhanced_battery_on"));

        tb = (ToggleButton) findViewById(R.id.btn_alert_sensitivity);
        tb.setChecked(appFunctions.getPrefBoolean("prefs_alert_sensitivity"));

        // Vibration Gestures
        tb = (ToggleButton) findViewById(R.id.tb_vibration_gestures);
        if (appFunctions.getPrefBoolean("prefs_vibration_gestures")) {
            // Also refreshes the vibrationGestures field, so a preference changed elsewhere takes
            // effect the next time a popup opens.
            vibrationGestures = true;
            tb.setChecked(true);
        } else {
            vibrationGestures = false;
            tb.setChecked(false);
        }

        // Dial Rotation
        String dialRotation = appFunctions.getPrefString("prefs_dial_rotation");

        // Only the exact string "precise" checks the precise radio. Checking a radio inside the
        // group can fire the DialRotationListener that onCreate registered.
        if(dialRotation.equals("precise")) {
            preciseRadio.setChecked(true);
        } else {
            freeRadio.setChecked(true);
        }

        // Interval
        String intervalText = "5 seconds";
        int intervalPref = appFunctions.getPrefInt("prefs_interval");
        int seekBarProgress = 0;

        // Maps the stored interval in milliseconds to seek-bar step 0 to 6 and a label. For
        // example, 30000 gives step 2 and "30 seconds". A value matching none of the seven cases
        // keeps the defaults, step 0 and "5 seconds".
        switch (intervalPref) {
            case 5000:
                intervalText = "5 seconds";
                seekBarProgress = 0;
                break;

            case 10000:
                intervalText = "10 seconds";
                seekBarProgress = 1;
                break;

            case 30000:
                intervalText = "30 seconds";
                seekBarProgress = 2;
                break;

            case 60000:
                intervalText = "1 minute";
                seekBarProgress = 3;
                break;

            case 600000:
                intervalText = "10 minutes";
                seekBarProgress = 4;
                break;

            case 1800000:
                intervalText = "30 minutes";
                seekBarProgress = 5;
                break;

            case 3600000:
                intervalText = "1 hour";
                seekBarProgress = 6;
                break;
        }

        intervalSeek.setProgress(seekBarProgress);
        intervalValue.setText(intervalText);
        // A new listener replaces the previous one on each call.
        intervalSeek.setOnSeekBarChangeListener(new IntervalSeekBarListener(this));
    }

    public void onClickCameraLockdown(View view) {
        // When powered off the tap is undone, with a toast and a 35 ms vibration. Without the pro
        // license the toggle is forced off. Otherwise the preference is saved first. On a major
        // version above 3 the device-policy path follows; on older versions only the icon and
        // shackle change.
        ToggleButton tb = (ToggleButton) view;

        if(appFunctions.getPrefBoolean("prefs_power_off")) {
            // The toggle has already flipped by the time its click handler runs, so toggle() puts
            // it back to its previous state.
            tb.toggle();
            Toast.makeText(Main.this, getResources().getString(R.string.powered_off), Toast.LENGTH_SHORT).show();
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(35);
        } else {
            if (!licenseType.equals("pro")) {
                tb.setChecked(false);
                showProToast();
            } else {
                // Saved before the branch. On the device-policy path, setCameraDisabled or
                // onActivityResult may overwrite it once the admin request is answered.
                appFunctions.putPrefBoolean("prefs_camera_locked", tb.isChecked());

                if (tb.isChecked()) {
                    if (appFunctions.getAndroidMajorVersion() > 3) {
                        setCameraDisabled(true);
                    } else {
                        cameraIcon.setImageResource(getDrawableId(Main.this, "camera_activated"));
                        checkAllLocked();
                    }
                } else {
                    if (appFunctions.getAndroidMajorVersion() > 3) {
                        setCameraDisabled(false);
                    } else {
                        cameraIcon.setImageResource(getDrawableId(Main.this, "camera_white"));
                        if(appFunctions.getPrefBoolean("prefs_shackle_down")) {
                            shacklePendingDown = true;
                            dropShackle();
                        }
                    }
                }
            }
        }
    }

    public void onClickCameraSilent(View view) {
        // The silent option is pro-only: without the license the toggle is forced off and nothing
        // is stored.
        if (!licenseType.equals("pro")) {
            ToggleButton tb = (ToggleButton) view;
            tb.setChecked(false);
            showProToast();
        } else {
            ToggleButton tb = (ToggleButton) view;
            appFunctions.putPrefBoolean("prefs_camera_silent", tb.isChecked());
        }
    }

    public void onClickCameraSound(View view) {
        // Sound and vibrate options have no license or power check. They store the checked state
        // as it is.
        ToggleButton tb = (ToggleButton) view;
        appFunctions.putPrefBoolean("prefs_camera_sound", tb.isChecked());
    }

    public void onClickCameraVibrate(View view) {
        ToggleButton tb = (ToggleButton) view;
        appFunctions.putPrefBoolean("prefs_camera_vibrate", tb.isChecked());
    }

    public void onOpenPopupBubble(View view) {
        // Help
        if (helpMode) {
            doHelpBubbles(view);
        } else {
            initSettingsToggles();

            if (vibrationGestures) {
                vibrateShort();
            }

            RelativeLayout bubble;

            // An id matching no case shows nothing, although toggles were still refreshed and the
            // vibration still given.
            switch (view.getId()) {
                case R.id.iv_camera:
                    settingsBubble.setVisibility(View.INVISIBLE);
                    trackingBubble.setVisibility(View.INVISIBLE);
                    micBubble.setVisibility(View.INVISIBLE);
                    bluetoothBubble.setVisibility(View.INVISIBLE);
                    wifiBubble.setVisibility(View.INVISIBLE);
                    helpBubble.setVisibility(View.INVISIBLE);
                    logsBubble.setVisibility(View.INVISIBLE);

                    bubble = cameraBubble;

                    // Invisible becomes visible; any other state, visible or gone, becomes
                    // invisible.
                    if (bubble.getVisibility() == View.INVISIBLE) {
                        bubble.setVisibility(View.VISIBLE);
                    } else {
                        bubble.setVisibility(View.INVISIBLE);
                    }
                    break;

                case R.id.iv_mic:
                    settingsBubble.setVisibility(View.INVISIBLE);
                    trackingBubble.setVisibility(View.INVISIBLE);
                    cameraBubble.setVisibility(View.INVISIBLE);
                    bluetoothBubble.setVisibility(View.INVISIBLE);
                    wifiBubble.setVisibility(View.INVISIBLE);
                    helpBubble.setVisibility(View.INVISIBLE);
                    logsBubble.setVisibility(View.INVISIBLE);

                    bubble = micBubble;

                    if (bubble.getVisibility() == View.INVISIBLE) {
                        bubble.setVisibility(View.VISIBLE);
                    } else {
                        bubble.setVisibility(View.INVISIBLE);
                    }
                    break;

                case R.id.iv_bluetooth:
                    settingsBubble.setVisibility(View.INVISIBLE);
                    trackingBubble.setVisibility(View.INVISIBLE);
                    cameraBubble.setVisibility(View.INVISIBLE);
                    micBubble.setVisibility(View.INVISIBLE);
                    wifiBubble.setVisibility(View.INVISIBLE);
                    helpBubble.setVisibility(View.INVISIBLE);
                    logsBubble.setVisibility(View.INVISIBLE);

                    bubble = bluetoothBubble;

                    if (bubble.getVisibility() == View.INVISIBLE) {
                        bubble.setVisibility(View.VISIBLE);
                    } else {
                        bubble.setVisibility(View.INVISIBLE);
                    }
                    break;

                case R.id.iv_wifi:
                    settingsBubble.setVisibility(View.INVISIBLE);
                    trackingBubble.setVisibility(View.INVISIBLE);
                    cameraBubble.setVisibility(View.INVISIBLE);
                    micBubble.setVisibility(View.INVISIBLE);
                    bluetoothBubble.setVisibility(View.INVISIBLE);
                    helpBubble.setVisibility(View.INVISIBLE);
                    logsBubble.setVisibility(View.INVISIBLE);

                    bubble = wifiBubble;

                    if (bubble.getVisibility() == View.INVISIBLE) {
                        bubble.setVisibility(View.VISIBLE);
                    } else {
                        bubble.setVisibility(View.INVISIBLE);
                    }
                    break;

                case R.id.iv_gps:
                    settingsBubble.setVisibility(View.INVISIBLE);
                    cameraBubble.setVisibility(View.INVISIBLE);
                    micBubble.setVisibility(View.INVISIBLE);
                    bluetoothBubble.setVisibility(View.INVISIBLE);
                    wifiBubble.setVisibility(View.INVISIBLE);
                    helpBubble.setVisibility(View.INVISIBLE);
                    logsBubble.setVisibility(View.INVISIBLE);

                    bubble = trackingBubble;

                    if (bubble.getVisibility() == View.INVISIBLE) {
                        bubble.setVisibility(View.VISIBLE);
                    } else {
                        bubble.setVisibility(View.INVISIBLE);
                    }
                    break;

                case R.id.iv_help:
                    settingsBubble.setVisibility(View.INVISIBLE);
                    cameraBubble.setVisibility(View.INVISIBLE);
                    micBubble.setVisibility(View.INVISIBLE);
                    bluetoothBubble.setVisibility(View.INVISIBLE);
                    wifiBubble.setVisibility(View.INVISIBLE);
                    trackingBubble.setVisibility(View.INVISIBLE);
                    logsBubble.setVisibility(View.INVISIBLE);

                    bubble = helpBubble;

                    if (bubble.getVisibility() == View.INVISIBLE) {
                        bubble.setVisibility(View.VISIBLE);
                    } else {
                        bubble.setVisibility(View.INVISIBLE);
                    }
                    break;

                case R.id.iv_logs:
                    settingsBubble.setVisibility(View.INVISIBLE);
                    cameraBubble.setVisibility(View.INVISIBLE);
                    micBubble.setVisibility(View.INVISIBLE);
                    bluetoothBubble.setVisibility(View.INVISIBLE);
                    wifiBubble.setVisibility(View.INVISIBLE);
                    trackingBubble.setVisibility(View.INVISIBLE);
                    helpBubble.setVisibility(View.INVISIBLE);

                    bubble = logsBubble;

                    if (bubble.getVisibility() == View.INVISIBLE) {
                        bubble.setVisibility(View.VISIBLE);
                    } else {
                        bubble.setVisibility(View.INVISIBLE);
                    }
                    break;

                case R.id.iv_settings:
                    ImageView iv = (ImageView) findViewById(R.id.iv_power_button);

                    // The power button in the settings popup is painted green while powered on and
                    // red while powered off, each time settings opens.
                    if (!appFunctions.getPrefBoolean("prefs_power_off")) {
                        iv.setImageResource(getDrawableId(this, "power_button_green"));
                    } else {
                        iv.setImageResource(getDrawableId(this, "power_button_red"));
                    }

                    trackingBubble.setVisibility(View.INVISIBLE);
                    cameraBubble.setVisibility(View.INVISIBLE);
                    micBubble.setVisibility(View.INVISIBLE);
                    bluetoothBubble.setVisibility(View.INVISIBLE);
                    wifiBubble.setVisibility(View.INVISIBLE);
                    helpBubble.setVisibility(View.INVISIBLE);
                    logsBubble.setVisibility(View.INVISIBLE);

                    bubble = settingsBubble;

                    if (bubble.getVisibility() == View.INVISIBLE) {
                        bubble.setVisibility(View.VISIBLE);
                    } else {
                        bubble.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }
    }

    public void onClickPowerOffBar(View view) {
        // A tap on the power-off bar acts as a tap on the settings icon, opening or closing the
        // settings popup.
        ImageView iv = (ImageView) findViewById(R.id.iv_settings);
        onOpenPopupBubble(iv);
    }

    /**
     * Opens the popup of the icon the dial points at, or performs its click.
     *
     * @param view The center button.
     */
    public void onClickLockCenter(View view) {
        // The branches below use dialAngle as rotateDial last computed it.
        if (vibrationGestures) {
            vibrateShort();
        }

        if (helpMode) {
            doHelpBubbles(view);
        } else {
            shacklePendingDown = false;

            // Negative ranges pick the right-hand icons. For example, -40 falls in the mic range.
            // Angles between ranges, such as 20 or -20, do nothing.
            if (dialAngle < 10 && dialAngle > -15) {
                onOpenPopupBubble(findViewById(R.id.iv_camera));
            } else if (dialAngle < -35 && dialAngle > -60) {
                onOpenPopupBubble(findViewById(R.id.iv_mic));
            } else if (dialAngle < -80 && dialAngle > -105) {
                onOpenPopupBubble(findViewById(R.id.iv_bluetooth));
            } else if (dialAngle < -120 && dialAngle > -145) {
                onOpenPopupBubble(findViewById(R.id.iv_wifi));
            } else if (!(dialAngle < -170) && !(dialAngle > 170)) {
                if (dialAngle > 120 && dialAngle < 145) {
                    helpIcon.performClick();
                } else if (dialAngle > 80 && dialAngle < 105) {
                    logsIcon.performClick();
                } else if (dialAngle > 35 && dialAngle < 60) {
                    settingsIcon.performClick();
                }
            } else {
                gpsIcon.performClick();
            }
        }
    }

    public void setPauseDetection(View view) {
        // Stores the pause flag, stamps the current wall-clock time as the pause start, and clears
        // the hit flag. The pause window therefore restarts on every tap, whether the toggle turns
        // on or off.
        ToggleButton tb = (ToggleButton) view;
        appFunctions.putPrefBoolean("prefs_pause_detection", tb.isChecked());

        Date now = new Date();
        long currentTime = now.getTime();
        appFunctions.putPrefLong("prefs_pause_start_time", currentTime);

        appFunctions.putPrefBoolean("prefs_pause_detection_hit", false);
    }

    public void onClickMicLockdown(View view) {
        // Same flow as the camera toggle, but with no device action: only the preference, the icon
        // and the shackle change.
        ToggleButton tb = (ToggleButton) view;

        if(appFunctions.getPrefBoolean("prefs_power_off")) {
            tb.toggle();
            Toast.makeText(Main.this, getResources().getString(R.string.powered_off), Toast.LENGTH_SHORT).show();
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(35);
        } else {
            if (!licenseType.equals("pro")) {
                tb.setChecked(false);
                showProToast();
            } else {
                appFunctions.putPrefBoolean("prefs_recorder_locked", tb.isChecked());

                if (tb.isChecked()) {
                    micIcon.setImageResource(getDrawableId(this, "mic_activated"));
                    checkAllLocked();
                } else {
                    micIcon.setImageResource(getDrawableId(this, "mic_white"));
                    if(appFunctions.getPrefBoolean("prefs_shackle_down")) {
                        shacklePendingDown = true;
                        dropShackle();
                    }
                }
            }
        }
    }

    public void onClickMicSilent(View view) {
        ToggleButton tb = (ToggleButton) view;
        if (!licenseType.equals("pro")) {
            tb.setChecked(false);
            showProToast();
        } else {
            appFunctions.putPrefBoolean("prefs_recorder_silent", tb.isChecked());
        }
    }

    public void onClickMicSound(View view) {
        ToggleButton tb = (ToggleButton) view;
        appFunctions.putPrefBoolean("prefs_recorder_sound", tb.isChecked());
    }

    public void onClickMicVibrate(View view) {
        ToggleButton tb = (ToggleButton) view;
        appFunctions.putPrefBoolean("prefs_recorder_vibrate", tb.isChecked());
    }

    public void onClickbluetoothLockdown(View view) {
        // Same flow as the camera toggle. Locking also switches Bluetooth off when an adapter
        // exists and is on, and logs that. On a device with no adapter, only the preference and
        // icon change.
        ToggleButton tb = (ToggleButton) view;
        if(appFunctions.getPrefBoolean("prefs_power_off")) {
            tb.toggle();
            Toast.makeText(Main.this, getResources().getString(R.string.powered_off), Toast.LENGTH_SHORT).show();
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(35);
        } else {
            if (!licenseType.equals("pro")) {
                tb.setChecked(false);
                showProToast();
            } else {
                appFunctions.putPrefBoolean("prefs_bluetooth_locked", tb.isChecked());

                if (tb.isChecked()) {
                    BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();

                    // getDefaultAdapter returns null on hardware without Bluetooth.
                    if (bluetooth != null) {
                        if (bluetooth.isEnabled()) {
                            bluetooth.disable();
                            appFunctions.logAppAccess("bluetooth", "Bluetooth connection", getResources().getString(R.string.app_name) + " secured operation");
                        }
                    }

                    bluetoothIcon.setImageResource(getDrawableId(this, "bluetooth_activated"));
                    checkAllLocked();
                } else {
                    bluetoothIcon.setImageResource(getDrawableId(this, "bluetooth_white"));
                    if(appFunctions.getPrefBoolean("prefs_shackle_down")) {
                        shacklePendingDown = true;
                        dropShackle();
                    }
                }
            }
        }
    }

    public void onClickbluetoothSilent(View view) {
        ToggleButton tb = (ToggleButton) view;
        if (!licenseType.equals("pro")) {
            tb.setChecked(false);
            showProToast();
        } else {
            appFunctions.putPrefBoolean("prefs_bluetooth_silent", tb.isChecked());
        }
    }

    public void onClickbluetoothSound(View view) {
        ToggleButton tb = (ToggleButton) view;
        appFunctions.putPrefBoolean("prefs_bluetooth_sound", tb.isChecked());
    }

    public void onClickbluetoothVibrate(View view) {
        ToggleButton tb = (ToggleButton) view;
        appFunctions.putPrefBoolean("prefs_bluetooth_vibrate", tb.isChecked());
    }

    public void onClickwifiLockdown(View view) {
        // Same flow as the Bluetooth toggle. When Wi-Fi is on, the network name is read before
        // switching off so it can go into the log entry. When Wi-Fi is already off, nothing is
        // logged.
        ToggleButton tb = (ToggleButton) view;

        if(appFunctions.getPrefBoolean("prefs_power_off")) {
            tb.toggle();
            Toast.makeText(Main.this, getResources().getString(R.string.powered_off), Toast.LENGTH_SHORT).show();
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(35);

        } else {
            if (!licenseType.equals("pro")) {
                tb.setChecked(false);
                showProToast();
            } else {
                appFunctions.putPrefBoolean("prefs_wifi_locked", tb.isChecked());

                if (tb.isChecked()) {
                    WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);

                    if (wifi.isWifiEnabled()) {
                        WifiInfo wifiInfo = wifi.getConnectionInfo();
                        // Read first, because connection info for the network would no longer
                        // describe it once Wi-Fi is disabled.
                        String name = wifiInfo.getSSID();
                        wifi.setWifiEnabled(false);

                        appFunctions.logAppAccess("wifi", "Wifi connection\r\n" + name, getResources().getString(R.string.app_name) + " terminated operation");
                    }

                    wifiIcon.setImageResource(getDrawableId(this, "wifi_activated"));
                    checkAllLocked();
                } else {
                    wifiIcon.setImageResource(getDrawableId(this, "wifi_white"));
                    if(appFunctions.getPrefBoolean("prefs_shackle_down")) {
                        shacklePendingDown = true;
                        dropShackle();
                    }
                }
            }
        }
    }

    public void onClickwifiSilent(View view) {
        ToggleButton tb = (ToggleButton) view;
        if (!licenseType.equals("pro")) {
            tb.setChecked(false);
            showProToast();
        } else {
            appFunctions.putPrefBoolean("prefs_wifi_silent", tb.isChecked());
        }
    }

    public void onClickwifiSound(View view) {
        ToggleButton tb = (ToggleButton) view;
        appFunctions.putPrefBoolean("prefs_wifi_sound", tb.isChecked());
    }

    public void onClickwifiVibrate(View view) {
        ToggleButton tb = (ToggleButton) view;
        appFunctions.putPrefBoolean("prefs_wifi_vibrate", tb.isChecked());
    }

    public void onClickgpsLockdown(View view) {
        // Unlike the other lockdowns, this one has no power-off check and changes no icon or
        // shackle state: it only stores the preference when licensed.
        ToggleButton tb = (ToggleButton) view;

        if (!licenseType.equals("pro")) {
            tb.setChecked(false);
            showProToast();
        } else {
            appFunctions.putPrefBoolean("prefs_gps_locked", tb.isChecked());
        }
    }

    public void onClickgpsSilent(View view) {
        ToggleButton tb = (ToggleButton) view;
        if (!licenseType.equals("pro")) {
            tb.setChecked(false);
            showProToast();
        } else {
            appFunctions.putPrefBoolean("prefs_gps_silent", tb.isChecked());
        }
    }

    public void onClickgpsSound(View view) {
        ToggleButton tb = (ToggleButton) view;
        appFunctions.putPrefBoolean("prefs_gps_sound", tb.isChecked());
    }

    public void onClickgpsVibrate(View view) {
        ToggleButton tb = (ToggleButton) view;
        appFunctions.putPrefBoolean("prefs_gps_vibrate", tb.isChecked());
    }

    public static void resetMicIcon() {
        // Static, so callers outside the activity can reset the mic icon and toggle through
        // rootView. Preferences are not touched. Any RuntimeException is swallowed, so a call made
        // while rootView is still null simply does nothing.
        try {
            ImageView tempMicIcon = (ImageView) rootView.findViewById(R.id.iv_mic);
            tempMicIcon.setImageDrawable(tempMicIcon.getContext().getResources().getDrawable(R.drawable.mic_white));

            ToggleButton tempMicLockToggle = (ToggleButton) rootView.findViewById(R.id.tb_lockdown_mic);
            tempMicLockToggle.setChecked(false);
        } catch (RuntimeException re) {
        }
    }

    public static void resetCameraIcon() {
        // Same as resetMicIcon, for the camera icon and its lockdown toggle. Preferences are left
        // unchanged.
        try {
            ImageView tempCameraIcon = (ImageView) rootView.findViewById(R.id.iv_camera);
            tempCameraIcon.setImageDrawable(tempCameraIcon.getContext().getResources().getDrawable(R.drawable.camera_white));

            ToggleButton tempCameraLockToggle = (ToggleButton) rootView.findViewById(R.id.tb_lockdown_camera);
            tempCameraLockToggle.setChecked(false);
        } catch (RuntimeException re) {
        }
    }

    public static void resetBluetoothIcon() {
        // Same as resetMicIcon, for the Bluetooth icon and its lockdown toggle.
        try {
            ImageView bluetoothIcon = (ImageView) rootView.findViewById(R.id.iv_bluetooth);
            bluetoothIcon.setImageDrawable(bluetoothIcon.getContext().getResources().getDrawable(R.drawable.bluetooth_white));

            ToggleButton bluetoothLockToggle = (ToggleButton) rootView.findViewById(R.id.tb_lockdown_bluetooth);
            bluetoothLockToggle.setChecked(false);
        } catch (RuntimeException re) {
        }
    }

    public static void resetWifiIcon() {
        // Same as resetMicIcon, for the Wi-Fi icon and its lockdown toggle.
        try {
            ImageView tempWifiIcon = (ImageView) rootView.findViewById(R.id.iv_wifi);
            tempWifiIcon.setImageDrawable(tempWifiIcon.getContext().getResources().getDrawable(R.drawable.wifi_white));

            ToggleButton tempWifiLockToggle = (ToggleButton) rootView.findViewById(R.id.tb_lockdown_wifi);
            tempWifiLockToggle.setChecked(false);
        } catch (RuntimeException re) {
        }
    }

    /**
     * Slides the shackle back from its lowered offset.
     */
    public static void slideShackleBack() {
        // Moves the shackle from a vertical offset of shackleSlide pixels back to 0 over 30 ms,
        // for example from 20 px to 0. Fill-after keeps it at the end position. It is static, so
        // it finds the shackle through rootView.
        Animation slideAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, shackleSlide, TranslateAnimation.ABSOLUTE, 0);
        slideAnimation.setDuration(30);
        slideAnimation.setFillAfter(true);
        slideAnimation.setRepeatCount(0);
        ((ImageView) rootView.findViewById(R.id.iv_lock_shackle)).startAnimation(slideAnimation);
    }

    /**
     * Opens the log of the chosen device, or the scanner.
     *
     * @param view
     */
    public void onClickDeviceLogs(View view) {
        // The scan button closes its popup and opens the scanner instead of a log. Every other
        // button maps to a device key and a display label. The log screen opens only when app_logs
        // holds rows for that device; otherwise a toast reports the log as empty.
        Intent logsIntent = new Intent(this, LogsTextBased.class);
        String device = "";
        String deviceString = "";

        switch (view.getId()) {
            case R.id.btn_scan:
                closePopup((RelativeLayout) view.getParent());
                Intent scannerIntent = new Intent(Main.this, Scanner.class);
                startActivity(scannerIntent);
                return;
            case R.id.btn_camera_logs:
                device = "camera";
                deviceString = "Camera";
                break;

            case R.id.btn_mic_logs:
                device = "microphone";
                deviceString = "Microphone";
                break;

            case R.id.btn_bluetooth_logs:
                device = "bluetooth";
                deviceString = "Bluetooth";
                break;

            case R.id.btn_wifi_logs:
                device = "wifi";
                deviceString = "WiFi";
                break;

            case R.id.btn_gps_logs:
                device = "gps";
                deviceString = "GPS";
                break;
        }

        AppLogDatabase db = new AppLogDatabase(this);
        // The overall count is checked first, so an empty table never opens the readable database.
        // Both branches close the helper.
        if (db.getLogCount() > 0) {
            SQLiteDatabase rdb = db.getReadableDatabase();
            String selectQuery = "SELECT * FROM app_logs WHERE device = " + "'" + device + "'";
            Cursor c = rdb.rawQuery(selectQuery, null);
            int count = c.getCount();
            // Only the row count is needed, so the cursor is closed at once.
            c.close();
            db.close();

            if (count > 0) {
                closePopup((RelativeLayout) view.getParent());

                logsIntent.putExtra("device", device);
                // The chosen device is both stored in "prefs_notification_log" and passed as the
                // "device" extra.
                appFunctions.putPrefString("prefs_notification_log", device);
                startActivity(logsIntent);
            } else {
                Toast.makeText(getApplicationContext(), deviceString + " log is currently empty", Toast.LENGTH_LONG).show();
            }
        } else {
            db.close();
            Toast.makeText(getApplicationContext(), deviceString + " log is currently empty", Toast.LENGTH_LONG).show();
        }
    }

    @TargetApi(14)
    public void releaseCameraLock() {
        // Called on resume while powered off. It acts only when admin is active and the camera is
        // currently disabled, and then clears both camera preferences. In every other case the
        // preferences keep their values.
        if (devicePolicyManager.isAdminActive(adminComponent)) {
            // and if the camera is disabled ...
            if (devicePolicyManager.getCameraDisabled(adminComponent)) {
                devicePolicyManager.setCameraDisabled(adminComponent, false);
                appFunctions.putPrefBoolean("prefs_camera_secured", false);
                appFunctions.putPrefBoolean("prefs_camera_locked", false);
            }
        }
    }

    public void onClickEnhanceBattery(View view) {
        ToggleButton tb = (ToggleButton) view;
        // Stores the battery option as checked, with no license check.
        appFunctions.putPrefBoolean("prefs_enhanced_battery_on", tb.isChecked());
    }

    public void onClickAlertSensitivity(View view) {
        ToggleButton tb = (ToggleButton) view;
        // Both hit flags are cleared on every change, so sensitivity tracking restarts from a
        // clean state.
        appFunctions.putPrefBoolean("prefs_alert_sensitivity", tb.isChecked());
        appFunctions.putPrefBoolean("prefs_alert_sensitivity_hit_camera", false);
        appFunctions.putPrefBoolean("prefs_alert_sensitivity_hit_mic", false);
    }

    /**
     * Asks to uninstall the free version.
     *
     * @param view
     */
    public void uninstallFreeVersion(View view) {
        // Opens the system uninstall screen for the first running service whose process matches a
        // fixed package name, using that process name as the package, and then finishes this
        // activity. If none is running, nothing happens.
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo service : services) {
            if (service.process.equals("com.dVasive")) {
                Intent intent = new Intent(Intent.ACTION_DELETE);
                intent.setData(Uri.parse("package:" + service.process));
                startActivity(intent);
                finish();
                break;
            }
        }
    }

    public void scheduleService() {
        // Starts dService through an alarm set to the current elapsed time, so it fires at once,
        // but only when the service is not already running. Cancelling first removes any earlier
        // alarm built from an equal intent, so at most one is pending.
        if (!isServiceRunning(dService.class)) {
            // Start the service right away
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(this, dService.class);
            PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
            alarmManager.cancel(pendingIntent);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), pendingIntent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loadTask.cancel(true);
        appFunctions.putPrefBoolean("prefs_alert_dialog_showing", false);
        appFunctions.putPrefBoolean("prefs_destroyed", true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs the layout pass once, on the first focus gain, guarded by layoutDone. Views have
        // real sizes only once they are laid out, so the measurements cannot be taken in onCreate.
        if (hasFocus) {
            if (!layoutDone) {
                /**
                 * Determine actual position and size of elements on different screens and densities, code will adjust accordingly to fit screen.
                 */
                // Circular Dial
                int[] location = new int[2];
                mainLayout.getLocationInWindow(location);
                int mainY = location[1];
                int mainWidth = lockBodyImage.getMeasuredWidth();

                int bottomMargin = lockBodyDsImage.getHeight() / 3;
                // The lock body is treated as a square whose side is its measured width. For
                // example, a 1920 px screen, a layout top of 75, a width of 1000 and a bottom
                // margin of 100 give a dialTop of 745.
                this.dialTop = screenHeight - (mainY + mainWidth + bottomMargin);

                // Tune main lock body drawing margins
                layoutParams = (RelativeLayout.LayoutParams) lockBodyImage.getLayoutParams();
                layoutParams.bottomMargin = bottomMargin;
                layoutParams.topMargin = dialTop;
                lockBodyImage.setLayoutParams(layoutParams);

                // centerY is the middle of that square. centerY2 is the dial image's top margin
                // that puts its center there.
                int centerX = mainWidth / 2;
                dialCenterX = centerX;
                int centerY = dialTop + mainWidth / 2;
                int centerY2 = dialTop + mainWidth / 2 - (this.dialHeight / 2);

                // Tune dial image
                layoutParams = (RelativeLayout.LayoutParams) dialImage.getLayoutParams();
                layoutParams.topMargin = centerY2;
                dialImage.setLayoutParams(layoutParams);

                // Tune shackle
                layoutParams = (RelativeLayout.LayoutParams) shackleImage.getLayoutParams();
                int iconWidth = shackleImage.getWidth();

                // The lowered shackle sits one eighth of its width lower. For a 160 px shackle,
                // the raised margin is dialTop - 80 and the lowered one is dialTop - 60.
                if (appFunctions.getPrefBoolean("prefs_shackle_down")) {
                    layoutParams.topMargin = dialTop - (iconWidth / 2) + (iconWidth / 8);
                    shackleUp = false;
                } else {
                    layoutParams.topMargin = dialTop - (iconWidth / 2);
                    shackleUp = true;
                }

                // The slide distance equals that same eighth, so each animation travels exactly
                // between the two positions.
                shackleSlide = iconWidth / 8;
                shackleTop = layoutParams.topMargin;
                shackleBaseTop = dialTop;

                /**
                 * Camera
                 */
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Decoding for the default density yields the bitmap's width at that density, used
                // below as a ratio against the on-screen width.
                opts.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
                Bitmap lockBodyBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.lock_body, opts);

                int lockBodyWidth = lockBodyBitmap.getWidth();
                int cameraWidth = cameraIcon.getWidth();

                // Only lock bodies wider than 1080 px enlarge the icons. For example, a bitmap
                // width of 500, a body width of 1200 and an icon of 100 give 100 + round(500/1200
                // × 2 × 100) = 183. dialTop also gains 2 px here, after the body and shackle have
                // already used the old value.
                if (mainWidth > 1080) {
                    dialTop = dialTop + 2;
                    cameraWidth = cameraWidth + Math.round((float) lockBodyWidth / mainWidth * 2.0f * cameraWidth);
                }

                layoutParams = (RelativeLayout.LayoutParams) cameraIcon.getLayoutParams();
                layoutParams.width = cameraWidth;
                layoutParams.height = cameraWidth;
                layoutParams.leftMargin = centerX - cameraWidth / 2;
                layoutParams.topMargin = dialTop;
                cameraIcon.setLayoutParams(layoutParams);
                cameraBottom = layoutParams.topMargin + cameraWidth;

                /**
                 * Microphone
                 */
                layoutParams = (RelativeLayout.LayoutParams) micIcon.getLayoutParams();
                // The mic sits one fifth of the way down the body and one eighth in from the right
                // edge. Wi-Fi uses four fifths on the same side; settings and help mirror these
                // two on the left.
                layoutParams.topMargin = (dialTop + mainWidth / 5) - (cameraWidth / 2);
                layoutParams.leftMargin = (mainWidth - mainWidth / 8) - cameraWidth;
                layoutParams.width = cameraWidth;
                layoutParams.height = cameraWidth;
                micIcon.setLayoutParams(layoutParams);
                micLeft = layoutParams.leftMargin;

                /**
                 * Bluetooth
                 */
                layoutParams = (RelativeLayout.LayoutParams) bluetoothIcon.getLayoutParams();
                // Bluetooth is vertically centered on the dial and flush with the right edge; GPS
                // sits flush with the bottom.
                layoutParams.topMargin = centerY - (cameraWidth / 2);
                layoutParams.width = cameraWidth;
                layoutParams.height = cameraWidth;
                layoutParams.leftMargin = mainWidth - cameraWidth;
                bluetoothIcon.setLayoutParams(layoutParams);
                bluetoothLeft = layoutParams.leftMargin;

                /**
                 * Wifi
                 */
                layoutParams = (RelativeLayout.LayoutParams) wifiIcon.getLayoutParams();
                layoutParams.topMargin = (dialTop + mainWidth - mainWidth / 5) - (cameraWidth / 2);
                layoutParams.leftMargin = (mainWidth - mainWidth / 8) - cameraWidth;
                layoutParams.width = cameraWidth;
                layoutParams.height = cameraWidth;
                wifiIcon.setLayoutParams(layoutParams);

                /**
                 * Gps
                 */
                layoutParams = (RelativeLayout.LayoutParams) gpsIcon.getLayoutParams();
                layoutParams.topMargin = dialTop + mainWidth - cameraWidth;
                layoutParams.leftMargin = centerX - cameraWidth / 2;
                layoutParams.width = cameraWidth;
                layoutParams.height = cameraWidth;
                gpsIcon.setLayoutParams(layoutParams);
                gpsBottom = layoutParams.topMargin;

                /**
                 * Help
                 */
                layoutParams = (RelativeLayout.LayoutParams) helpIcon.getLayoutParams();
                layoutParams.topMargin = (dialTop + mainWidth - mainWidth / 5) - (cameraWidth / 2);
                layoutParams.leftMargin = (mainWidth / 8);
                layoutParams.width = cameraWidth;
                layoutParams.height = cameraWidth;
                helpIcon.setLayoutParams(layoutParams);

                /**
                 * Logs
                 */
                layoutParams = (RelativeLayout.LayoutParams) logsIcon.getLayoutParams();
                int logsHeight = logsIcon.getHeight();
                // Logs is centered with its own measured height rather than cameraWidth, and
                // logsRight adds that height to the 2 px margin.
                layoutParams.topMargin = centerY - logsHeight / 2;
                layoutParams.leftMargin = 2;
                layoutParams.width = cameraWidth;
                layoutParams.height = cameraWidth;
                logsIcon.setLayoutParams(layoutParams);
                logsRight = logsHeight + layoutParams.leftMargin;

                /**
                 * Settings
                 */
                layoutParams = (RelativeLayout.LayoutParams) settingsIcon.getLayoutParams();
                layoutParams.topMargin = (dialTop + mainWidth / 5) - cameraWidth / 2;
                layoutParams.leftMargin = (mainWidth / 8);
                layoutParams.width = cameraWidth;
                layoutParams.height = cameraWidth;
                settingsIcon.setLayoutParams(layoutParams);
                settingsRight = layoutParams.leftMargin + cameraWidth;

                /**
                 * Center Button
                 */
                layoutParams = (RelativeLayout.LayoutParams) centerButton.getLayoutParams();
                layoutParams.height = cameraWidth;
                layoutParams.width = cameraWidth;
                layoutParams.topMargin = centerY - (cameraWidth / 2);
                layoutParams.leftMargin = centerX - (cameraWidth / 2);
                centerButton.setLayoutParams(layoutParams);

                /**
                 * Help ShackleImage
                 */
                layoutParams = (RelativeLayout.LayoutParams) helpShackleIcon.getLayoutParams();
                layoutParams.height = cameraWidth;
                layoutParams.width = cameraWidth;
                // The help markers sit halfway between the top and dialTop for the shackle, and
                // halfway between dialTop and the dial center for the dial.
                layoutParams.topMargin = (dialTop / 2) - (cameraWidth / 2);
                layoutParams.leftMargin = centerX - (cameraWidth / 2);
                helpShackleIcon.setLayoutParams(layoutParams);

                /**
                 * Help Dial
                 */
                layoutParams = (RelativeLayout.LayoutParams) helpDialIcon.getLayoutParams();
                layoutParams.height = cameraWidth;
                layoutParams.width = cameraWidth;
                layoutParams.leftMargin = centerX - (cameraWidth / 2);
                layoutParams.topMargin = dialTop + ((centerY - dialTop) / 2) - (cameraWidth / 2);
                helpDialIcon.setLayoutParams(layoutParams);

                // Set before the rest, so any later focus gain skips this whole pass.
                layoutDone = true;

                refreshLockIcons();

                // Free Version Instance Check
                if (isFreeVersionRunning()) {
                    loadTask.cancel(true);

                    if (isServiceRunning(dService.class)) {
                        stopService(new Intent(this, dService.class));
                    }

                    RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_free_version_running);
                    rl.setVisibility(View.VISIBLE);
                } else {
                    // Setup Tasks
                    if (!appFunctions.getPrefBoolean("prefs_power_off")) {
                        scheduleService();
                        powerOffBar.setVisibility(View.INVISIBLE);
                    } else {
                        powerOffBar.setVisibility(View.VISIBLE);
                    }

                    // A first run opens help mode through the help icon. Otherwise the rating
                    // request may appear.
                    if (this.firstRun) {
                        helpIcon.performClick();
                    } else {
                        // Rating
                        this.maybeShowRating();
                    }

                    loadTask.cancel(true);

                    // Shackle slide animations
                    shackleLiftIn = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, shackleSlide);
                    shackleLiftOut = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, -shackleSlide, TranslateAnimation.ABSOLUTE, 0);
                    shackleDropIn = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, shackleSlide, TranslateAnimation.ABSOLUTE, 0);
                    shackleDropOut = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, 0, TranslateAnimation.ABSOLUTE, -shackleSlide);
                }
            }
        }
    }

    public void refreshLockIcons() {
        // With the shackle down, all four device icons show as activated regardless of their own
        // preferences, and the toggles are left alone. Otherwise each icon and toggle follows its
        // lock preference. The four navigation icons are always reset to white, which is how any
        // pressed highlight is cleared.
        if (appFunctions.getPrefBoolean("prefs_shackle_down")) {
            cameraIcon.setImageResource(getDrawableId(this, "camera_activated"));
            micIcon.setImageResource(getDrawableId(this, "mic_activated"));
            bluetoothIcon.setImageResource(getDrawableId(this, "bluetooth_activated"));
            wifiIcon.setImageResource(getDrawableId(this, "wifi_activated"));
            gpsIcon.setImageResource(getDrawableId(this, "gps_white"));
            helpIcon.setImageResource(getDrawableId(this, "help_white"));
            logsIcon.setImageResource(getDrawableId(this, "logs_white"));
            settingsIcon.setImageResource(getDrawableId(this, "settings_white"));
        } else {
            if (appFunctions.getPrefBoolean("prefs_camera_locked")) {
                cameraIcon.setImageResource(getDrawableId(this, "camera_activated"));
                cameraLockToggle.setChecked(true);
            } else {
                cameraIcon.setImageResource(getDrawableId(this, "camera_white"));
                cameraLockToggle.setChecked(false);
            }

            if (appFunctions.getPrefBoolean("prefs_recorder_locked")) {
                micIcon.setImageResource(getDrawableId(this, "mic_activated"));
                micLockToggle.setChecked(true);
            } else {
                micIcon.setImageResource(getDrawableId(this, "mic_white"));
                micLockToggle.setChecked(false);
            }

            if (appFunctions.getPrefBoolean("prefs_bluetooth_locked")) {
                bluetoothIcon.setImageResource(getDrawableId(this, "bluetooth_activated"));
                bluetoothLockToggle.setChecked(true);
            } else {
                bluetoothIcon.setImageResource(getDrawableId(this, "bluetooth_white"));
                bluetoothLockToggle.setChecked(false);
            }

            if (appFunctions.getPrefBoolean("prefs_wifi_locked")) {
                wifiIcon.setImageResource(getDrawableId(this, "wifi_activated"));
                wifiLockToggle.setChecked(true);
            } else {
                wifiIcon.setImageResource(getDrawableId(this, "wifi_white"));
                wifiLockToggle.setChecked(false);
            }

            gpsIcon.setImageResource(getDrawableId(this, "gps_white"));
            helpIcon.setImageResource(getDrawableId(this, "help_white"));
            logsIcon.setImageResource(getDrawableId(this, "logs_white"));
            settingsIcon.setImageResource(getDrawableId(this, "settings_white"));
        }
    }

    void rotateDial(float degrees) {
        dialMatrix.getValues(matrixValues);
        // For a pure rotation, MSKEW_X is -sin and MSCALE_X is cos, so the result is the negated
        // total turn. After a total rotation of +40 degrees, dialAngle is -40, in the mic range.
        // It is computed before this call's turn is applied, so highlights reflect the previous
        // position.
        dialAngle = Math.round(Math.atan2(matrixValues[Matrix.MSKEW_X], matrixValues[Matrix.MSCALE_X]) * (180 / Math.PI));

        // In free mode (1) the pointed icon is only highlighted and the dial keeps turning. In
        // precise mode (2) a hit slot returns before postRotate, so the dial stops at that slot.
        // A fling (dialInitialized, no finger on the dial) stays there and its turn is dropped; a
        // finger leaves it once it has turned 5 degrees, the width of a slot, in all since the
        // stop: the dial then takes that whole turn at once, and the slot's icon goes back to its
        // lock state.
        if (dialMode == 1) {
            highlightDialPressed();
        } else {
            boolean hit = highlightDialSlot();
            if (hit) {
                if (dialInitialized) {
                    return;
                }
                // For example, finger steps of 2, 2 and 2 degrees hold at 2 and 4, then rotate the
                // dial 6 degrees at once.
                snapHeldDegrees += degrees;
                if (Math.abs(snapHeldDegrees) < 5) {
                    return;
                }
                degrees = snapHeldDegrees;
                refreshLockIcons();
            }
            // Cleared both after a held turn is applied and whenever no slot is hit, so a held
            // amount never carries over to the next slot.
            snapHeldDegrees = 0;
        }

        // Counted only when a rotation is actually applied. The pivot is the dial's own center.
        rotateCount++;
        dialMatrix.postRotate(degrees, this.dialWidth / 2, this.dialHeight / 2);
        dialImage.setImageMatrix(dialMatrix);
    }

    boolean isServiceRunning(Class clazz) {
        // Compares the class name of every running service with the given class and stops at the
        // first match.
        boolean isRunning = false;
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (clazz.getName().equals(service.service.getClassName())) {
                isRunning = true;
                break;
            }
        }

        return isRunning;
    }

    double angleOf(double x, double y) {
        // Turns a point on the dial image into a clockwise angle from straight up, in [0, 360). Y
        // is flipped so up is positive, and atan2(x, y) measures from the up axis. On a 200×200
        // dial, (100, 0) gives 0, (200, 100) gives 90, and (0, 100) gives -90, which becomes 270.
        x = x - (this.dialWidth / 2d);
        y = this.dialHeight - y;
        y = y - (this.dialHeight / 2d);
        double r = Math.atan2(x, y);
        double theta = r * 180 / Math.PI;
        if (theta < 0) {
            theta += 360;
        }

        return theta;
    }

    static int quadrantOf(double x, double y) {
        // Quadrants count counter-clockwise from the upper right, and zero counts as positive: (0,
        // -1) is 4 and (-1, 0) is 2.
        if (x >= 0) {
            return y >= 0 ? 1 : 4;
        } else {
            return y >= 0 ? 2 : 3;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: appFunctions must be set before any preference read, views must be bound
        // before applyShadowStyle and the listeners, and rootView is captured last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(Main.this, DVAdminReceiver.class);

        Main.appContext = this;

        /**
         * Splash
         */
        splashImage = (ImageView) findViewById(R.id.iv_splash);
        splashProgress = (ProgressBar) findViewById(R.id.splash_progressbar);
        loadTask = new LoadTask(this);
        loadTask.execute();

        /**
         * General
         */
        appFunctions = (applicationFunctions) getApplication();
        serviceIntent = new Intent(this, dService.class);
        licenseType = getResources().getString(R.string.license);
        this.firstRun = false;

        // Any marker value other than 1, including an unset one, writes the defaults and marks
        // this as a first run.
        if (appFunctions.getPrefInt("defaultsInitialized") != 1) {
            this.initDefaultPrefs();
            this.firstRun = true;
        }

        // Runtime Preferences
        this.vibrationGestures = appFunctions.getPrefBoolean("prefs_vibration_gestures");
        String dialRotation = appFunctions.getPrefString("prefs_dial_rotation");
        if (dialRotation.equals("precise")) {
            this.dialMode = 2;
        } else {
            this.dialMode = 1;
        }

        /**
         * View Elements
         */
        shackleImage = (ImageView) findViewById(R.id.iv_lock_shackle);
        lockBodyDsImage = (ImageView) findViewById(R.id.iv_lock_body_ds);
        lockBodyImage = (ImageView) findViewById(R.id.iv_lock_body);
        cameraIcon = (ImageView) findViewById(R.id.iv_camera);
        micIcon = (ImageView) findViewById(R.id.iv_mic);
        bluetoothIcon = (ImageView) findViewById(R.id.iv_bluetooth);
        wifiIcon = (ImageView) findViewById(R.id.iv_wifi);
        helpIcon = (ImageView) findViewById(R.id.iv_help);
        gpsIcon = (ImageView) findViewById(R.id.iv_gps);
        logsIcon = (ImageView) findViewById(R.id.iv_logs);
        settingsIcon = (ImageView) findViewById(R.id.iv_settings);
        centerButton = (ImageView) findViewById(R.id.iv_lock_center_button);

        helpShackleIcon = (ImageView) findViewById(R.id.iv_help_shackle);
        helpDialIcon = (ImageView) findViewById(R.id.iv_help_dial);

        /**
         * Popups
         */
        trackingBubble = (RelativeLayout) findViewById(R.id.rl_tracking_bubble);
        settingsBubble = (RelativeLayout) findViewById(R.id.rl_settings_bubble);
        cameraBubble = (RelativeLayout) findViewById(R.id.rl_camera_bubble);
        micBubble = (RelativeLayout) findViewById(R.id.rl_mic_bubble);
        bluetoothBubble = (RelativeLayout) findViewById(R.id.rl_bluetooth_bubble);
        wifiBubble = (RelativeLayout) findViewById(R.id.rl_wifi_bubble);
        logsBubble = (RelativeLayout) findViewById(R.id.rl_logs_bubble);
        helpBubble = (RelativeLayout) findViewById(R.id.rl_help_bubble);
        helpBar = (RelativeLayout) findViewById(R.id.rl_help_bar);
        powerOffBar = (RelativeLayout) findViewById(R.id.rl_power_off_bar);

        intervalValue = (TextView) findViewById(R.id.tv_interval_value);
        intervalSeek = (SeekBar) findViewById(R.id.sb_interval);
        dialOptions = (RadioGroup) findViewById(R.id.rg_dial_options);
        freeRadio = (RadioButton) findViewById(R.id.rb_free);
        preciseRadio = (RadioButton) findViewById(R.id.rb_precise);

        cameraLockToggle = (ToggleButton) findViewById(R.id.tb_lockdown_camera);
        micLockToggle = (ToggleButton) findViewById(R.id.tb_lockdown_mic);
        bluetoothLockToggle = (ToggleButton) findViewById(R.id.tb_lockdown_bluetooth);
        wifiLockToggle = (ToggleButton) findViewById(R.id.tb_lockdown_wifi);

        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView tv_version = (TextView) findViewById(R.id.tv_version);
        tv_version.setText("version " + pInfo.versionName);

        // Must follow the binding of intervalValue, which it uses.
        this.applyShadowStyle();

        // Actionbar
        getActionBar().hide();

        // State
        this.layoutDone = false;
        this.shackleBusy = false;
        this.shacklePendingDown = false;
        helpMode = false;
        animating = false;
        rotateCount = 0;

        // Event Handlers
        this.dialOptions.setOnCheckedChangeListener(new DialRotationListener(this));

        // Dial parameters
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        this.screenHeight = displaymetrics.heightPixels;

        // The matrix is static, so a recreated activity resets it and starts with the dial at zero
        // rather than inheriting the previous angle.
        if (dialMatrix == null) {
            dialMatrix = new Matrix();
        } else {
            dialMatrix.reset();
        }

        gestureDetector = new GestureDetector(this, new FlingGestureListener(this));
        this.pressedFlags = new boolean[]{false, false, false, false, false};
        // Starts true, the state rotateDial treats as no finger on the dial.
        this.dialInitialized = true;
        dialImage = (ImageView) findViewById(R.id.iv_dial);

        /**
         * Main layout elements
         */
        mainLayout = (RelativeLayout) findViewById(R.id.rl_main);
        mainLayout.setOnTouchListener(new DialTouchListener(this));
        // rootView is the content frame that the static methods search.
        rootView = mainLayout.getRootView().findViewById(android.R.id.content);
        dialImage.getViewTreeObserver().addOnGlobalLayoutListener(new DialLayoutListener(this));
    }

    @TargetApi(14)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from setCameraDisabled. The result code is ignored: the admin state
        // is queried directly. If admin is granted, the lock is applied in full; if not, the
        // camera lock is cleared, the shackle drops if it was down, and a toast explains why.
        if (requestCode == 1) {
            // if the user created the device admin policy ...
            if (devicePolicyManager.isAdminActive(adminComponent)) {
                // disable the camera
                appFunctions.putPrefBoolean("prefs_camera_secured", true);
                appFunctions.putPrefBoolean("prefs_camera_locked", true);
                devicePolicyManager.setCameraDisabled(adminComponent, true);

                ToggleButton tb = (ToggleButton) findViewById(R.id.tb_lockdown_camera);
                tb.setChecked(true);

                this.cameraIcon.setImageResource(getDrawableId(this, "camera_activated"));
                checkAllLocked();
            } else {
                appFunctions.putPrefBoolean("prefs_camera_secured", false);
                appFunctions.putPrefBoolean("prefs_camera_locked", false);
                ToggleButton tb = (ToggleButton) findViewById(R.id.tb_lockdown_camera);
                tb.setChecked(false);

                this.cameraIcon.setImageResource(getDrawableId(this, "camera_white"));

                if(appFunctions.getPrefBoolean("prefs_shackle_down")) {
                    shacklePendingDown = true;
                    dropShackle();
                }

                String text = getResources().getString(R.string.not_administrator);
                int duration = Toast.LENGTH_LONG;
                Toast toast = Toast.makeText(this, text, duration);
                toast.show();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the activity also stops any splash loading still running.
        loadTask.cancel(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // Two separate try blocks, so a failure in the power handling does not skip the admin
        // check.
        super.onResume();

        try {
            appFunctions.putPrefBoolean("prefs_alert_dialog_showing", false);

            if (!appFunctions.getPrefBoolean("prefs_power_off")) {
                this.scheduleService();
                powerOffBar.setVisibility(View.INVISIBLE);
            } else {
                powerOffBar.setVisibility(View.VISIBLE);

                // While powered off, a camera disabled by policy is released on resume.
                if (appFunctions.getAndroidMajorVersion() > 3) {
                    this.releaseCameraLock();
                }
            }
        } catch (RuntimeException re) {
            Log.e("ONRESUME: ", re.toString());
        }

        try {
            // Remove lock on Camera if Administrator rights were removed
            if (!devicePolicyManager.isAdminActive(adminComponent)) {
                appFunctions.putPrefBoolean("prefs_camera_secured", false);
                appFunctions.putPrefBoolean("prefs_camera_locked", false);
                cameraLockToggle.setChecked(false);

                this.cameraIcon.setImageResource(getDrawableId(this, "camera_white"));

                if(appFunctions.getPrefBoolean("prefs_shackle_down")) {
                    shacklePendingDown = true;
                    dropShackle();
                }
            }
        } catch (RuntimeException re) {
            Log.e("ONRESUME 2: ", re.toString());
        }
    }

    public void applyShadowStyle() {
        // Tracking
        TextView textView = (TextView) findViewById(R.id.tv_tracking_title);
        // Gives each popup's titles and labels the same 3 px, zero-offset shadow in one fixed
        // colour.
        textView.setShadowLayer(3, 0, 0, Color.parseColor("#2B2A2A"));

        textView = (TextView) findViewById(R.id.tv_interval_label);
        textView.setShadowLayer(3, 0, 0, Color.parseColor("#2B2A2A"));

        intervalValue.setShadowLayer(3, 0, 0, Color.parseColor("#2B2A2A"));

        // Settings
        textView = (TextView) findViewById(R.id.tv_settings_title);
        textView.setShadowLayer(3, 0, 0, Color.parseColor("#2B2A2A"));

        RadioButton radioButton = (RadioButton) findViewById(R.id.rb_free);
        radioButton.setShadowLayer(3, 0, 0, Color.parseColor("#2B2A2A"));

        radioButton = (RadioButton) findViewById(R.id.rb_precise);
        radioButton.setShadowLayer(3, 0, 0, Color.parseColor("#2B2A2A"));

        textView = (TextView) findViewById(R.id.tv_pause_detection);
        textView.setShadowLayer(3, 0, 0, Color.parseColor("#2B2A2A"));

        textView = (TextView) findViewById(R.id.tv_vibration_gestures);
        textView.setShadowLayer(3, 0, 0, Color.parseColor("#2B2A2A"));

        textView = (TextView) findViewById(R.id.tv_dial_title);
        textView.setShadowLayer(3, 0, 0, Color.parseColor("#2B2A2A"));

        textView = (TextView) findViewById(R.id.tv_settings_close);
        textView.setShadowLayer(3, 0, 0, Color.parseColor("#2B2A2A"));

        // Tracking popup
        textView = (TextView) findViewById(R.id.tv_tracking_close);
        textView.setShadowLayer(3, 0, 0, Color.parseColor("#2B2A2A"));

        // Camera popup
        textView = (TextView) findViewById(R.id.tv_camera_close);
        textView.setShadowLayer(3, 0, 0, Color.parseColor("#2B2A2A"));

        textView = (TextView) findViewById(R.id.tv_camera_title);
        textView.setShadowLayer(3, 0, 0, Color.parseColor("#2B2A2A"));

        textView = (TextView) findViewById(R.id.tv_camera_sound);
        textView.setShadowLayer(3, 0, 0, Color.parseColor("#2B2A2A"));

        textView = (TextView) findViewById(R.id.tv_camera_vibrate);
        textView.setShadowLayer(3, 0, 0, Color.parseColor("#2B2A2A"));

        textView = (TextView) findViewById(R.id.tv_silent_mode_camera);
        textView.setShadowLayer(3, 0, 0, Color.parseColor("#2B2A2A"));

        textView = (TextView) findViewById(R.id.tv_lockdown_camera);
        textView.setShadowLayer(3, 0, 0, Color.parseColor("#2B2A2A"));

        // Mic popup
        textView = (TextView) findViewById(R.id.tv_mic_close);
        textView.setShadowLayer(3, 0, 0, Color.parseColor("#2B2A2A"));

        textView = (TextView) findViewById(R.id.tv_mic_title);
        textView.setShadowLayer(3, 0, 0, Color.parseColor("#2B2A2A"));

        textView = (TextView) findViewById(R.id.tv_mic_sound);
        textView.setShadowLayer(3, 0, 0, Color.parseColor("#2B2A2A"));

        textView = (TextView) findViewById(R.id.tv_mic_vibrate);
        textView.setShadowLayer(3, 0, 0, Color.parseColor("#2B2A2A"));

        textView = (TextView) findViewById(R.id.tv_silent_mode_mic);
        textView.setShadowLayer(3, 0, 0, Color.parseColor("#2B2A2A"));

        textView = (TextView) findViewById(R.id.tv_lockdown_mic);
        textView.setShadowLayer(3, 0, 0, Color.parseColor("#2B2A2A"));

        // Bluetooth popup
        textView = (TextView) findViewById(R.id.tv_bluetooth_close);
        textView.setShadowLayer(3, 0, 0, Color.parseColor("#2B2A2A"));

        textView = (TextView) findViewById(R.id.tv_bluetooth_title);
        textView.setShadowLayer(3, 0, 0, Color.parseColor("#2B2A2A"));

        textView = (TextView) findViewById(R.id.tv_bluetooth_sound);
        textView.setShadowLayer(3, 0, 0, Color.parseColor("#2B2A2A"));

        textView = (TextView) findViewById(R.id.tv_bluetooth_vibrate);
        textView.setShadowLayer(3, 0, 0, Color.parseColor("#2B2A2A"));

        textView = (TextView) findViewById(R.id.tv_silent_mode_bluetooth);
        textView.setShadowLayer(3, 0, 0, Color.parseColor("#2B2A2A"));

        textView = (TextView) findViewById(R.id.tv_lockdown_bluetooth);
        textView.setShadowLayer(3, 0, 0, Color.parseColor("#2B2A2A"));

        // Wifi popup
        textView = (TextView) findViewById(R.id.tv_wifi_close);
        textView.setShadowLayer(3, 0, 0, Color.parseColor("#2B2A2A"));

        textView = (TextView) findViewById(R.id.tv_wifi_title);
        textView.setShadowLayer(3, 0, 0, Color.parseColor("#2B2A2A"));

        textView = (TextView) findViewById(R.id.tv_wifi_sound);
        textView.setShadowLayer(3, 0, 0, Color.parseColor("#2B2A2A"));

        textView = (TextView) findViewById(R.id.tv_wifi_vibrate);
        textView.setShadowLayer(3, 0, 0, Color.parseColor("#2B2A2A"));

        textView = (TextView) findViewById(R.id.tv_silent_mode_wifi);
        textView.setShadowLayer(3, 0, 0, Color.parseColor("#2B2A2A"));

        textView = (TextView) findViewById(R.id.tv_lockdown_wifi);
        textView.setShadowLayer(3, 0, 0, Color.parseColor("#2B2A2A"));

        // Help popup
        textView = (TextView) findViewById(R.id.tv_help_close);
        textView.setShadowLayer(3, 0, 0, Color.parseColor("#2B2A2A"));

        textView = (TextView) findViewById(R.id.tv_help_title);
        textView.setShadowLayer(3, 0, 0, Color.parseColor("#2B2A2A"));

        textView = (TextView) findViewById(R.id.tv_help_content);
        textView.setShadowLayer(3, 0, 0, Color.parseColor("#2B2A2A"));
    }

    public void clickTest(View view) {
    }

    public void setVibrationGestures(View view) {
        // The field is updated along with the preference, so the very next gesture uses the new
        // setting.
        ToggleButton tb = (ToggleButton) view;
        appFunctions.putPrefBoolean("prefs_vibration_gestures", tb.isChecked());
        this.vibrationGestures = tb.isChecked();
    }

    public void checkAllLocked() {
        // The lift happens only when all four device lock preferences are true. The GPS lock plays
        // no part.
        if (appFunctions.getPrefBoolean("prefs_camera_locked") &&
                appFunctions.getPrefBoolean("prefs_recorder_locked") &&
                appFunctions.getPrefBoolean("prefs_bluetooth_locked") &&
                appFunctions.getPrefBoolean("prefs_wifi_locked")) {

            this.liftShackle();
        }
    }

    public void liftShackle() {
        // While powered off it only toasts and vibrates. Otherwise, unless an animation is already
        // running, it plays lift-in when the shackle is up and lift-out when it is down, for 10 ms
        // with fill-after, and LockAnimationEndListener takes over at the end. The shared
        // animation objects are reconfigured on every call.
        if (appFunctions.getPrefBoolean("prefs_power_off")) {
            Toast.makeText(Main.this, getResources().getString(R.string.powered_off), Toast.LENGTH_SHORT).show();
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(35);
        } else {
            if (!animating) {
                animating = true;

                Animation slideAnim;
                if (shackleUp) {
                    slideAnim = shackleLiftIn;
                } else {
                    slideAnim = shackleLiftOut;
                }

                slideAnim.setDuration(10);
                slideAnim.setFillAfter(true);
                slideAnim.setInterpolator(new LinearInterpolator());
                slideAnim.setFillEnabled(true);
                slideAnim.setRepeatCount(0);
                slideAnim.setAnimationListener(new LockAnimationEndListener(Main.this));
                shackleImage.startAnimation(slideAnim);
            }
        }
    }

    public void doWalkthrough(View view) {
        // Opens a walkthrough video through ACTION_VIEW, in whatever app handles the link.
        Intent playIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=WAkQyh4QnXM"));
        startActivity(playIntent);
    }

    @TargetApi(14)
    public void doUninstallDvasive(View view) {
        // An active admin is deactivated first, because the system will not uninstall a package
        // that is still an active device admin. Both paths then open the uninstall screen for this
        // package.
        if (devicePolicyManager.isAdminActive(adminComponent)) {
            devicePolicyManager.removeActiveAdmin(adminComponent);
            Intent intent = new Intent(Intent.ACTION_DELETE);
            intent.setData(Uri.parse("package:com.NorleDex"));
            startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_DELETE);
            intent.setData(Uri.parse("package:com.NorleDex"));
            startActivity(intent);
        }
    }

    public void dropShackle() {
        // Mirrors liftShackle: drop-in, from +slide back to 0, when the shackle is up; drop-out,
        // from 0 to -slide, when it is down. UnlockAnimationEndListener handles the end.
        if (appFunctions.getPrefBoolean("prefs_power_off")) {
            Toast.makeText(Main.this, getResources().getString(R.string.powered_off), Toast.LENGTH_SHORT).show();
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(35);
        } else {
            if (!animating) {
                animating = true;

                Animation slideAnimation;
                if (shackleUp) {
                    slideAnimation = shackleDropIn;
                } else {
                    slideAnimation = shackleDropOut;
                }

                // Before layout has built the animations (a resume that drops the shackle) there
                // is nothing to slide: the drop takes effect at once, and layout places the
                // shackle up.
                if (slideAnimation == null) {
                    // The end listener is called directly with a null animation.
                    new UnlockAnimationEndListener(Main.this).onAnimationEnd(null);
                    return;
                }

                slideAnimation.setDuration(10);
                slideAnimation.setFillAfter(true);
                slideAnimation.setRepeatCount(0);
                slideAnimation.setAnimationListener(new UnlockAnimationEndListener(Main.this));
                shackleImage.startAnimation(slideAnimation);
            }
        }
    }

    public void closePopup(View view) {
        // Hides the clicked view's parent popup and also removes the walkthrough text and button,
        // which only onClickHelp shows again.
        RelativeLayout rl = (RelativeLayout) view.getParent();
        rl.setVisibility(View.INVISIBLE);

        findViewById(R.id.tv_walkthrough).setVisibility(View.GONE);

        findViewById(R.id.btn_walkthrough).setVisibility(View.GONE);
    }

    public void closeInlinePopup(View view) {
        // Hides the grandparent, which is the inflated inline help root. It stays attached to
        // rl_main, and each inline help tap adds another one.
        RelativeLayout inlinePopup = (RelativeLayout) view.getParent();
        RelativeLayout rl = (RelativeLayout) inlinePopup.getParent();
        rl.setVisibility(View.GONE);
    }

    public void vibrateShort() {
        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(25);
    }

    /**
     * Shows a Toast message about the Pro version.
     */
    public void showProToast() {
        // Long toast with fixed text, shown whenever a pro-only toggle is refused.
        String text = "This feature requires D-Vasive Pro";
        int duration = Toast.LENGTH_LONG;

        Toast toast = Toast.makeText(this, text, duration);
        toast.show();
    }

    public void initDefaultPrefs() {
        // Writes every default. The marker is written last, so if this is interrupted the next
        // onCreate runs it again.
        appFunctions.putPrefBoolean("prefs_camera_sound", true);
        appFunctions.putPrefBoolean("prefs_camera_vibrate", false);
        appFunctions.putPrefBoolean("prefs_camera_silent", false);
        appFunctions.putPrefBoolean("prefs_camera_secured", false);
        appFunctions.putPrefBoolean("prefs_recorder_sound", true);
        appFunctions.putPrefBoolean("prefs_recorder_vibrate", true);
        appFunctions.putPrefBoolean("prefs_recorder_silent", false);
        appFunctions.putPrefBoolean("prefs_recorder_secured", false);
        appFunctions.putPrefBoolean("prefs_bluetooth_sound", true);
        appFunctions.putPrefBoolean("prefs_bluetooth_vibrate", false);
        appFunctions.putPrefBoolean("prefs_bluetooth_silent", false);
        appFunctions.putPrefBoolean("prefs_wifi_sound", true);
        appFunctions.putPrefBoolean("prefs_wifi_vibrate", false);
        appFunctions.putPrefBoolean("prefs_wifi_silent", false);
        appFunctions.putPrefBoolean("prefs_gps_sound", true);
        appFunctions.putPrefBoolean("prefs_gps_vibrate", false);
        appFunctions.putPrefBoolean("prefs_gps_silent", false);

        // Set default start time for interval
        appFunctions.putPrefInt("prefs_interval", 5000);
        Date currentDate = new Date();
        long time = currentDate.getTime();
        appFunctions.putPrefLong("prefs_interval_start_time", time);

        appFunctions.putPrefBoolean("prefs_alert_dialog_showing", false);
        appFunctions.putPrefBoolean("prefs_pause_detection", true);
        appFunctions.putPrefBoolean("prefs_pause_detection_hit", false);
        appFunctions.putPrefBoolean("prefs_vibration_gestures", false);
        appFunctions.putPrefBoolean("prefs_shackle_down", false);
        appFunctions.putPrefBoolean("prefs_camera_locked", false);
        appFunctions.putPrefBoolean("prefs_recorder_locked", false);
        appFunctions.putPrefBoolean("prefs_bluetooth_locked", false);
        appFunctions.putPrefBoolean("prefs_wifi_locked", false);
        // Stamped with elapsedRealtime, the same clock maybeShowRating compares against, so the
        // first request waits a full interval.
        appFunctions.putPrefLong("prefs_last_rating", SystemClock.elapsedRealtime());
        appFunctions.putPrefBoolean("prefs_power_off", false);
        appFunctions.putPrefBoolean("prefs_powering_off", false);
        appFunctions.putPrefBoolean("prefs_show_pinpoint_warning", true);
        appFunctions.putPrefBoolean("prefs_enhanced_battery_on", false);
        appFunctions.putPrefBoolean("prefs_alert_sensitivity", false);
        appFunctions.putPrefBoolean("prefs_alert_sensitivity_hit_camera", false);
        appFunctions.putPrefBoolean("prefs_alert_sensitivity_hit_mic", false);

        appFunctions.putPrefInt("defaultsInitialized", 1);
    }

    /**
     * Shows the rating request bubble when the last request is old enough.
     */
    public void maybeShowRating() {
        long timeSinceAlert = appFunctions.getPrefLong("prefs_last_rating");
        long ratingInterval = 864000000L; // 10 days

        // -1 means never ask again. 0, or a stamp older than ten days, stamps the current time and
        // shows the request. For example, a stamp of 1,000,000 with a current time of 900,000,000:
        // 1,000,000 + 864,000,000 is less, so the request shows.
        if (timeSinceAlert == -1) {
            // The user asked not to be asked again
            return;
        } else if ((timeSinceAlert == 0) || (timeSinceAlert + ratingInterval < SystemClock.elapsedRealtime())) {
            appFunctions.putPrefLong("prefs_last_rating", SystemClock.elapsedRealtime());
            showRatingBubble();
        }
    }

    /**
     * Displays help information about various things in the main layout.
     *
     * @param iv View receiving the click.
     */
    public void doHelpBubbles(View iv) {
        TextView title = (TextView) findViewById(R.id.tv_help_title);
        TextView content = (TextView) findViewById(R.id.tv_help_content);

        // Sets the title and content for the tapped element and shows the help bubble. An id
        // matching no case leaves the bubble's text and visibility unchanged.
        switch (iv.getId()) {
            case R.id.iv_bluetooth:
                title.setText("Bluetooth");
                content.setText(getResources().getString(R.string.help_bluethooth));

                helpBubble.setVisibility(View.VISIBLE);
                break;

            case R.id.iv_camera:
                title.setText("Camera");
                content.setText(getResources().getString(R.string.help_camera));

                helpBubble.setVisibility(View.VISIBLE);
                break;

            case R.id.iv_mic:
                title.setText("Microphone");
                content.setText(getResources().getString(R.string.help_microphone));

                helpBubble.setVisibility(View.VISIBLE);
                break;

            case R.id.iv_wifi:
                title.setText("WiFi");
                content.setText(getResources().getString(R.string.help_wifi));

                helpBubble.setVisibility(View.VISIBLE);
                break;

            case R.id.iv_help_shackle:
                title.setText("Shackle");
                content.setText(getResources().getString(R.string.help_shackle));

                helpBubble.setVisibility(View.VISIBLE);
                break;

            case R.id.iv_help_dial:
                title.setText("Dial");
                content.setText(getResources().getString(R.string.help_dial));

                helpBubble.setVisibility(View.VISIBLE);
                break;

            case R.id.iv_gps:
                title.setText("Tracking");
                content.setText(getResources().getString(R.string.help_gps));

                helpBubble.setVisibility(View.VISIBLE);
                break;

            case R.id.iv_settings:
                title.setText("Settings");

                SpannableStringBuilder helpText = new SpannableStringBuilder(getResources().getString(R.string.help_settings));
                Drawable image = getResources().getDrawable(R.drawable.power_button_green);

                float textSize = content.getTextSize();
                // The inline power-button image is drawn at twice the content's text size.
                int newWidth = (int) (textSize * 2);

                image.setBounds(0, 0, newWidth, newWidth);
                // The image replaces exactly one character at a fixed offset, so the string
                // resource must keep a placeholder character at that position; editing the text
                // before it moves the image.
                helpText.setSpan(new ImageSpan(image), 292, 293, 0);
                content.setText(helpText);
                helpBubble.setVisibility(View.VISIBLE);
                break;

            case R.id.iv_logs:
                title.setText("Logs");
                content.setText(getResources().getString(R.string.help_logs));

                helpBubble.setVisibility(View.VISIBLE);
                break;

            case R.id.iv_lock_center_button:
                title.setText("Lock Button");
                content.setText(getResources().getString(R.string.help_center_button));

                helpBubble.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Turns the Help Mode on/off. When on the user can click each element to obtain information about it.
     *
     * @param v View that was clicked.
     */
    public void onClickHelp(View v) {
        // Turning help off clears the background and padding of every highlighted view, hides the
        // help markers, bar and bubble, and resets the flag. Turning it on sets highlight
        // backgrounds, builds the help text and shows the walkthrough controls, markers, bar and
        // bubble.
        if (helpMode) {
            cameraIcon.setBackgroundResource(0);
            cameraIcon.setPadding(0, 0, 0, 0);

            micIcon.setBackgroundResource(0);
            micIcon.setPadding(0, 0, 0, 0);

            bluetoothIcon.setBackgroundResource(0);
            bluetoothIcon.setPadding(0, 0, 0, 0);

            wifiIcon.setBackgroundResource(0);
            wifiIcon.setPadding(0, 0, 0, 0);

            gpsIcon.setBackgroundResource(0);
            gpsIcon.setPadding(0, 0, 0, 0);

            logsIcon.setBackgroundResource(0);
            logsIcon.setPadding(0, 0, 0, 0);

            settingsIcon.setBackgroundResource(0);
            settingsIcon.setPadding(0, 0, 0, 0);

            centerButton.setBackgroundResource(0);
            centerButton.setPadding(0, 0, 0, 0);

            helpShackleIcon.setBackgroundResource(0);
            helpShackleIcon.setPadding(0, 0, 0, 0);

            helpDialIcon.setBackgroundResource(0);
            helpDialIcon.setPadding(0, 0, 0, 0);

            helpShackleIcon.setVisibility(View.INVISIBLE);
            helpDialIcon.setVisibility(View.INVISIBLE);

            helpBar.setVisibility(View.INVISIBLE);
            helpBubble.setVisibility(View.INVISIBLE);

            helpMode = false;
        } else if (!helpMode) {
            cameraIcon.setBackgroundResource(R.drawable.help_icon_highlight_camera);
            micIcon.setBackgroundResource(R.drawable.help_icon_highlight_wifi);
            bluetoothIcon.setBackgroundResource(R.drawable.help_icon_highlight_bluetooth);
            wifiIcon.setBackgroundResource(R.drawable.help_icon_highlight_wifi);
            gpsIcon.setBackgroundResource(R.drawable.help_icon_highlight_gps);
            logsIcon.setBackgroundResource(R.drawable.help_icon_highlight_gps);

            settingsIcon.setBackgroundResource(R.drawable.help_icon_highlight);
            centerButton.setBackgroundResource(R.drawable.help_icon_highlight);
            helpShackleIcon.setBackgroundResource(R.drawable.help_icon_highlight);
            helpDialIcon.setBackgroundResource(R.drawable.help_icon_highlight_camera);

            TextView title = (TextView) findViewById(R.id.tv_help_title);
            title.setText("Help");
            TextView content = (TextView) findViewById(R.id.tv_help_content);

            String before = "";
            if (this.firstRun) {
                before = getResources().getString(R.string.help_first_run);
            }

            // On a first run the first-run text is placed before the help text.
            SpannableStringBuilder helpText = new SpannableStringBuilder(before + getResources().getString(R.string.help_help));
            Drawable image = getResources().getDrawable(R.drawable.help_white);

            float textSize = content.getTextSize();
            int newWidth = (int) (textSize * 1.5);

            image.setBounds(0, 0, newWidth, newWidth);

            // The offset is shifted by the prefix length, so the help icon lands on the same
            // character of the help text with or without the first-run prefix. The icon is 1.5
            // times the text size.
            helpText.setSpan(new ImageSpan(image), before.length() + 165, before.length() + 166, 0);
            content.setText(helpText);

            findViewById(R.id.tv_walkthrough).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_walkthrough).setVisibility(View.VISIBLE);

            helpShackleIcon.setVisibility(View.VISIBLE);
            helpDialIcon.setVisibility(View.VISIBLE);
            helpBar.setVisibility(View.VISIBLE);
            helpBubble.setVisibility(View.VISIBLE);
            helpMode = true;
        }
    }

    /**
     * Handles rating request response.
     *
     * @param v View that was clicked.
     */
    public void doRatingClick(View v) {
        // Both rating views are hidden first. Rating now and never store -1, so the request never
        // returns; rate now also opens this app's store listing. Later stamps the current time, so
        // the request returns after ten more days.
        findViewById(R.id.rl_rating).setVisibility(View.GONE);
        findViewById(R.id.rl_rating_bubble).setVisibility(View.GONE);

        switch (v.getId()) {
            case R.id.btn_rating_now:
                // Do not show a rating request again after clicking Yes
                appFunctions.putPrefLong("prefs_last_rating", -1L);
                String url = "market://details?id=com.NorleDex";
                Intent playIntent = new Intent(Intent.ACTION_VIEW);
                playIntent.setData(Uri.parse(url));
                startActivity(playIntent);

                break;

            case R.id.btn_rating_never:
                // Do not show a rating request again after clicking Never
                appFunctions.putPrefLong("prefs_last_rating", -1L);
                break;

            case R.id.btn_rating_later:
                appFunctions.putPrefLong("prefs_last_rating", SystemClock.elapsedRealtime());
                break;
        }
    }

    /**
     * Shows help information about various things in the settings popup.
     *
     * @param v View receiving the click.
     */
    public void onClickInlineHelp(View v) {
        // Inflates a fresh inline help view into rl_main on every tap and fills its text by the
        // tapped id. An id matching no case keeps the layout's default text.
        RelativeLayout home = (RelativeLayout) findViewById(R.id.rl_main);
        LayoutInflater layoutInflater = getLayoutInflater();
        View popupView = layoutInflater.inflate(R.layout.help_inline, home, false);
        home.addView(popupView);
        TextView inlineContent = (TextView) popupView.findViewById(R.id.tv_help_inline_content);

        switch (v.getId()) {
            case R.id.settings_help_battery:
                inlineContent.setText(getResources().getString(R.string.inline_enhance_battery));
                break;

            case R.id.inline_alert_silent_mode:
                inlineContent.setText(getResources().getString(R.string.inline_alert_silent_mode));
                break;

            case R.id.settings_help_dial_rotation:
                inlineContent.setText(getResources().getString(R.string.inline_dial_rotation));
                break;

            case R.id.inline_alert_sound:
                inlineContent.setText(getResources().getString(R.string.inline_alert_sound));
                break;

            case R.id.inline_alert_vibrate:
                inlineContent.setText(getResources().getString(R.string.inline_alert_vibrate));
                break;

            case R.id.inline_lockdown:
                inlineContent.setText(getResources().getString(R.string.inline_lockdown));
                break;

            case R.id.settings_help_pause_after_detection:
                inlineContent.setText(getResources().getString(R.string.inline_pause_after_detection));
                break;

            case R.id.settings_help_uninstall:
                inlineContent.setText(getResources().getString(R.string.inline_uninstall));
                break;

            case R.id.settings_help_alert_sensitivity:
                inlineContent.setText(getResources().getString(R.string.inline_alert_sensitivity));
                break;

            case R.id.settings_help_time_interval:
                inlineContent.setText(getResources().getString(R.string.inline_time_interval));
                break;

            case R.id.settings_help_vibration:
                inlineContent.setText(getResources().getString(R.string.inline_vibration_gestures));
                break;
        }

        popupView.setVisibility(View.VISIBLE);
    }

    /**
     * Highlights the icon the free-rotating dial points at, or restores all icons.
     */
    public void highlightDialPressed() {
        // The first matching range wins: its icon gets the pressed image and the method returns
        // without touching the others. For example, -100 highlights Bluetooth. Outside every
        // range, or before more than one applied rotation, all icons are restored through
        // refreshLockIcons.
        if (rotateCount > 1) {
            if (dialAngle < 10 && dialAngle > -15) {
                cameraIcon.setImageResource(getDrawableId(this, "camera_pressed"));
                return;
            }
            if (dialAngle < -35 && dialAngle > -60) {
                micIcon.setImageResource(getDrawableId(this, "mic_pressed"));
                return;
            }
            if (dialAngle < -80 && dialAngle > -105) {
                bluetoothIcon.setImageResource(getDrawableId(this, "bluetooth_pressed"));
                return;
            }
            if (dialAngle < -120 && dialAngle > -145) {
                wifiIcon.setImageResource(getDrawableId(this, "wifi_pressed"));
                return;
            }
            // The GPS test uses OR, catching both ends of the ±180 seam, for example 175 and -178.
            if (dialAngle < -170 || dialAngle > 170) {
                gpsIcon.setImageResource(getDrawableId(this, "gps_pressed"));
                return;
            }
            if (dialAngle > 120 && dialAngle < 145) {
                helpIcon.setImageResource(getDrawableId(this, "help_pressed"));
                return;
            }
            if (dialAngle > 80 && dialAngle < 105) {
                logsIcon.setImageResource(getDrawableId(this, "logs_pressed"));
                return;
            }
            if (dialAngle > 35 && dialAngle < 60) {
                settingsIcon.setImageResource(getDrawableId(this, "settings_pressed"));
                return;
            }
        }

        refreshLockIcons();
    }

    /**
     * Looks if dial slot is hit while rotating and whether it should snap to it.
     *
     * @return true if a slot was hit and the dial should stay at the current position.
     */
    public boolean highlightDialSlot() {
        if (rotateCount > 1) {
            // Each slot is a 5-degree window with exclusive ends. dialAngle is whole degrees, so
            // each window holds four values: the camera slot is -4 to -1, and the GPS slot is 176
            // to 179. An angle of exactly 180 hits no slot.
            if (dialAngle < 0 && dialAngle > -5) {
                cameraIcon.setImageResource(getDrawableId(this, "camera_pressed"));
                // postRotate by 0 leaves the matrix unchanged. The hold comes from returning true,
                // which makes rotateDial hold back its rotation.
                dialMatrix.postRotate(0, this.dialWidth / 2, this.dialHeight / 2);
                return true;
            } else if (dialAngle < -45 && dialAngle > -50) {
                micIcon.setImageResource(getDrawableId(this, "mic_pressed"));
                dialMatrix.postRotate(0, this.dialWidth / 2, this.dialHeight / 2);
                return true;
            } else if (dialAngle < -90 && dialAngle > -95) {
                bluetoothIcon.setImageResource(getDrawableId(this, "bluetooth_pressed"));
                dialMatrix.postRotate(0, this.dialWidth / 2, this.dialHeight / 2);
                return true;
            } else if (dialAngle < -130 && dialAngle > -135) {
                wifiIcon.setImageResource(getDrawableId(this, "wifi_pressed"));
                dialMatrix.postRotate(0, this.dialWidth / 2, this.dialHeight / 2);
                return true;
            } else if (dialAngle < 180 && dialAngle > 175) {
                gpsIcon.setImageResource(getDrawableId(this, "gps_pressed"));
                dialMatrix.postRotate(0, this.dialWidth / 2, this.dialHeight / 2);
                return true;
            } else if (dialAngle > 130 && dialAngle < 135) {
                helpIcon.setImageResource(getDrawableId(this, "help_pressed"));
                dialMatrix.postRotate(0, this.dialWidth / 2, this.dialHeight / 2);
                return true;
            } else if (dialAngle > 90 && dialAngle < 95) {
                logsIcon.setImageResource(getDrawableId(this, "logs_pressed"));
                dialMatrix.postRotate(0, this.dialWidth / 2, this.dialHeight / 2);
                return true;
            } else if (dialAngle > 45 && dialAngle < 50) {
                settingsIcon.setImageResource(getDrawableId(this, "settings_pressed"));
                dialMatrix.postRotate(0, this.dialWidth / 2, this.dialHeight / 2);
                return true;
            }
        }
        return false;
    }

    /**
     * Asks to power off, or powers the protection back on.
     *
     * @param view The button being clicked.
     */
    public void togglePower(View view) {
        // Ignore while powering off
        if (appFunctions.getPrefBoolean("prefs_powering_off")) {
            return;
        }

        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(35);

        if (!appFunctions.getPrefBoolean("prefs_power_off")) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.power_off));
            alertDialog
                    .setMessage(getResources().getString(R.string.power_off_message))
                    .setCancelable(true)
                    .setPositiveButton(getResources().getString(R.string.power_off), new PowerOffDialogListener(Main.this))
                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogDismissListener(Main.this));

            AlertDialog alertDialogShow = alertDialog.create();
            alertDialogShow.show();
        } else {
            ImageView iv = (ImageView) findViewById(R.id.iv_power_button);
            iv.setImageResource(getDrawableId(this, "power_button_green"));

            appFunctions.putPrefBoolean("prefs_power_off", false);

            if (!isServiceRunning(dService.class)) {
                this.scheduleService();
                powerOffBar.setVisibility(View.INVISIBLE);
                Toast.makeText(this, getResources().getString(R.string.power_starting), Toast.LENGTH_LONG).show();
            }
        }
    }

    public void clickTest2(View view) {
        try {
            // killProcess on this app's own pid ends the process, so the later lines normally
            // never run. Any exception is ignored.
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            android.os.Process.killProcess(android.os.Process.myPid());
            am.killBackgroundProcesses("activity");
            android.os.Process.sendSignal(android.os.Process.myPid(), android.os.Process.SIGNAL_KILL);
        } catch (Exception e) {
        }
    }

    /**
     * Opens the tracking list of all apps.
     *
     * @param view Button being clicked.
     */
    public void trackingAll(View view) {
        // Opens the tracking list with type "all" and hides the tracking bubble.
        Intent allIntent = new Intent(this, TrackingApps.class);
        allIntent.putExtra("type", "all");
        startActivity(allIntent);
        trackingBubble.setVisibility(View.INVISIBLE);
    }

    /**
     * Opens the tracking list of running apps.
     *
     * @param view Button being clicked.
     */
    public void trackingRunning(View view) {
        // Opens the tracking list with type "running" and hides the tracking bubble.
        Intent runningIntent = new Intent(this, TrackingApps.class);
        runningIntent.putExtra("type", "running");
        startActivity(runningIntent);
        trackingBubble.setVisibility(View.INVISIBLE);
    }

    /**
     * Called by LoadTask in the background; the splash fade starts on the UI thread.
     */
    public void loadData() {
        // The method reference is posted so that the animation is set up on the UI thread.
        runOnUiThread(this::fadeInSuperLayer);
    }

    public void fadeInSuperLayer() {
        // Fades the super layer from full to half opacity over 1000 ms, accelerating, after a 300
        // ms delay. It is attached with setAnimation rather than started directly, and
        // MainAnimationEndListener handles its end.
        Animation superLayer = new AlphaAnimation(1.0f, 0.5f);
        superLayer.setInterpolator(new AccelerateInterpolator());
        superLayer.setStartOffset(300);
        superLayer.setDuration(1000);
        superLayer.setRepeatCount(0);
        superLayer.setAnimationListener(new MainAnimationEndListener(Main.this));

        findViewById(R.id.rl_super).setAnimation(superLayer);
    }

    public void showRatingBubble() {
        // Inflates the bubble and its content as two separate children of rl_main. The content is
        // added second, so it is drawn above the bubble. doRatingClick hides both by id, and each
        // call adds new views.
        RelativeLayout home = (RelativeLayout) findViewById(R.id.rl_main);
        LayoutInflater layoutInflater = getLayoutInflater();
        View popupViewBubble = layoutInflater.inflate(R.layout.rating_bubble, home, false);

        home.addView(popupViewBubble);

        View popupView = layoutInflater.inflate(R.layout.rating_content, home, false);
        home.addView(popupView);

        TextView title = (TextView) findViewById(R.id.tv_rating);
        title.setShadowLayer(3, 0, 0, Color.parseColor("#2B2A2A"));

        popupViewBubble.setVisibility(View.VISIBLE);
    }
}

package com.NorleDex;

import android.app.ActivityManager;
import android.hardware.Camera;
import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

/**
 * The device as the tests need it: a camera and a microphone another app can hold, and apps that
 * stop when killed.
 */
final class Device {

    /** The camera: opening it fails while another app holds it. */
    @Implements(Camera.class)
    public static class HeldCamera extends ShadowCamera {
        /**
         * Null while the camera is free. It is volatile because the app checks from background
         * threads and the test thread writes.
         */
        static volatile String holder;

        @Implementation
        protected static Camera open() {
            if (holder != null) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open();
        }
    }

    /** The microphone another app holds: recording does not start, or no recorder can be made. */
    @Implements(AudioRecord.class)
    public static class HeldMicrophone {
        static volatile boolean noRecorder;

        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channels, int format) {
            // With noRecorder the minimum buffer size is 0, so no recorder can be sized from it;
            // otherwise 4096.
            return noRecorder ? 0 : 4096;
        }

        @Implementation
        protected int native_start(int syncEvent, int sessionId) {
            // Start always fails, so under this shadow the microphone always reads as held.
            return AudioRecord.ERROR;
        }
    }

    /** Killing a package's background processes ends its process and frees what it held. */
    @Implements(ActivityManager.class)
    public static class StoppingActivityManager extends ShadowActivityManager {
        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            List<ActivityManager.RunningAppProcessInfo> left = new ArrayList<>();
            for (ActivityManager.RunningAppProcessInfo process : getRunningAppProcesses()) {
                // Only processes named exactly like the package end. A process renamed with
                // Apps.processName keeps running.
                if (!process.processName.equals(packageName)) {
                    left.add(process);
                }
            }
            setProcesses(left);
            // The camera is freed only when this package holds it.
            if (packageName.equals(HeldCamera.holder)) {
                HeldCamera.holder = null;
            }
        }
    }
}

package com.NorleDex;

import android.app.ActivityManager;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowCamera;

import java.util.ArrayList;
import java.util.List;

/** The device as the tests need it: a camera another app can hold, and apps that stop when killed. */
final class Device {

    /** The camera: opening it fails while another app holds it. */
    @Implements(Camera.class)
    public static class HeldCamera extends ShadowCamera {
        static volatile String holder;

        @Implementation
        protected static Camera open() {
            if (holder != null) {
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open();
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
                if (!process.processName.equals(packageName)) {
                    left.add(process);
                }
            }
            setProcesses(left);
            if (packageName.equals(HeldCamera.holder)) {
                HeldCamera.holder = null;
            }
        }
    }
}

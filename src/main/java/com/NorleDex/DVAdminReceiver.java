package com.NorleDex;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin whose policy (res/xml/device_admin.xml) lets the app disable the camera.
 */
public class DVAdminReceiver extends DeviceAdminReceiver {
}

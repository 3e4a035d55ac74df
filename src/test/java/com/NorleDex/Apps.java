/*
 * Fakes the installed apps, running processes and permission metadata that the app's scanners
 * read, by writing them into the shadow package manager and activity manager of the Robolectric
 * application. Tests call install for each package, then run with the process names that should
 * count as running. processName and permission are added only where a test needs a process name of
 * its own or a readable permission label.
 */
package com.NorleDex;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Installs apps and running processes on Robolectric's package and activity managers. */
final class Apps {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static void install(String packageName, String label, boolean system, String... permissions) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = packageName;
        // The process name equals the package name unless processName changes it, so
        // run("com.example.chat") makes that package count as running.
        info.processName = packageName;
        info.nonLocalizedLabel = label;
        info.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = info;
        // An app given no permissions gets null, not an empty array, and LogActivity.addApp checks
        // for that null before scoring.
        packageInfo.requestedPermissions = permissions.length == 0 ? null : permissions;
        shadowOf(context().getPackageManager()).installPackage(packageInfo);
    }

    /** Gives an installed app a process name of its own, as android:process does. */
    static void processName(String packageName, String processName) throws PackageManager.NameNotFoundException {
        // Reads back the stored PackageInfo, changes its process name and installs it again over
        // the old entry.
        PackageInfo info = context().getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
        info.applicationInfo.processName = processName;
        shadowOf(context().getPackageManager()).installPackage(info);
    }

    /** The running processes, pids from 1000 on. */
    static void run(String... processNames) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (int i = 0; i < processNames.length; i++) {
            // Pids are given by position in the arguments: the third name gets pid 1002.
            processes.add(new ActivityManager.RunningAppProcessInfo(processNames[i], 1000 + i, null));
        }
        ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        // Replaces the whole list, so each call has to name every running process, not only new
        // ones.
        shadowOf(am).setProcesses(processes);
    }

    /** A permission with its label, description and group, as the permission panels read them. */
    static void permission(String name, String label, String description, String group) {
        PermissionGroupInfo groupInfo = new PermissionGroupInfo();
        groupInfo.name = group;
        groupInfo.packageName = "android";
        groupInfo.icon = android.R.drawable.ic_lock_lock;
        shadowOf(context().getPackageManager()).addPermissionGroupInfo(groupInfo);
        PermissionInfo info = new PermissionInfo();
        info.name = name;
        info.packageName = "android";
        info.group = group;
        info.nonLocalizedLabel = label;
        info.nonLocalizedDescription = description;
        shadowOf(context().getPackageManager()).addPermissionInfo(info);
    }
}

/*
 * Lists the running processes, installed packages and installed applications through the running
 * app's own ActivityManager and PackageManager, so that its callers need no Context.
 */
package com;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.List;

public class Stack {
    private static Context app() {
        return ActivityThread.currentApplication();
    }

    public static List<RunningAppProcessInfo> getRunningAppProcesses() {
        return ((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
    }

    public static List<PackageInfo> getInstalledPackages() {
        return app().getPackageManager().getInstalledPackages(0);
    }

    public static List<ApplicationInfo> getInstalledApplications() {
        return app().getPackageManager().getInstalledApplications(0);
    }
}

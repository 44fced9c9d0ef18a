/*
 * Watches the running processes while the service runs. Every PERIOD a watcher thread lists them
 * through Stack and hands each package it has not seen yet to the caller's findNewProcess; a
 * package findNewProcess did not flag but whose APK signature the signature engine flags goes to
 * isVirus. Without a caller, nothing is checked and nothing is marked seen. The watcher ends when
 * the service is destroyed.
 */
package com.misarel.acsdk.api;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.IBinder;

import com.Stack;
import com.misarel.av.engine.ScanItem;
import com.misarel.av.engine.impl.apkscan.ApkSignScanEngine;
import com.misarel.av.util.LogS;

import java.util.HashSet;
import java.util.Set;

public class ProcessMonitorService extends Service
{
    private static final long PERIOD = 2000L;
    private static NewProcessCaller mCaller = null;
    private Thread mWatcher = null;

    public static void setProcessCaller(final NewProcessCaller caller)
    {
        mCaller = caller;
    }

    @Override
    public IBinder onBind(final Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        mWatcher = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Set<String> seen = new HashSet<String>();
                try
                {
                    while (!Thread.currentThread().isInterrupted())
                    {
                        watch(seen);
                        Thread.sleep(PERIOD);
                    }
                }
                catch (InterruptedException e)
                {
                    LogS.d("ProcessMonitorService", "watcher stopped");
                }
            }
        }, "ProcessMonitorService");
        mWatcher.start();
    }

    @Override
    public void onDestroy()
    {
        mWatcher.interrupt();
        super.onDestroy();
    }

    private void watch(final Set<String> seen)
    {
        NewProcessCaller caller = mCaller;
        if (caller == null)
            return;
        for (RunningAppProcessInfo process : Stack.getRunningAppProcesses())
            for (String pkgName : process.pkgList)
                if (seen.add(pkgName) && !caller.findNewProcess(pkgName))
                    try
                    {
                        ScanItem item = new ScanItem(this, getPackageManager().getApplicationInfo(pkgName, 0));
                        if (ApkSignScanEngine.getInstance(this).executeScan(this, item) == 1)
                            caller.isVirus(pkgName);
                    }
                    catch (NameNotFoundException e)
                    {
                        LogS.d("ProcessMonitorService", "No package " + pkgName);
                    }
    }
}

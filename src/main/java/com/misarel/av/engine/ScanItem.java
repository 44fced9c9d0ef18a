/*
 * One app handed to a scan engine: its label, package and APK path, and the virus name the engine
 * gives it when it is flagged.
 */
package com.misarel.av.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class ScanItem
{
    private final String apkName;
    private final String pkgName;
    private final String filePath;
    private String virusName = null;

    public ScanItem(final Context ctx, final ApplicationInfo appInfo)
    {
        apkName = String.valueOf(appInfo.loadLabel(ctx.getPackageManager()));
        pkgName = appInfo.packageName;
        filePath = appInfo.sourceDir;
    }

    public String getApkName()
    {
        return apkName;
    }

    public String getPkgName()
    {
        return pkgName;
    }

    public String getFilePath()
    {
        return filePath;
    }

    public String getVirusName()
    {
        return virusName;
    }

    public void setVirusName(final String virusName)
    {
        this.virusName = virusName;
    }
}

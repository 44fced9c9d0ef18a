/*
 * What SimilarEngine knows of one app: label, package, APK path, the simhash of the APK's resources
 * and the perceptual hash of its icon (each 16 hex digits).
 */
package com.misarel.similar.engine;

public class AppInfo
{
    String appLabel;
    String pkgName;
    String apkFile;
    String simHashRes;
    String pHashIcon;

    public String getAppLabel()
    {
        return appLabel;
    }

    public String getPkgName()
    {
        return pkgName;
    }

    public String getApkFile()
    {
        return apkFile;
    }

    /**
     * The perceptual hash of the app's icon.
     */
    public String getPHashRes()
    {
        return pHashIcon;
    }
}

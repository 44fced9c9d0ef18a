/*
 * One finding of the anti-cheat scans: the app's label, its package, its APK path (empty when the
 * finding came from a running process) and what was found.
 */
package com.misarel.acsdk.api;

public class CheatingItem
{
    public String apkName;
    public String pkgName;
    public String filePath;
    public String details;
}

/*
 * Scans installed or running applications for cheating or virus apps and reports each finding as a
 * CheatingItem, both to VersionHelper.updateVirus and to the caller's listeners. It tries three
 * checks in order: a package-name lookup in a rule table, then the APK signature engine, then hash
 * similarity. The rule table valueMap is loaded lazily from the private file pk2svd, which is
 * seeded from the asset of the same name when absent. That table is shared by the one-package
 * check used by the install receiver and process monitor and by the batch scan behind scanApps and
 * handleApps, which take turns, one thread at a time. The hash sets are filled once from the table
 * and reused, while the MD5 allowlist inFileWhiteApp is reloaded from the encrypted file white at
 * every batch scan and written back after THIRD similarity scans.
 */
package com.misarel.acsdk.api;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import com.Stack;
import com.misarel.av.engine.ScanItem;
import com.misarel.av.engine.impl.apkscan.ApkSignScanEngine;
import com.misarel.av.util.Base64;
import com.misarel.av.util.FileUtil;
import com.misarel.av.util.LogS;
import com.misarel.av.util.MD5;
import com.misarel.av.util.UpdateVersionListen;
import com.misarel.av.util.VersionHelper;
import com.misarel.safekeyboard.Crypter;
import com.misarel.similar.engine.AppInfo;
import com.misarel.similar.engine.SimilarEngine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcUtil
{
    /**
     * Upper bound on APK size in bytes, 10 × 1024 × 1024 = 10,485,760. checkCheat skips files
     * strictly above it, while the THIRD range keeps only files strictly below it, so a file of
     * exactly this size is checked by one and dropped by the other.
     */
    private static final long MAXAPPSIZE = 10485760L; // 10M
    /**
     * Set by startInstallMonitor and passed by AddApkReceiver into checkCheat for every added
     * package; stopInstallMonitor clears it only after a successful unregister.
     */
    private static AcCheatingListener mInstallListener = null; // 安装监听回调
    /**
     * Set by startProcessListener and read each time a process callback fires, so calling
     * startProcessListener again redirects reports without restarting the service.
     */
    private static AcCheatingListener mProcessListener = null; // 进程回调
    private static AddApkReceiver mApkReceiver = null; // 安装\更新接收器
    /**
     * Rule table mapping a package name to a JSONArray of JSON objects that hold apk_name,
     * simhash_res_new and simhash_icon. An empty map means it is not yet loaded, and getMap fills
     * this same map object in place.
     */
    private static Map<String, Object> valueMap = new HashMap<String, Object>(); // 病毒库
    /**
     * Union of simhash_res_new values over every table entry, filled once by getSimHashs and
     * shared by all similarity checks.
     */
    private static Set<String> simHashList = new HashSet<String>(); // 病毒库
    /**
     * Union of simhash_icon values over every table entry, filled alongside simHashList.
     */
    private static Set<String> pHashList = new HashSet<String>(); // 病毒库
    private static Map<String, String> whiteApp = new HashMap<String, String>(); // 白名单
    /**
     * Maps an APK file's MD5 to a stored hash string. It stays null until readWhiteList runs
     * inside a batch scan; checkCheat tolerates null by skipping the allowlist test.
     */
    private static Map<String, String> inFileWhiteApp = null; // 白名单
    private static AcUpdateListener mListener = new AcUpdateListener()
    {
        @Override
        public void updateComplete(final int status, final String info)
        {
            Log.d("MyTag", "=== updateComplete, status = " + status + "   info = " + info);
        }
    };

    /**
     * 对一个包进行扫描检查
     *
     * @param ctx
     *            应用程序上下文
     * @param pkgName
     *            Android包名(com.misarel.avstub)
     * @param listener
     *            返回回调接口
     * @return 检查是否有风险 true发现风险 false未发现
     */
    private static synchronized Boolean checkCheat(final Context ctx, final String pkgName,
            final AcCheatingListener listener)
    {
        // Becomes true only when a rule hit or a similarity hit has been reported to VersionHelper
        // and to the listener.
        Boolean ret = false;
        // 先从规则库中找
        if (valueMap.isEmpty())
        {
            // If pk2svd cannot be seeded, read or parsed, the file is deleted so that the next
            // call seeds it again from the asset; this call goes on with whatever valueMap holds.
            try
            {
                String oldpk2svd = "/data/data/" + ctx.getPackageName() + "/files/pk2svd";
                // The asset is copied only when no private pk2svd exists yet; an existing file is
                // read as it is.
                if (!FileUtil.exists(oldpk2svd))
                    VersionHelper.updateVirusData(ctx, ctx.getAssets().open("pk2svd"), "pk2svd");
                // getMap puts the parsed keys into valueMap itself and returns that same map, so
                // the assignment keeps the shared object.
                valueMap = getMap(convertStreamToString(ctx.openFileInput("pk2svd")));
            }
            catch (Exception e)
            {
                ctx.deleteFile("pk2svd");
                LogS.d("MyTag", "Read pk2svd error." + e.getMessage());
            }
        }
        LogS.d("MyTag", "==Find Install package == " + pkgName);
        // A direct package-name hit is reported at once, with no size or allowlist check; the
        // label comes from the first element of the entry's array.
        if (valueMap.containsKey(pkgName))
        {
            CheatingItem cheatItem = new CheatingItem();
            try
            {
                JSONArray simHashJsonarray = (JSONArray) valueMap.get(pkgName);
                JSONObject simHashJson = (JSONObject) simHashJsonarray.get(0);
                cheatItem.apkName = simHashJson.getString("apk_name");
                // details is filled with the same apk_name value as apkName.
                cheatItem.details = simHashJson.getString("apk_name");
            }
            catch (JSONException e)
            {
                // A malformed entry still counts as a hit and is reported with the placeholder
                // text Empty.
                cheatItem.apkName = "Empty";
                cheatItem.details = "Empty";
                e.printStackTrace();
            }
            cheatItem.pkgName = pkgName;
            cheatItem.filePath = "";
            List<CheatingItem> mCheatingItems = new ArrayList<CheatingItem>();
            mCheatingItems.add(cheatItem);
            // Reports the single finding with no update listener and the value 1, which every
            // report path in this class passes; the caller's listener is told only after this call
            // returns.
            VersionHelper.updateVirus(ctx, null, 1, mCheatingItems);
            if (listener != null)
                listener.findOne(cheatItem);
            ret = true;
        }
        else
        {
            // 大小不能超过10M
            PackageManager pckManager2 = ctx.getPackageManager();
            try
            {
                ApplicationInfo applicationInfo2 = pckManager2.getApplicationInfo(pkgName, 0);
                // The size test comes before hashing, so large APKs are never read for MD5. For
                // example, a 12,000,000-byte APK exceeds 10,485,760 and returns false with no
                // report.
                if (getFileSize(applicationInfo2.sourceDir) > MAXAPPSIZE)
                {
                    // 无需扫描
                    LogS.d("test", "大小限制 无需扫描！！！！！");
                    return false;
                }
                // 在白名单中则无需扫描
                String md5 = MD5.getFileMD5(new File(applicationInfo2.sourceDir));
                // Allowlisted MD5s end the check with false. Before any batch scan has loaded the
                // allowlist, every package falls through to the similarity step.
                if (inFileWhiteApp!=null&&inFileWhiteApp.containsKey(md5))
                {
                    LogS.d("test", "白名单规则，无需扫描!!!!!!!");
                    return false;
                }
            }
            catch (NameNotFoundException e2)
            {
                // An unresolvable package only prints the trace; the similarity step below repeats
                // the lookup, throws, and returns false through its own catch.
                e2.printStackTrace();
            }
            // 再从病毒库中找
            if (!ret)
            {
                try
                {
                    // 取出新安装的应用
                    PackageManager pckManager = ctx.getPackageManager();
                    ApplicationInfo applicationInfo = pckManager.getApplicationInfo(pkgName, 0);

                    // 初始化simhash
                    getSimHashs(valueMap);
                    // initShashCmd runs before getAppInfo, the same order every similarity path in
                    // this class follows.
                    SimilarEngine.initShashCmd(ctx);
                    AppInfo appInfo = SimilarEngine.getAppInfo(ctx, applicationInfo, ctx.getPackageManager());
                    // The app's hashes are compared against the pooled sets from all entries, not
                    // against one package's entry.
                    boolean isSimilar = SimilarEngine.isSimilar(appInfo, simHashList, pHashList);
                    if (isSimilar)
                    {
                        CheatingItem cheatItem = new CheatingItem();
                        cheatItem.apkName = appInfo.getAppLabel();
                        cheatItem.pkgName = appInfo.getPkgName();
                        cheatItem.filePath = appInfo.getApkFile();
                        cheatItem.details = cheatItem.apkName;
                        List<CheatingItem> mCheatingItems = new ArrayList<CheatingItem>();
                        mCheatingItems.add(cheatItem);
                        VersionHelper.updateVirus(ctx, null, 1, mCheatingItems);
                        if (listener != null)
                            listener.findOne(cheatItem);
                        ret = true;
                    }
                }
                catch (Exception e)
                {
                    // Any failure here, including a missing package or a table value that is not a
                    // JSONArray, leaves the result false.
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Reads the whole stream as UTF-8 and always closes it, even when reading throws. readLine
     * strips line breaks and none are added back, so multi-line text comes back joined into one
     * line. A null stream gives the empty string.
     */
    private static String convertStreamToString(final InputStream is) throws IOException
    {
        String ret = "";
        if (is != null)
        {
            StringBuilder sb = new StringBuilder();
            try
            {
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String line = null;
                while ((line = reader.readLine()) != null)
                    sb.append(line);
            } finally
            {
                is.close();
            }
            ret = sb.toString();
        }
        return ret;
    }

    /**
     * Takes the size from FileInputStream.available on a fresh stream, which for a local file is
     * its byte count. When the path does not exist, an empty file is created there and 0 is
     * returned; an IOException also gives 0, so such paths always pass the size limits.
     */
    public static long getFileSize(String path)
    {
        long size = 0;
        File file = new File(path);
        try
        {
            if (file.exists())
            {
                FileInputStream fis = new FileInputStream(file);
                size = fis.available();
                fis.close();
            }
            else
            {
                file.createNewFile();
                Log.e("获取文件大小", "文件不存在!");
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return size;

    }

    /**
     * Copies every top-level key of the JSON text into the shared valueMap, overwriting equal keys
     * and keeping other keys, and returns that map. Values stay as org.json objects. Invalid JSON
     * fails in the constructor before any key is copied, so valueMap is unchanged and the
     * JSONException goes on to the caller, which deletes the file.
     */
    private static Map<String, Object> getMap(final String jsonString) throws JSONException
    {
        try
        {
            JSONObject jsonObject = new JSONObject(jsonString);
            String key;
            Object value;
            Iterator<String> keyIter = jsonObject.keys();
            while (keyIter.hasNext())
            {
                key = keyIter.next();
                value = jsonObject.get(key);
                valueMap.put(key, value);
            }
            return valueMap;
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Returns the packages of running processes that are not system apps. It first lists installed
     * packages without FLAG_SYSTEM, then keeps each running package found in that list. A package
     * loaded in several processes appears once per process.
     */
    private static List<String> getRunningProcess(final Context ctx)
    {
        List<RunningAppProcessInfo> appProcessList = Stack.getRunningAppProcesses();
        List<String> pkgNames = new ArrayList<String>();
        List<PackageInfo> packageInfos = Stack.getInstalledPackages();
        List<String> thirdPartyApps = new ArrayList<String>();
        for (int i = 0; i < packageInfos.size(); i++)
        {
            PackageInfo packageInfo = packageInfos.get(i);
            // FLAG_SYSTEM is the single bit 1, so the masked value is 0 or 1, and <= 0 selects the
            // apps that are not system apps.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0)
                thirdPartyApps.add(packageInfo.packageName);
        }
        for (RunningAppProcessInfo appProcess : appProcessList)
            for (String pkgName : appProcess.pkgList)
                if (thirdPartyApps.contains(pkgName))
                    pkgNames.add(pkgName);
        return pkgNames;

    }

    /**
     *
     * @param jsonMap json格式的map 获取simhash和phash
     */
    private static void getSimHashs(final Map<String, Object> jsonMap)
    {
        // Rebuilds only while either set is empty; once both hold values, later changes to the
        // table are not picked up.
        if (simHashList.isEmpty() || pHashList.isEmpty())
        {
            Iterator<?> value = jsonMap.values().iterator();
            while (value.hasNext())
            {
                // Every table value must be a JSONArray. An element missing simhash_icon still
                // adds its simhash_res_new, because that string is added before the icon lookup
                // throws.
                JSONArray simhashJsonArray = (JSONArray) value.next();
                for (int i = 0; i < simhashJsonArray.length(); i++)
                    try
                {
                    JSONObject simHashJson = (JSONObject) simhashJsonArray.get(i);
                    simHashList.add(simHashJson.getString("simhash_res_new"));
                    pHashList.add(simHashJson.getString("simhash_icon"));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            LogS.d("MyTag", "getMap size = " + jsonMap.size());
            LogS.d("MyTag", "getSHash size = " + simHashList.size());
            LogS.d("MyTag", "getPHash size = " + pHashList.size());
        }
    }

    /**
     * Turns a JSON object into a String-to-String map using each value's toString. Invalid JSON, or
     * no text, gives an empty map.
     */
    private static Map<String, String> getWhiteMap(final String jsonstring)
    {
        Map<String, String> whitemap = new HashMap<String, String>();
        try
        {
            JSONObject jsonObject = new JSONObject(jsonstring);
            String key;
            Iterator<String> keyIter = jsonObject.keys();
            while (keyIter.hasNext())
            {
                key = keyIter.next();
                whitemap.put(key, jsonObject.get(key).toString());
            }
            return whitemap;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return whitemap;
    }

    /**
     * 对装载包并运行的应用列表进行扫描检查
     *
     * @param ctx
     *            应用程序上下文
     * @param range
     *            扫描的应用范围
     * @param type
     *            扫描检查的类型
     * @param handle
     *            处理 (杀死进程)
     * @return 返回发现风险的包和相关风险
     */
    private static synchronized List<CheatingItem> handleApps(final Context ctx, final ScanRange range, final ScanType type,
            final Boolean handle)
    {
        // Collects every finding. The signature and similarity stages below each run only while
        // this list is still empty.
        List<CheatingItem> mCheatingItems = new ArrayList<CheatingItem>();
        // appInfos serves the size check and the THIRD range, and allInfos serves the ALL range;
        // both come from separate Stack.getInstalledApplications calls.
        List<ApplicationInfo> appInfos = Stack.getInstalledApplications();
        List<ApplicationInfo> allAppInfos = Stack.getInstalledApplications();

        // 读取白名单
        readWhiteList(ctx);

        // A list of one or fewer installed apps is taken to mean the app listing is blocked. A
        // single Unknown item is reported and returned, and no scan runs.
        if (appInfos.size() <= 1)
        {
            // 已被第三方应用改变权限
            CheatingItem cheatItem = new CheatingItem();
            cheatItem.apkName = "Unknown";
            cheatItem.pkgName = "Unknown";
            cheatItem.filePath = "Unknown";
            cheatItem.details = "The App permissions are disabled by 3rd-party application!";
            mCheatingItems.add(cheatItem);
            // No update listener is passed here, so even with handle true the process is not
            // exited in this case.
            VersionHelper.updateVirus(ctx, null, 1, mCheatingItems);
        }
        else
        {
            // 读取所有内置病毒数据库
            if (valueMap.isEmpty())
            {
                // Same lazy load of pk2svd as in checkCheat, with the same delete-on-failure rule.
                try
                {
                    String oldpk2svd = "/data/data/" + ctx.getPackageName() + "/files/pk2svd";
                    if (!FileUtil.exists(oldpk2svd))
                        VersionHelper.updateVirusData(ctx, ctx.getAssets().open("pk2svd"), "pk2svd");
                    valueMap = getMap(convertStreamToString(ctx.openFileInput("pk2svd")));
                }
                catch (Exception e)
                {
                    ctx.deleteFile("pk2svd");
                    LogS.d("MyTag", "Read pk2svd error." + e.getMessage());
                }
            }

            // ALL collects every rule hit among installed packages other than this app, then runs
            // the signature engine and then the similarity engine, each stopping at its first hit.
            if (range == ScanRange.ALL)
            {
                // 扫描所有已安装的应用
                for (int i = 0; i < allAppInfos.size(); i++)
                {
                    ApplicationInfo appInfo = allAppInfos.get(i);
                    // This app's own package is excluded from every stage of the ALL range.
                    if (!appInfo.packageName.equals(ctx.getPackageName()))
                        if (valueMap.containsKey(appInfo.packageName))
                        {
                            CheatingItem cheatItem = new CheatingItem();
                            try
                            {
                                JSONArray simHashJsonarray = (JSONArray) valueMap.get(appInfo.packageName);
                                JSONObject simHashJson = (JSONObject) simHashJsonarray.get(0);
                                cheatItem.apkName = simHashJson.getString("apk_name");
                                cheatItem.details = simHashJson.getString("apk_name");
                            }
                            catch (JSONException e)
                            {
                                cheatItem.apkName = "Empty";
                                cheatItem.details = "Empty";
                                e.printStackTrace();
                            }
                            cheatItem.pkgName = appInfo.packageName;
                            // Rule hits found through installed packages carry the APK path; the
                            // process-based ranges leave it empty.
                            cheatItem.filePath = appInfo.sourceDir;
                            mCheatingItems.add(cheatItem);
                        }
                }

                // 运行VSCAN首先依赖与病毒库
                if (mCheatingItems.size() == 0 && (type == ScanType.VSCAN || type == ScanType.ALL))
                    for (int i = 0; i < allAppInfos.size(); i++)
                    {
                        ApplicationInfo appInfo = allAppInfos.get(i);
                        if (!appInfo.packageName.equals(ctx.getPackageName()))
                        {
                            // The signature engine runs only when no rule hit was found and type
                            // is VSCAN or ALL. A result of 1 from executeScan counts as a hit and
                            // ends the loop, so at most one engine finding is added.
                            ScanItem scanItem = new ScanItem(ctx, appInfo);
                            ApkSignScanEngine engine = ApkSignScanEngine.getInstance(ctx);
                            int ret = engine.executeScan(ctx, scanItem);
                            if (ret == 1)
                            {
                                CheatingItem cheatItem = new CheatingItem();
                                cheatItem.apkName = scanItem.getApkName();
                                cheatItem.pkgName = scanItem.getPkgName();
                                cheatItem.filePath = scanItem.getFilePath();
                                cheatItem.details = scanItem.getVirusName();
                                mCheatingItems.add(cheatItem);
                                break;
                            }
                        }
                    }

                // 运行SIMSCAN
                if (mCheatingItems.size() == 0 && (type == ScanType.SIMSCAN || type == ScanType.ALL))
                {
                    // 初始化simhash
                    getSimHashs(valueMap);
                    // queryAppInfo fills the static SimilarEngine.mlistAppInfo that the loop below
                    // reads, so it must run first; the loop stops at the first similar app.
                    SimilarEngine.initShashCmd(ctx);
                    SimilarEngine.queryAppInfo(ctx, allAppInfos);
                    for (int i = 0; i < SimilarEngine.mlistAppInfo.size(); i++)
                    {
                        AppInfo appInfo = SimilarEngine.mlistAppInfo.get(i);
                        boolean isSimilar = SimilarEngine.isSimilar(appInfo, simHashList, pHashList);
                        if (isSimilar)
                        {
                            CheatingItem cheatItem = new CheatingItem();
                            cheatItem.apkName = appInfo.getAppLabel();
                            cheatItem.pkgName = appInfo.getPkgName();
                            cheatItem.filePath = appInfo.getApkFile();
                            cheatItem.details = cheatItem.apkName;
                            mCheatingItems.add(cheatItem);
                            break;
                        }
                    }
                }
            }
            else if (range == ScanRange.THIRD)
            {
                // THIRD keeps running non-system apps below the size cap and checks them all
                // against the rule table. Only those whose APK MD5 is not allowlisted go to
                // similarity, and apps found clean are added to the allowlist and saved.
                List<ApplicationInfo> runningAppInfos = new ArrayList<ApplicationInfo>();
                List<ApplicationInfo> runningAppInfosnowhite = new ArrayList<ApplicationInfo>();
                List<String> runningPackageNames = getRunningProcess(ctx);
                // 取出正在运行且小于10M的程序列表
                for (int i = 0; i < appInfos.size(); i++)
                {
                    ApplicationInfo appInfo = appInfos.get(i);
                    try
                    {
                        // The test is strictly below MAXAPPSIZE, so a file of exactly 10,485,760
                        // bytes is left out, the opposite of checkCheat's > test.
                        if (getFileSize(appInfo.sourceDir) < MAXAPPSIZE)
                        {
                            if (runningPackageNames.contains(appInfo.packageName))
                            {
                                // runningPackageNames comes from getRunningProcess, so only
                                // running non-system packages pass this test.
                                LogS.d("running app !!!!", appInfo.packageName);
                                runningAppInfos.add(appInfo);
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }

                int appSize = runningAppInfos.size();
                for (int i = 0; i < appSize; ++i)
                {
                    ApplicationInfo appInfo = runningAppInfos.get(i);
                    // Repeats the FLAG_SYSTEM filter already applied by getRunningProcess.
                    if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
                    {
                        if (!appInfo.packageName.equals(ctx.getPackageName()))
                        {
                            // The MD5 test only decides who is similarity-scanned; allowlisted
                            // apps are still checked against the rule table below.
                            String md5 = MD5.getFileMD5(new File(appInfo.sourceDir));
                            if (!inFileWhiteApp.containsKey(md5))
                                runningAppInfosnowhite.add(appInfo);
                            if (valueMap.containsKey(appInfo.packageName))
                            {
                                CheatingItem cheatItem = new CheatingItem();
                                try
                                {
                                    JSONArray simHashJsonarray = (JSONArray) valueMap.get(appInfo.packageName);
                                    JSONObject simHashJson = (JSONObject) simHashJsonarray.get(0);
                                    cheatItem.apkName = simHashJson.getString("apk_name");
                                    cheatItem.details = simHashJson.getString("apk_name");
                                }
                                catch (JSONException e)
                                {
                                    cheatItem.apkName = "Empty";
                                    cheatItem.details = "Empty";
                                    e.printStackTrace();
                                }
                                cheatItem.pkgName = appInfo.packageName;
                                cheatItem.filePath = appInfo.sourceDir;
                                mCheatingItems.add(cheatItem);
                            }
                        }
                    }
                }

                // 运行VSCAN
                if (mCheatingItems.size() == 0 && (type == ScanType.VSCAN || type == ScanType.ALL))
                    for (int i = 0; i < runningAppInfos.size(); i++)
                    {
                        // The signature engine scans runningAppInfos, not the allowlist-filtered
                        // list, so allowlisted apps are still signature-checked.
                        ApplicationInfo appInfo = runningAppInfos.get(i);
                        if (!appInfo.packageName.equals(ctx.getPackageName()))
                        {
                            ScanItem scanItem = new ScanItem(ctx, appInfo);
                            ApkSignScanEngine engine = ApkSignScanEngine.getInstance(ctx);
                            int ret = engine.executeScan(ctx, scanItem);
                            if (ret == 1)
                            {
                                CheatingItem cheatItem = new CheatingItem();
                                cheatItem.apkName = scanItem.getApkName();
                                cheatItem.pkgName = scanItem.getPkgName();
                                cheatItem.filePath = scanItem.getFilePath();
                                cheatItem.details = scanItem.getVirusName();
                                mCheatingItems.add(cheatItem);
                                break;
                            }
                        }
                    }

                // 运行SIMSCAN
                if (mCheatingItems.size() == 0 && (type == ScanType.SIMSCAN || type == ScanType.ALL))
                {
                    // 初始化simhash
                    getSimHashs(valueMap);
                    SimilarEngine.initShashCmd(ctx);
                    // Only apps outside the allowlist are handed to the similarity engine.
                    SimilarEngine.queryAppInfo(ctx, runningAppInfosnowhite);
                    for (int i = 0; i < SimilarEngine.mlistAppInfo.size(); i++)
                    {
                        AppInfo appInfo = SimilarEngine.mlistAppInfo.get(i);
                        boolean isSimilar = SimilarEngine.isSimilar(appInfo, simHashList, pHashList);
                        if (isSimilar)
                        {
                            CheatingItem cheatItem = new CheatingItem();
                            cheatItem.apkName = appInfo.getAppLabel();
                            cheatItem.pkgName = appInfo.getPkgName();
                            cheatItem.filePath = appInfo.getApkFile();
                            cheatItem.details = cheatItem.apkName;
                            mCheatingItems.add(cheatItem);
                            // After a hit the loop ends, so apps after it are neither checked nor
                            // added to the allowlist in this scan.
                            break;
                        }
                        else
                        {
                            // Each clean app's MD5 is stored with its getPHashRes value as text,
                            // so the next THIRD scan skips it until the APK bytes change.
                            // writeMapToFile then saves the whole map, including entries added
                            // before a hit.
                            String md5 = MD5.getFileMD5(new File(appInfo.getApkFile()));
                            inFileWhiteApp.put(md5, "" + appInfo.getPHashRes());
                        }
                    }
                    // 写文件
                    writeMapToFile(ctx);
                }

            }

            else if (range == ScanRange.RUNNING)
            {
                // RUNNING takes the packages of every running process, system ones included,
                // except this app. Rule hits are added per process entry, so a package in two
                // processes can be reported twice; all other packages are de-duplicated before
                // lookup.
                List<RunningAppProcessInfo> appProcessList = Stack.getRunningAppProcesses();
                List<ApplicationInfo> runningAppInfos = new ArrayList<ApplicationInfo>();
                List<String> runningPackageNames = new ArrayList<String>();
                for (int i = 0; i < appProcessList.size(); ++i)
                {
                    RunningAppProcessInfo appProcess = appProcessList.get(i);
                    for (int j = 0; j < appProcess.pkgList.length; ++j)
                    {
                        if (!appProcess.pkgList[j].equals(ctx.getPackageName()))
                        {
                            if (valueMap.containsKey(appProcess.pkgList[j]))
                            {
                                CheatingItem cheatItem = new CheatingItem();
                                try
                                {
                                    JSONArray simHashJsonarray = (JSONArray) valueMap.get(appProcess.pkgList[j]);
                                    JSONObject simHashJson = (JSONObject) simHashJsonarray.get(0);
                                    cheatItem.apkName = simHashJson.getString("apk_name");
                                    cheatItem.details = simHashJson.getString("apk_name");
                                }
                                catch (JSONException e)
                                {
                                    cheatItem.apkName = "Empty";
                                    cheatItem.details = "Empty";
                                    e.printStackTrace();
                                }
                                cheatItem.pkgName = appProcess.pkgList[j];
                                // Process-based rule hits carry an empty filePath, because no
                                // ApplicationInfo is fetched for them.
                                cheatItem.filePath = "";
                                mCheatingItems.add(cheatItem);
                            }
                            else
                                try
                            {
                                    String pkgName = appProcess.pkgList[j];
                                    if (!runningPackageNames.contains(pkgName))
                                    {
                                        runningPackageNames.add(pkgName);
                                        // A package that cannot be resolved is skipped after its
                                        // trace is printed, and the same name may be tried again
                                        // from a later process.
                                        runningAppInfos.add(ctx.getPackageManager().getApplicationInfo(pkgName, 0));
                                    }
                                }
                                catch (NameNotFoundException e)
                                {
                                    e.printStackTrace();
                                }
                        }
                    }
                }

                // 运行VSCAN
                if (mCheatingItems.size() == 0 && (type == ScanType.VSCAN || type == ScanType.ALL))
                    for (int i = 0; i < runningAppInfos.size(); i++)
                    {
                        ApplicationInfo appInfo = runningAppInfos.get(i);
                        // No self-exclusion is needed here, because this app's package was never
                        // added to runningAppInfos.
                        ScanItem scanItem = new ScanItem(ctx, appInfo);
                        ApkSignScanEngine engine = ApkSignScanEngine.getInstance(ctx);
                        int ret = engine.executeScan(ctx, scanItem);
                        if (ret == 1)
                        {
                            CheatingItem cheatItem = new CheatingItem();
                            cheatItem.apkName = scanItem.getApkName();
                            cheatItem.pkgName = scanItem.getPkgName();
                            cheatItem.filePath = scanItem.getFilePath();
                            cheatItem.details = scanItem.getVirusName();
                            mCheatingItems.add(cheatItem);
                            break;
                        }
                    }

                // 运行SIMSCAN
                if (mCheatingItems.size() == 0 && (type == ScanType.SIMSCAN || type == ScanType.ALL))
                {
                    // 初始化simhash
                    getSimHashs(valueMap);
                    SimilarEngine.initShashCmd(ctx);
                    // The similarity engine receives only the resolved running packages that had
                    // no rule hit.
                    SimilarEngine.queryAppInfo(ctx, runningAppInfos);
                    for (int i = 0; i < SimilarEngine.mlistAppInfo.size(); i++)
                    {
                        AppInfo appInfo = SimilarEngine.mlistAppInfo.get(i);
                        boolean isSimilar = SimilarEngine.isSimilar(appInfo, simHashList, pHashList);
                        if (isSimilar)
                        {
                            CheatingItem cheatItem = new CheatingItem();
                            cheatItem.apkName = appInfo.getAppLabel();
                            cheatItem.pkgName = appInfo.getPkgName();
                            cheatItem.filePath = appInfo.getApkFile();
                            cheatItem.details = cheatItem.apkName;
                            mCheatingItems.add(cheatItem);
                            break;
                        }
                    }
                }
            }
            else if (range == ScanRange.THIRDRUNNING)
            {
                List<ApplicationInfo> runningAppInfos = new ArrayList<ApplicationInfo>();
                List<String> runningPackageNames = new ArrayList<String>();

                // Builds thirdPartyApps, the installed packages without FLAG_SYSTEM, the same way
                // getRunningProcess does.
                List<RunningAppProcessInfo> appProcessList = Stack.getRunningAppProcesses();
                List<String> thirdPartyApps = new ArrayList<String>();
                List<PackageInfo> packageInfos = Stack.getInstalledPackages();
                for (int i = 0; i < packageInfos.size(); i++)
                {
                    PackageInfo packageInfo = packageInfos.get(i);
                    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0)
                        thirdPartyApps.add(packageInfo.packageName);
                }
                List<RunningAppProcessInfo> thirdAppProcessList = new ArrayList<RunningAppProcessInfo>();
                for (RunningAppProcessInfo appProcess : appProcessList)
                    for (String pkgName : appProcess.pkgList)
                        if (thirdPartyApps.contains(pkgName) && !thirdAppProcessList.contains(appProcess))
                            thirdAppProcessList.add(appProcess);

                for (int i = 0; i < thirdAppProcessList.size(); ++i)
                {
                    RunningAppProcessInfo appProcess = thirdAppProcessList.get(i);
                    for (int j = 0; j < appProcess.pkgList.length; ++j)
                    {
                        if (!appProcess.pkgList[j].equals(ctx.getPackageName()))
                        {
                            if (valueMap.containsKey(appProcess.pkgList[j]))
                            {
                                CheatingItem cheatItem = new CheatingItem();
                                try
                                {
                                    JSONArray simHashJsonarray = (JSONArray) valueMap.get(appProcess.pkgList[j]);
                                    JSONObject simHashJson = (JSONObject) simHashJsonarray.get(0);
                                    cheatItem.apkName = simHashJson.getString("apk_name");
                                    cheatItem.details = simHashJson.getString("apk_name");
                                }
                                catch (JSONException e)
                                {
                                    cheatItem.apkName = "Empty";
                                    cheatItem.details = "Empty";
                                    e.printStackTrace();
                                }
                                cheatItem.pkgName = appProcess.pkgList[j];
                                // Rule hits here, as in RUNNING, carry an empty filePath.
                                cheatItem.filePath = "";
                                mCheatingItems.add(cheatItem);
                            }
                            else
                                try
                            {
                                    String pkgName = appProcess.pkgList[j];
                                    if (!runningPackageNames.contains(pkgName))
                                    {
                                        runningPackageNames.add(pkgName);
                                        runningAppInfos.add(ctx.getPackageManager().getApplicationInfo(pkgName, 0));
                                    }
                                }
                                catch (NameNotFoundException e)
                                {
                                    e.printStackTrace();
                                }
                        }
                    }
                }

                // 运行VSCAN
                if (mCheatingItems.size() == 0 && (type == ScanType.VSCAN || type == ScanType.ALL))
                    for (int i = 0; i < runningAppInfos.size(); i++)
                    {
                        // The signature and similarity stages below mirror the RUNNING range over
                        // this branch's runningAppInfos.
                        ApplicationInfo appInfo = runningAppInfos.get(i);
                        ScanItem scanItem = new ScanItem(ctx, appInfo);
                        ApkSignScanEngine engine = ApkSignScanEngine.getInstance(ctx);
                        int ret = engine.executeScan(ctx, scanItem);
                        if (ret == 1)
                        {
                            CheatingItem cheatItem = new CheatingItem();
                            cheatItem.apkName = scanItem.getApkName();
                            cheatItem.pkgName = scanItem.getPkgName();
                            cheatItem.filePath = scanItem.getFilePath();
                            cheatItem.details = scanItem.getVirusName();
                            mCheatingItems.add(cheatItem);
                            break;
                        }
                    }

                // 运行SIMSCAN
                if (mCheatingItems.size() == 0 && (type == ScanType.SIMSCAN || type == ScanType.ALL))
                {
                    // 初始化simhash
                    getSimHashs(valueMap);
                    SimilarEngine.initShashCmd(ctx);
                    SimilarEngine.queryAppInfo(ctx, runningAppInfos);
                    for (int i = 0; i < SimilarEngine.mlistAppInfo.size(); i++)
                    {
                        AppInfo appInfo = SimilarEngine.mlistAppInfo.get(i);
                        boolean isSimilar = SimilarEngine.isSimilar(appInfo, simHashList, pHashList);
                        if (isSimilar)
                        {
                            CheatingItem cheatItem = new CheatingItem();
                            cheatItem.apkName = appInfo.getAppLabel();
                            cheatItem.pkgName = appInfo.getPkgName();
                            cheatItem.filePath = appInfo.getApkFile();
                            cheatItem.details = cheatItem.apkName;
                            mCheatingItems.add(cheatItem);
                            break;
                        }
                    }
                }

            }

            // 批量更新
            if (mCheatingItems.size() > 0)
            {
                // All findings are reported in one batch. When handle is true, the process exits
                // from inside updateComplete, so it exits only if updateVirus calls back. If that
                // callback runs before this method returns, the caller's scan listener is never
                // reached.
                VersionHelper.updateVirus(ctx, new UpdateVersionListen()
                {

                    @Override
                    public void updateComplete(final int status, final String verInfo)
                    {
                        LogS.d("MyTag", "Report updateComplete : " + status + ", " + verInfo);
                        if (handle)
                        {
                            // 关闭当前进程
                            System.exit(0);
                        }
                    }
                }, 1, mCheatingItems);
            }
        }
        return mCheatingItems;

    }

    /**
     * 异步扫描应用列表，上报发现的风险后关闭当前进程
     *
     * @param ctx
     *            应用程序上下文
     * @param range
     *            扫描的应用范围
     * @param type
     *            扫描检查的类型
     * @param scanAppsListener
     *            返回回调接口
     */
    public static void handleApps(final Context ctx, final ScanRange range, final ScanType type,
            final AcScanAppsListener scanAppsListener)
    {
        // Runs the scan on a new thread with handle true and calls scanAppsListener on that same
        // worker thread, not the main thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                List<CheatingItem> mCheatingItems = handleApps(ctx, range, type, true);
                scanAppsListener.ScanAppComplete(mCheatingItems);
            }
        }).start();
    }

    /**
     * Handles package-added broadcasts for startInstallMonitor. Each new package is checked on a
     * thread of its own, since the MD5 and similarity work is too slow for the main thread.
     */
    private static class AddApkReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context ctx, final Intent intent)
        {
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_ADDED.equals(action))
            {
                // The data URI has the form package:<name>, so the text after the last colon is
                // the package name; for example, package:com.example.app gives com.example.app.
                String[] strs = intent.getData().toString().split(":");
                final String pkgName = strs[strs.length - 1];
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        checkCheat(ctx, pkgName, mInstallListener);
                    }
                }).start();
            }
        }
    }

    /**
     * Reads the file as one line, Base64-decodes it and passes it to Crypter's decryptDes, undoing
     * writeMapToFile's steps in reverse. A missing, unreadable or undecodable file gives null.
     */
    private static String readBufferFromFile(final String filePath)
    {
        try
        {
            FileInputStream fis = new FileInputStream(new File(filePath));
            String showbase64str = convertStreamToString(fis);
            return Crypter.getInstance().decryptDes(Base64.decode(showbase64str));
        }
        catch (FileNotFoundException e1)
        {
            e1.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces inFileWhiteApp from the file at every batch scan, or with an empty map when the
     * file is absent, so entries added in memory last only if writeMapToFile saved them.
     */
    private static void readWhiteList(final Context ctx)
    {
        String oldwhite = "/data/data/" + ctx.getPackageName() + "/files/white";
        // 判断白名单是否存在，
        if (!FileUtil.exists(oldwhite))
            inFileWhiteApp = new HashMap<String, String>();
        else
            inFileWhiteApp = getWhiteMap(readBufferFromFile(oldwhite));
    }

    /**
     * 异步扫描应用列表，只上报发现的风险
     *
     * @param ctx
     *            应用程序上下文
     * @param range
     *            扫描的应用范围
     * @param type
     *            扫描检查的类型
     * @param scanAppsListener
     *            返回回调接口
     */
    public static void scanApps(final Context ctx, final ScanRange range, final ScanType type,
            final AcScanAppsListener scanAppsListener)
    {
        // Same as the public handleApps but with handle false, so findings are reported and the
        // process keeps running; the listener is called on the worker thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                List<CheatingItem> mCheatingItems = handleApps(ctx, range, type, false);
                scanAppsListener.ScanAppComplete(mCheatingItems);
            }
        }).start();

    }

    /**
     * 启动新增应用安装监听,需要需要在程序中自己实现接口来接收检查结果
     *
     * @param ctx
     *            应用程序上下文
     * @param installListener
     *            返回回调接口
     */
    public static void startInstallMonitor(final Context ctx, final AcCheatingListener installListener)
    {
        // The listener is stored first, so the new receiver uses it from its first broadcast.
        mInstallListener = installListener;
        try
        {

            // Any previous receiver is unregistered so that only one AddApkReceiver delivers
            // checks. An exception, such as for a receiver not registered on this context, is only
            // logged.
            if (mApkReceiver != null)
                ctx.unregisterReceiver(mApkReceiver);
        }
        catch (Exception e)
        {
            LogS.d("MyTag", "unregisterReceiver Exception: " + e.getMessage());
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // ACTION_PACKAGE_ADDED carries a package: data URI, so the filter must declare that scheme
        // for the broadcast to match.
        intentFilter.addDataScheme("package");
        mApkReceiver = new AddApkReceiver();
        ctx.registerReceiver(mApkReceiver, intentFilter);
    }

    /**
     * 启动进程监听服务,需要需要在程序中自己实现接口来接收检查结果
     *
     * @param ctx
     *            应用程序上下文
     * @param processListener
     *            返回回调接口
     */
    public static void startProcessListener(final Context ctx, final AcCheatingListener processListener)
    {
        mProcessListener = processListener;
        // findNewProcess delegates to checkCheat and returns its verdict. isVirus reports a
        // package named by the service with its label and APK path, without checking it here.
        ProcessMonitorService.setProcessCaller(new NewProcessCaller()
        {
            @Override
            public Boolean findNewProcess(final String pkgName)
            {
                // mProcessListener is read at call time, so a later startProcessListener changes
                // who is notified.
                return AcUtil.checkCheat(ctx, pkgName, mProcessListener);
            }

            @Override
            public void isVirus(final String pkgName)
            {
                try
                {
                    ApplicationInfo applicationInfo = ctx.getPackageManager().getApplicationInfo(pkgName, 0);
                    final PackageManager pm = ctx.getPackageManager();
                    CheatingItem cheatItem = new CheatingItem();
                    cheatItem.apkName = applicationInfo.loadLabel(pm).toString();
                    cheatItem.pkgName = applicationInfo.packageName;
                    cheatItem.filePath = applicationInfo.sourceDir;
                    cheatItem.details = cheatItem.apkName;
                    List<CheatingItem> mCheatingItems = new ArrayList<CheatingItem>();
                    mCheatingItems.add(cheatItem);
                    // Same report order as checkCheat: updateVirus with value 1 first, then the
                    // process listener.
                    VersionHelper.updateVirus(ctx, null, 1, mCheatingItems);
                    if (mProcessListener != null)
                        mProcessListener.findOne(cheatItem);
                }
                catch (NameNotFoundException e)
                {
                    e.printStackTrace();
                }
            }
        });
        ctx.startService(new Intent(ctx, ProcessMonitorService.class));
    }

    /**
     * 停止新增应用安装监听
     *
     * @param ctx
     *            应用程序上下文
     */
    public static void stopInstallMonitor(final Context ctx)
    {
        try
        {
            // The receiver and listener are cleared only after unregistering succeeds; if
            // unregistering throws, both stay set and the error is only logged.
            if (mApkReceiver != null)
            {
                ctx.unregisterReceiver(mApkReceiver);
                mApkReceiver = null;
                mInstallListener = null;
            }
        }
        catch (Exception e)
        {
            LogS.d("MyTag", "stopInstallMonitor:unregisterReceiver Exception: " + e.getMessage());
        }
    }

    /**
     * 停止进程监听服务
     *
     * @param ctx
     *            应用程序上下文
     */
    public static void stopProcessListener(final Context ctx)
    {
        // The caller is removed before the service is stopped. mProcessListener is kept, and a
        // later startProcessListener replaces it.
        ProcessMonitorService.setProcessCaller(null);
        ctx.stopService(new Intent(ctx, ProcessMonitorService.class));
    }

    /**
     * 异步更新当前的特征库。监听特征库更新
     *
     * @param ctx
     *            应用程序上下文
     */
    public static void update(final Context ctx, final AcUpdateListener listener)
    {
        // Runs updateCommon on a new thread; the listener is called on whatever thread
        // VersionHelper uses for its callback.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                updateCommon(ctx, listener);
            }
        }).start();
    }

    private static void updateCommon(final Context ctx, final AcUpdateListener listener)
    {
        // Passes 0 and a null item list, unlike the report paths that pass 1 and findings, and
        // forwards status and info unchanged to the caller's listener.
        VersionHelper.updateVirus(ctx, new UpdateVersionListen()
        {
            @Override
            public void updateComplete(final int status, final String info)
            {
                listener.updateComplete(status, info);
            }
        }, 0, null);
    }

    /**
     * 在当前线程中同步更新当前的特征库
     *
     * @param ctx
     *            应用程序上下文
     */
    public static void updateInthread(final Context ctx, final AcUpdateListener listener)
    {
        // Blocks the calling thread for the whole update.
        updateCommon(ctx, listener);
    }

    /**
     * 写map到文件
     *
     * @param ctx
     */

    private static void writeMapToFile(final Context ctx)
    {
        // Serializes inFileWhiteApp to JSON, encrypts it with Crypter's encryptDes, Base64-encodes
        // the result and writes it as one line to the white file, overwriting any earlier content.
        String oldwhite = "/data/data/" + ctx.getPackageName() + "/files/white";
        LogS.d("size", "" + inFileWhiteApp.size());
        JSONObject jsonObject = new JSONObject(inFileWhiteApp);
        try
        {
            FileWriter fw = new FileWriter(oldwhite);
            PrintWriter pwrite = new PrintWriter(fw);
            // getBytes uses the platform default charset, and readBufferFromFile reads the
            // decrypted text back the same way.
            byte[] input = jsonObject.toString().getBytes();
            String base64String = new String(Base64.encode(Crypter.getInstance().encryptDes(input)));
            pwrite.print(base64String);
            // PrintWriter over a Writer adds no buffer of its own, so flushing fw writes the text;
            // the later pwrite.close closes fw a second time.
            fw.flush();
            fw.close();

            pwrite.close();

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

}

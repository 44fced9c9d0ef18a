/*
 * Finds apps that look like known cheating apps. An app is described by two 64-bit hashes, written
 * as 16 hex digits: a simhash of the APK's resources (each entry under res/ and resources.arsc is
 * one feature, its name and CRC-32, hashed by MD5) and an average hash of its icon drawn at 8x8
 * (a bit is set where a pixel is brighter than the mean). An app is similar when either hash lies
 * within MAX_DISTANCE differing bits of a known one.
 */
package com.misarel.similar.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.misarel.av.util.LogS;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SimilarEngine
{
    private static final int MAX_DISTANCE = 3;
    /**
     * Filled by queryAppInfo with one AppInfo per app whose APK could be read.
     */
    public static List<AppInfo> mlistAppInfo = new ArrayList<AppInfo>();
    private static Bitmap iconBitmap = null;
    private static Canvas iconCanvas = null;

    /**
     * Prepares the 8x8 bitmap that getAppInfo draws icons on.
     */
    public static synchronized void initShashCmd(final Context ctx)
    {
        if (iconBitmap == null)
        {
            iconBitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            iconCanvas = new Canvas(iconBitmap);
        }
    }

    public static AppInfo getAppInfo(final Context ctx, final ApplicationInfo appInfo, final PackageManager pm)
            throws IOException
    {
        AppInfo info = new AppInfo();
        info.appLabel = String.valueOf(appInfo.loadLabel(pm));
        info.pkgName = appInfo.packageName;
        info.apkFile = appInfo.sourceDir;
        info.simHashRes = resourceHash(appInfo.sourceDir);
        info.pHashIcon = iconHash(appInfo.loadIcon(pm));
        return info;
    }

    public static void queryAppInfo(final Context ctx, final List<ApplicationInfo> appInfos)
    {
        List<AppInfo> list = new ArrayList<AppInfo>();
        for (ApplicationInfo appInfo : appInfos)
            try
            {
                list.add(getAppInfo(ctx, appInfo, ctx.getPackageManager()));
            }
            catch (Exception e)
            {
                LogS.d("SimilarEngine", appInfo.packageName + ": " + e);
            }
        mlistAppInfo = list;
    }

    public static boolean isSimilar(final AppInfo appInfo, final Set<String> simHashes, final Set<String> iconHashes)
    {
        return near(appInfo.simHashRes, simHashes) || near(appInfo.pHashIcon, iconHashes);
    }

    private static boolean near(final String hash, final Set<String> hashes)
    {
        long value = new BigInteger(hash, 16).longValue();
        for (String known : hashes)
            if (Long.bitCount(value ^ new BigInteger(known, 16).longValue()) <= MAX_DISTANCE)
                return true;
        return false;
    }

    private static String resourceHash(final String apk) throws IOException
    {
        int[] votes = new int[64];
        ZipFile zip = new ZipFile(apk);
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();)
            {
                ZipEntry entry = e.nextElement();
                if (!entry.getName().startsWith("res/") && !entry.getName().equals("resources.arsc"))
                    continue;
                long h = new BigInteger(1, md.digest((entry.getName() + ":" + entry.getCrc()).getBytes("UTF-8")))
                        .longValue();
                for (int i = 0; i < 64; i++)
                    votes[i] += ((h >>> i) & 1) != 0 ? 1 : -1;
            }
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IOException(e);
        } finally
        {
            zip.close();
        }
        long sim = 0;
        for (int i = 0; i < 64; i++)
            if (votes[i] > 0)
                sim |= 1L << i;
        return String.format("%016x", sim);
    }

    private static synchronized String iconHash(final Drawable icon)
    {
        iconBitmap.eraseColor(Color.TRANSPARENT);
        icon.setBounds(0, 0, 8, 8);
        icon.draw(iconCanvas);
        int[] grey = new int[64];
        int sum = 0;
        for (int i = 0; i < 64; i++)
        {
            int c = iconBitmap.getPixel(i % 8, i / 8);
            grey[i] = (Color.red(c) + Color.green(c) + Color.blue(c)) * Color.alpha(c) / 255;
            sum += grey[i];
        }
        long hash = 0;
        for (int i = 0; i < 64; i++)
            if (grey[i] * 64 > sum)
                hash |= 1L << i;
        return String.format("%016x", hash);
    }
}

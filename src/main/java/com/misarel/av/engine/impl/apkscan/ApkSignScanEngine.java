/*
 * Flags an APK whose signing certificate is a known bad one. The certificate is read from the
 * APK's JAR signature (the first signed entry) and looked up by its MD5 in the table apksign, a
 * properties file of MD5 = virus name. The table is the app-private file apksign, seeded from the
 * asset of that name and replaced by the virus-data update; it is read again whenever that file
 * changes.
 */
package com.misarel.av.engine.impl.apkscan;

import android.content.Context;

import com.misarel.av.engine.ScanItem;
import com.misarel.av.util.LogS;
import com.misarel.av.util.VersionHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ApkSignScanEngine
{
    private static final String TABLE = "apksign";
    private static ApkSignScanEngine instance = null;
    private final Properties table = new Properties();
    private String tableStamp = null;

    public static synchronized ApkSignScanEngine getInstance(final Context ctx)
    {
        if (instance == null)
            instance = new ApkSignScanEngine();
        return instance;
    }

    /**
     * Returns 1 and names the virus in the item when the APK's certificate is in the table, else 0.
     */
    public int executeScan(final Context ctx, final ScanItem item)
    {
        String sign = certMd5(item.getFilePath());
        String virus = sign == null ? null : table(ctx).getProperty(sign);
        if (virus == null)
            return 0;
        item.setVirusName(virus);
        return 1;
    }

    private synchronized Properties table(final Context ctx)
    {
        File file = ctx.getFileStreamPath(TABLE);
        try
        {
            if (!file.exists())
                VersionHelper.updateVirusData(ctx, ctx.getAssets().open(TABLE), TABLE);
            String stamp = file.getPath() + "@" + file.lastModified() + "/" + file.length();
            if (!stamp.equals(tableStamp))
            {
                table.clear();
                InputStream in = new FileInputStream(file);
                try
                {
                    table.load(in);
                } finally
                {
                    in.close();
                }
                tableStamp = stamp;
            }
        }
        catch (IOException e)
        {
            LogS.d("ApkSignScanEngine", "Read " + TABLE + " error: " + e);
        }
        return table;
    }

    /**
     * MD5 (lower-case hex) of the certificate that signs the APK's first signed entry; null for an
     * unsigned, unreadable or badly signed APK. Entries must be read through to be verified.
     */
    private static String certMd5(final String apk)
    {
        try
        {
            JarFile jar = new JarFile(apk, true);
            try
            {
                byte[] buf = new byte[8192];
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();)
                {
                    JarEntry entry = e.nextElement();
                    if (entry.isDirectory() || entry.getName().startsWith("META-INF/"))
                        continue;
                    InputStream in = jar.getInputStream(entry);
                    try
                    {
                        while (in.read(buf) != -1)
                            ;
                    } finally
                    {
                        in.close();
                    }
                    Certificate[] certs = entry.getCertificates();
                    if (certs != null && certs.length > 0)
                        return String.format("%032x",
                                new BigInteger(1, MessageDigest.getInstance("MD5").digest(certs[0].getEncoded())));
                }
            } finally
            {
                jar.close();
            }
        }
        catch (Exception e)
        {
            LogS.d("ApkSignScanEngine", apk + ": " + e);
        }
        return null;
    }
}

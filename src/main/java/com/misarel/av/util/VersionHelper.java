/*
 * Talks to the anti-cheat library's update and report server, whose address is the setting server
 * of acsdk.properties (the asset, overridden key by key by an app-private file of the same name,
 * which also keeps the version of the virus data held). Type 1 posts the findings as a JSON array
 * to server/report, from a thread of its own when asked on the main thread, where Android forbids
 * the network. Type 0 asks server/update?version=V for data newer than V, saves each file it
 * names from server/data/NAME into the app-private file NAME and keeps the new version.
 */
package com.misarel.av.util;

import android.content.Context;
import android.os.Looper;

import com.misarel.acsdk.api.CheatingItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class VersionHelper
{
    private static final String SETTINGS = "acsdk.properties";

    public static void updateVirus(final Context ctx, final UpdateVersionListen listen, final int type,
            final List<CheatingItem> items)
    {
        if (type == 1 && Looper.myLooper() == Looper.getMainLooper())
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    updateVirus(ctx, listen, type, items);
                }
            }).start();
            return;
        }
        int status;
        String info;
        try
        {
            Properties settings = new Properties();
            load(settings, ctx.getAssets().open(SETTINGS));
            if (ctx.getFileStreamPath(SETTINGS).exists())
                load(settings, ctx.openFileInput(SETTINGS));
            String server = settings.getProperty("server");
            if (type == 1)
            {
                JSONArray findings = new JSONArray();
                for (CheatingItem item : items)
                    findings.put(new JSONObject().put("apkName", item.apkName).put("pkgName", item.pkgName)
                            .put("filePath", item.filePath).put("details", item.details));
                HttpURLConnection conn = (HttpURLConnection) new URL(server + "/report").openConnection();
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                OutputStream out = conn.getOutputStream();
                out.write(findings.toString().getBytes("UTF-8"));
                out.close();
                info = read(conn.getInputStream());
                status = 1;
            }
            else
            {
                String version = settings.getProperty("version", "0");
                JSONObject answer = new JSONObject(read(new URL(server + "/update?version=" + version).openStream()));
                JSONArray files = answer.getJSONArray("files");
                for (int i = 0; i < files.length(); i++)
                    updateVirusData(ctx, new URL(server + "/data/" + files.getString(i)).openStream(), files.getString(i));
                info = answer.getString("version");
                status = files.length() > 0 ? 1 : 0;
                if (status == 1)
                {
                    settings.setProperty("version", info);
                    OutputStream out = ctx.openFileOutput(SETTINGS, Context.MODE_PRIVATE);
                    try
                    {
                        settings.store(out, null);
                    } finally
                    {
                        out.close();
                    }
                }
            }
        }
        catch (Exception e)
        {
            status = -1;
            info = e.toString();
        }
        LogS.d("VersionHelper", "type " + type + ": " + status + ", " + info);
        if (listen != null)
            listen.updateComplete(status, info);
    }

    /**
     * Saves the stream into the app-private file of that name, replacing it, and closes the stream.
     */
    public static void updateVirusData(final Context ctx, final InputStream in, final String name) throws IOException
    {
        OutputStream out = ctx.openFileOutput(name, Context.MODE_PRIVATE);
        try
        {
            copy(in, out);
        } finally
        {
            out.close();
        }
    }

    private static void copy(final InputStream in, final OutputStream out) throws IOException
    {
        try
        {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1)
                out.write(buf, 0, n);
        } finally
        {
            in.close();
        }
    }

    private static void load(final Properties settings, final InputStream in) throws IOException
    {
        try
        {
            settings.load(in);
        } finally
        {
            in.close();
        }
    }

    private static String read(final InputStream in) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        copy(in, bytes);
        return bytes.toString("UTF-8");
    }
}

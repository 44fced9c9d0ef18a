/*
 * Tests Device's static helpers inside a FireJudge that is built fresh for each test. Building
 * FireJudge sets Device.context. Robolectric shadows stand in for telephony, memory, connectivity,
 * storage and process services. Fake values are set on those shadows before each Device call. A
 * few tests use real resources instead: a local HTTP server, the app's assets and files, and the
 * host's /proc/cpuinfo.
 */
package com.ralratia.util;

import static android.content.Context.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Intent;
import android.net.*;
import android.os.Debug;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import com.ralratia.FireJudge.FireJudge;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    private FireJudge game;
    private ActivityManager am;

    @Before
    public void start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        game = Robolectric.buildActivity(FireJudge.class).setup().get();
        // FireJudge.onCreate sets Device.context, so this is the same ActivityManager that Device
        // queries.
        am = (ActivityManager) Device.context.getSystemService(ACTIVITY_SERVICE);
    }

    /** Robolectric's ActivityManager has no per-process memory: this one gives 1248 KB private dirty. */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        /**
         * This returns a single entry whatever pids are asked for; 1000 + 248 gives the 1248 KB
         * that GetUsedMemory is expected to report.
         */
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPrivateDirty = 1000;
            info.nativePrivateDirty = 248;
            return new Debug.MemoryInfo[] {info};
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ProcessMemory.class)
    public void deviceSimDisplayAndMemory() {
        ShadowBuild.setModel("GT-I9300");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 512 << 20 bytes is 536,870,912, which still fits an int, so it is expected back
        // unchanged.
        memory.availMem = 512L << 20;
        shadowOf(am).setMemoryInfo(memory);
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) game.getSystemService(TELEPHONY_SERVICE));
        tm.setDeviceId("imei");
        tm.setSubscriberId("imsi");
        tm.setLine1Number("line");
        tm.setSimSerialNumber("iccid");
        tm.setSimOperatorName("CMCC");
        assertEquals("GT-I9300", Device.GetDeviceMode());
        assertEquals(512 << 20, Device.GetFreeMemory());
        memory.availMem = 3L << 30; // more than an int holds
        shadowOf(am).setMemoryInfo(memory);
        // 3L << 30 is 3,221,225,472, beyond 2,147,483,647, so the result is expected to be capped
        // at Integer.MAX_VALUE rather than wrapped.
        assertEquals(Integer.MAX_VALUE, Device.GetFreeMemory());
        assertEquals("imei", Device.GetIMEI());
        assertEquals("imsi", Device.GetIMSI());
        assertEquals("line", Device.GetLineNumber());
        assertEquals("iccid", Device.GetSIM());
        assertEquals("CMCC", Device.GetSimOperatorName());
        assertEquals("720:1280", Device.GetMetrics());
        assertEquals(1248, Device.GetUsedMemory());
    }

    /**
     * The shadow starts with a connected active network. A disconnected mobile network and no
     * active network are both expected to count as unavailable.
     */
    @Test
    public void networkState() {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) game.getSystemService(CONNECTIVITY_SERVICE));
        assertTrue(Device.IsNetworkAvailable());
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, false, NetworkInfo.State.DISCONNECTED));
        assertFalse(Device.IsNetworkAvailable());
        cm.setActiveNetworkInfo(null);
        assertFalse(Device.IsNetworkAvailable());
    }

    @Test
    public void freeStorage() {
        ShadowStatFs.registerStats(game.getFilesDir(), 2000, 1500, 1000);
        // Robolectric's StatFs uses 4096-byte blocks. So 1000 available blocks are 4,096,000
        // bytes, which is 4,096,000 / 1,048,576 = 3.90625 MB. The total and free counts, 2000 and
        // 1500, play no part.
        assertEquals(3.90625f, Device.getAppStorageFreeSize(game.getFilesDir().getPath()), 0f);
        // A null path is expected to give 1024.
        assertEquals(1024f, Device.getAppStorageFreeSize(null), 0f);
    }

    @Test
    public void clearMemoryKillsOnlyBackgroundPackages() {
        RunningAppProcessInfo cached = new RunningAppProcessInfo("cached", 11, new String[] {"com.example.cached"});
        cached.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        RunningAppProcessInfo service = new RunningAppProcessInfo("service", 12, new String[] {"com.example.service"});
        service.importance = RunningAppProcessInfo.IMPORTANCE_SERVICE;
        // One process is cached and one is a running service. getBackgroundPackage reports the
        // last package passed to killBackgroundProcesses, so the cached package is expected there.
        shadowOf(am).setProcesses(Arrays.asList(cached, service));
        Device.clearMemory();
        assertEquals("com.example.cached", shadowOf(am).getBackgroundPackage());
    }

    @Test
    public void installAndUninstallIntents() throws Exception {
        ShadowActivity screen = shadowOf(game);
        // For a path with no file, no activity is expected to start and the process is not
        // expected to be killed.
        Device.installAPK("/missing.apk");
        assertNull(screen.getNextStartedActivity());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        File apk = new File(game.getFilesDir(), "update.apk");
        // An empty file is enough, since only its existence is checked before the install intent.
        apk.createNewFile();
        Device.installAPK(apk.getPath());
        Intent install = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A started install also kills the app's own process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        Device.uninstallAPK();
        Intent uninstall = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        // The uninstall intent names a fixed package, which is not checked against the running
        // app.
        assertEquals("package:com.example.updateversion", uninstall.getDataString());
    }

    @Test
    public void writeThenReadPrivateFile() throws Exception {
        String path = new File(game.getFilesDir(), "save.txt").getPath();
        // The file is written by its bare name and read back by its full path under getFilesDir.
        // Writing an empty string is expected to replace the earlier text, not add to it.
        Device.writeFileData("save.txt", "level=3");
        assertEquals("level=3", Device.readFileData(path));
        Device.writeFileData("save.txt", "");
        assertEquals("", Device.readFileData(path));
    }

    @Test
    public void urlContentFromLocalServer() throws Exception {
        // The JDK server binds port 0 to get a free port. The body is non-ASCII UTF-8 sent with
        // its byte length, so getUrlContent must decode UTF-8 to match.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/version", http -> {
            byte[] body = "1.0.2 新版".getBytes(StandardCharsets.UTF_8);
            http.sendResponseHeaders(200, body.length);
            http.getResponseBody().write(body);
            http.close();
        });
        server.start();
        try {
            assertEquals("1.0.2 新版", Device.getUrlContent("http://127.0.0.1:" + server.getAddress().getPort() + "/version"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void assetTextAndImages() throws Exception {
        // The same value serves as a text entry and as the name of an image asset, so the test
        // uses it for both.
        String logo = TextManager.getText("shine_logo");
        assertTrue(Device.getAssetsContent("text.properties").contains("shine_logo=" + logo));
        // A non-ASCII fragment checks that getAssetsContent keeps the file's characters intact.
        assertTrue(Device.getAssetsContent("text.properties").contains("(文本表,"));
        // The logo asset is expected to be 640 px wide, and a missing asset to give null rather
        // than throw.
        assertEquals(640, Device.getImageFromAssetsFile(logo).getWidth());
        assertNull(Device.getImageFromAssetsFile("missing.png"));
    }

    @Test
    public void cpuSerialAndNameFromProcCpuinfo() throws Exception {
        // The first "Serial" line and the first line with "processor" in any case, past their ':'.
        String serial = null, name = null;
        // This reads the host's /proc/cpuinfo, so the expected values come from the machine
        // running the test.
        for (String line : Files.readAllLines(Paths.get("/proc/cpuinfo"))) {
            String value = line.substring(line.indexOf(':') + 1).trim();
            // The serial == null guard keeps the first match, and name is guarded the same way.
            serial = serial == null && line.contains("Serial") ? value : serial;
            name = name == null && line.toLowerCase().contains("processor") ? value : name;
        }
        // With no Serial line, getCpuSerial is expected to return its fixed sixteen-digit default.
        assertEquals(serial == null ? "0000000000000000" : serial, Device.getCpuSerial());
        assertEquals(name, Device.getCpuName());
    }

    @Test
    public void packageName() {
        assertEquals("com.ml.klby.yijie", Device.getPackName());
    }

    @Test
    public void hideUpdateViewTakesItDown() {
        // switchToUpdateView leaves exactly one child in the content view, and hideUpdateView is
        // expected to remove it.
        game.switchToUpdateView();
        ViewGroup screen = game.findViewById(android.R.id.content);
        assertEquals(1, screen.getChildCount());
        Device.hideUpdateView();
        assertEquals(0, screen.getChildCount());
    }

    @Test
    public void sdPathOnlyWhenMounted() {
        // Device.getSDPath is expected to give the external storage path only while it is mounted,
        // and null otherwise.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), Device.getSDPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertNull(Device.getSDPath());
    }

    @Test
    public void openBrowser() {
        // The test expects a VIEW intent that carries the URL unchanged.
        Device.openBrower("http://127.0.0.1/notice");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://127.0.0.1/notice", intent.getDataString());
    }
}

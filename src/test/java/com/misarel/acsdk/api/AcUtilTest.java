/*
 * AcUtil's public calls under Robolectric, on packages installed here with small APK files made
 * here, reporting to the update server replacement started on a free port.
 */
package com.misarel.acsdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.misarel.av.server.UpdateServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import jdk.security.jarsigner.JarSigner;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Every test gets a new UpdateServer whose folder holds the files it serves, such as version,
 * pk2svd and apksign, and receives the reports it writes. reports() reads that file back. The
 * library finds the server through acsdk.properties in the app's files directory. Packages are
 * installed through the PackageManager shadow and point at small APKs built in the temporary
 * folder.
 */
@RunWith(RobolectricTestRunner.class)
public class AcUtilTest {
    /**
     * Scans are expected to flag this package name, together with the app name "Speed Cheat".
     */
    static final String CHEAT = "com.example.speedcheat"; // in assets/pk2svd
    /**
     * Static, so keytool runs only while this is still null; later calls to sign reuse the same
     * key and certificate.
     */
    private static KeyStore.PrivateKeyEntry key;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private File serverDir;
    private UpdateServer server;

    @Before
    public void startServer() throws IOException {
        serverDir = tmp.newFolder("server");
        server = serve(serverDir);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the server on a free port and points the library's settings (acsdk.properties) there. */
    static UpdateServer serve(File dir) throws IOException {
        // Port 0 picks a free port, so the settings file is written after start() with the real
        // port.
        UpdateServer server = new UpdateServer(dir, 0);
        server.start();
        write(RuntimeEnvironment.getApplication().getFileStreamPath("acsdk.properties"),
                "server=http://127.0.0.1:" + server.getPort());
        return server;
    }

    /** An APK whose resources are named by tag: equal tags give equal resources. */
    static File apk(File dir, String tag) throws IOException {
        // Each entry holds the tag followed by the entry name; "notes" gives an
        // AndroidManifest.xml containing "notesAndroidManifest.xml". Two APKs built with the same
        // tag therefore have byte-for-byte equal entries.
        File file = new File(dir, tag + ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : new String[] {"AndroidManifest.xml", "res/drawable/icon.png", "res/layout/main.xml", "resources.arsc"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write((tag + name).getBytes(StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    static void install(String pkg, String label, File apk) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // sourceDir points at the APK file, so anything the library reads about the package comes
        // from that file.
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private void running(String... pkgs) {
        List<RunningAppProcessInfo> processes = new ArrayList<>();
        for (int i = 0; i < pkgs.length; i++)
            processes.add(new RunningAppProcessInfo(pkgs[i], 100 + i, new String[] {pkgs[i]}));
        // Replaces the ActivityManager's process list, which scans limited to running apps read.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
    }

    /** Signs the APK (JAR signature) with a key made once by keytool. */
    private File sign(File apk) throws Exception {
        // The first call makes an RSA key pair in a PKCS12 store with keytool from the running
        // JDK; the key stays valid for 2 days.
        if (key == null) {
            File store = new File(tmp.getRoot(), "key.p12");
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret", "-alias", "a",
                    "-keyalg", "RSA", "-dname", "CN=Test", "-validity", "2").inheritIO().start();
            // A non-zero exit from keytool fails the test before the store is read.
            assertEquals(0, keytool.waitFor());
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(store)) {
                keys.load(in, "secret".toCharArray());
            }
            key = (KeyStore.PrivateKeyEntry) keys.getEntry("a", new KeyStore.PasswordProtection("secret".toCharArray()));
        }
        // The signed copy goes next to the input as <name>.apk.signed, and the unsigned file is
        // left as it was.
        File signed = new File(apk.getPath() + ".signed");
        try (ZipFile zip = new ZipFile(apk); OutputStream out = new FileOutputStream(signed)) {
            JarSigner.Builder builder = new JarSigner.Builder(key);
            builder.build().sign(zip, out);
        }
        return signed;
    }

    /** Serves a newer signature table naming the test key's certificate, and updates to it. */
    private void knownBadSignature() throws Exception {
        // BigInteger(1, digest) reads the MD5 of the encoded certificate as a positive number, and
        // %032x pads it back to 32 hex digits. A digest starting with a zero byte therefore keeps
        // its leading zeros.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(key.getCertificate().getEncoded())));
        // Each line of the signature table maps a certificate digest to the name a finding reports
        // in details.
        write(new File(serverDir, "apksign"), md5 + "=Trojan.Test\n");
        // Version 2 makes the served data newer than what the app has, and the update reports
        // status 1 when it fetched it.
        write(new File(serverDir, "version"), "2");
        // updateInthread returns after its callback has run, so the new table is in force before
        // the next scan.
        AcUtil.updateInthread(app, (status, info) -> assertEquals(1, status));
    }

    private static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private String reports() throws IOException {
        File file = new File(serverDir, "reports");
        // No reports file yet gives an empty string rather than an error.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    private static List<CheatingItem> scan(Context ctx, ScanRange range, ScanType type) throws InterruptedException {
        BlockingQueue<List<CheatingItem>> done = new LinkedBlockingQueue<>();
        AcUtil.scanApps(ctx, range, type, done::add);
        // scanApps answers asynchronously; poll gives null if no answer came within 30 s.
        return done.poll(30, TimeUnit.SECONDS);
    }

    @Test
    public void scanAppsFindsRuleHitInEveryRangeAndReportsIt() throws Exception {
        install(CHEAT, "Cheat", apk(tmp.getRoot(), "cheat"));
        install("com.example.notes", "Notes", apk(tmp.getRoot(), "notes"));
        running(CHEAT, "com.example.notes");
        // Both packages are installed and running, so every range, including ones limited to
        // running apps, should find the rule hit.
        for (ScanRange range : ScanRange.values()) {
            List<CheatingItem> found = scan(app, range, ScanType.ALL);
            assertEquals(range.name(), 1, found.size());
            assertEquals(CHEAT, found.get(0).pkgName);
            // apkName is "Speed Cheat", not the installed label "Cheat", so the name the finding
            // carries does not come from the label.
            assertEquals("Speed Cheat", found.get(0).apkName);
        }
        // Counts mentions by splitting: "a CHEAT b CHEAT c" gives 3 pieces, so 2 mentions. The
        // test expects four mentions in the reports.
        assertEquals(4, reports().split(CHEAT).length - 1);
    }

    @Test
    public void scanAppsVscanFindsKnownBadSignature() throws Exception {
        install("com.example.tool", "Tool", sign(apk(tmp.getRoot(), "tool")));
        // The signature table is updated only after the signed package is installed; the scan
        // below then matches its certificate.
        knownBadSignature();
        List<CheatingItem> found = scan(app, ScanRange.ALL, ScanType.VSCAN);
        assertEquals("com.example.tool", found.get(0).pkgName);
        // details carries the name given to the certificate's digest in the apksign table.
        assertEquals("Trojan.Test", found.get(0).details);
        assertTrue(reports().contains("Trojan.Test"));
    }

    @Test
    public void scanAppsSimscanFindsAppWithTheResourcesOfAKnownOne() throws Exception {
        install("com.example.alarm", "Alarm", apk(tmp.getRoot(), "alarm"));
        install("com.example.clone", "Clone", apk(tmp.getRoot(), "speedcheat")); // Speed Cheat's resources
        List<CheatingItem> found = scan(app, ScanRange.ALL, ScanType.SIMSCAN);
        // Only the clone matches: its entries equal those of an APK built with the "speedcheat"
        // tag, while the alarm app's entries match nothing known.
        assertEquals(1, found.size());
        assertEquals("com.example.clone", found.get(0).pkgName);
        assertTrue(reports().contains("com.example.clone"));
    }

    @Test
    public void handleAppsReportsThenExits() throws Exception {
        install(CHEAT, "Cheat", apk(tmp.getRoot(), "cheat"));
        // -1 means System.exit has not been called yet.
        AtomicInteger exit = new AtomicInteger(-1);
        // This SecurityManager allows every permission check. It turns System.exit into a recorded
        // status plus a thrown SecurityException, so the test JVM keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exit.set(status);
                throw new SecurityException("exit kept from the test JVM");
            }
        });
        try {
            AcUtil.handleApps(app, ScanRange.ALL, ScanType.ALL, items -> { });
            // Waits up to 300 × 100 ms = 30 s for handleApps to reach its exit.
            for (int i = 0; i < 300 && exit.get() == -1; i++)
                Thread.sleep(100);
        } finally {
            // Removed in finally, so later tests run without the exit hook even if this one fails.
            System.setSecurityManager(null);
        }
        assertEquals(0, exit.get());
        // The report is in the server's file by the time the exit is attempted.
        assertTrue(reports().contains(CHEAT));
    }

    @Test
    public void installMonitorChecksAddedPackagesUntilStopped() throws Exception {
        BlockingQueue<CheatingItem> found = new LinkedBlockingQueue<>();
        AcUtil.startInstallMonitor(app, found::add);
        // The package is installed after the monitor starts, so only the broadcast below can make
        // it check the package.
        install(CHEAT, "Cheat", apk(tmp.getRoot(), "cheat"));
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + CHEAT));
        app.sendBroadcast(added);
        // Idling the main looper delivers the broadcast to the monitor's receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CHEAT, found.poll(30, TimeUnit.SECONDS).pkgName); // checked off the main thread
        assertTrue(reports().contains(CHEAT));
        AcUtil.stopInstallMonitor(app);
        app.sendBroadcast(added);
        shadowOf(Looper.getMainLooper()).idle();
        // After stopInstallMonitor the same broadcast brings no finding within 2 s.
        assertEquals(null, found.poll(2, TimeUnit.SECONDS));
    }

    @Test
    public void scanAppsGoesOnWithoutARuleFileThatIsNotJsonAndDeletesIt() throws Exception {
        install("com.example.notes", "Notes", apk(tmp.getRoot(), "notes"));
        File rules = tmp.newFile();
        write(rules, "not json");
        // valueMap is AcUtil's static table of rules. Clearing it makes the next scan read the
        // rules again, through openFileInput("pk2svd").
        Field table = AcUtil.class.getDeclaredField("valueMap");
        table.setAccessible(true);
        ((Map<?, ?>) table.get(null)).clear(); // not read yet, as at the app's start
        // The wrapper answers openFileInput("pk2svd") with the temporary file holding text that is
        // not JSON; other names go to the app as usual.
        Context ctx = new ContextWrapper(app) {
            @Override
            public FileInputStream openFileInput(String name) throws FileNotFoundException {
                return name.equals("pk2svd") ? new FileInputStream(rules) : super.openFileInput(name);
            }
        };
        // The scan still completes with an empty list rather than failing or timing out.
        assertEquals(new ArrayList<CheatingItem>(), scan(ctx, ScanRange.ALL, ScanType.ALL));
        // The test expects no pk2svd in the app's files directory after the unreadable rules were
        // met.
        assertFalse(app.getFileStreamPath("pk2svd").exists());
    }

    @Test
    public void processListenerReportsNewCheatingProcessesUntilStopped() throws Exception {
        install(CHEAT, "Cheat", apk(tmp.getRoot(), "cheat"));
        install("com.example.tool", "Tool", sign(apk(tmp.getRoot(), "tool")));
        knownBadSignature();
        running(CHEAT, "com.example.tool");
        BlockingQueue<CheatingItem> found = new LinkedBlockingQueue<>();
        AcUtil.startProcessListener(app, found::add);
        // startProcessListener starts ProcessMonitorService with startService, so the intent is
        // taken from the application shadow and the service is created from it here.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ProcessMonitorService.class.getName(), started.getComponent().getClassName());
        ServiceController<ProcessMonitorService> service = Robolectric.buildService(ProcessMonitorService.class, started).create();
        HashSet<String> pkgs = new HashSet<>();
        // The two findings may come in either order, so they are compared as a set.
        for (int i = 0; i < 2; i++)
            pkgs.add(found.poll(30, TimeUnit.SECONDS).pkgName);
        assertEquals(new HashSet<>(Arrays.asList(CHEAT, "com.example.tool")), pkgs);
        assertTrue(reports().contains("com.example.tool"));
        AcUtil.stopProcessListener(app);
        // stopProcessListener asks for the service to stop; the test then destroys it itself.
        assertEquals(ProcessMonitorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // Waits up to 100 × 50 ms = 5 s for the service's worker thread to end after destroy.
        for (int i = 0; i < 100 && watching(); i++)
            Thread.sleep(50);
        assertFalse(watching());
    }

    private static boolean watching() {
        // Looks for a live thread named ProcessMonitorService among all threads in the JVM.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().equals("ProcessMonitorService"))
                return true;
        return false;
    }

    @Test
    public void updateFetchesNewerDataThenNothingWhenUpToDate() throws Exception {
        write(new File(serverDir, "version"), "2");
        // The server offers version 2 with a one-entry rule table.
        write(new File(serverDir, "pk2svd"), "{\"com.example.wallhack\":[]}");
        BlockingQueue<String> outcomes = new LinkedBlockingQueue<>();
        AcUtil.update(app, (status, info) -> outcomes.add(status + " " + info));
        // "1 2" is status 1 (new data fetched) followed by the info value 2, matching the served
        // version.
        assertEquals("1 2", outcomes.poll(30, TimeUnit.SECONDS));
        File saved = app.getFileStreamPath("pk2svd");
        // The fetched table is saved unchanged as pk2svd in the app's files directory.
        assertEquals("{\"com.example.wallhack\":[]}", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        // Deleting the saved file shows below whether the second update downloads again.
        assertTrue(saved.delete());
        AcUtil.updateInthread(app, (status, info) -> outcomes.add(status + " " + info));
        // poll() without waiting works because updateInthread calls back before returning; status
        // 0 means already up to date at version 2.
        assertEquals("0 2", outcomes.poll());
        // Being up to date, the second update does not write pk2svd again.
        assertFalse(saved.exists());
    }

    @Test
    public void getFileSizeGivesTheFileSize() throws Exception {
        File file = tmp.newFile();
        // 1234 zero bytes, so the expected size is 1234.
        Files.write(file.toPath(), new byte[1234]);
        assertEquals(1234, AcUtil.getFileSize(file.getPath()));
    }
}

/*
 * The anti-cheat library's example (README: "Anti-cheat example"), run under Robolectric: installs
 * a few packages in the host's package manager, one of them (com.example.speedcheat) in the rule
 * table assets/pk2svd, scans them with AcUtil.scanApps and prints the findings, and what the update
 * server replacement, started on a free port, recorded of them.
 */
package com.misarel.acsdk.api;

import android.app.Application;

import com.misarel.av.server.UpdateServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AcUtilExample {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File serverDir = tmp.newFolder("server");
        UpdateServer server = AcUtilTest.serve(serverDir);
        AcUtilTest.install("com.example.speedcheat", "Speed Cheat", AcUtilTest.apk(tmp.getRoot(), "speedcheat"));
        AcUtilTest.install("com.example.notes", "Notes", AcUtilTest.apk(tmp.getRoot(), "notes"));
        AcUtilTest.install("com.example.clock", "Clock", AcUtilTest.apk(tmp.getRoot(), "clock"));

        BlockingQueue<List<CheatingItem>> done = new LinkedBlockingQueue<>();
        AcUtil.scanApps(app, ScanRange.ALL, ScanType.ALL, done::add);
        List<CheatingItem> found = done.poll(30, TimeUnit.SECONDS);
        System.out.println("scanApps(ALL, ALL) found " + found.size() + ":");
        for (CheatingItem item : found)
            System.out.println("  " + item.pkgName + " (" + item.apkName + ") " + item.filePath + ": " + item.details);
        System.out.println("The update server recorded: "
                + new String(Files.readAllBytes(new File(serverDir, "reports").toPath()), StandardCharsets.UTF_8));
        server.stop();
    }
}

/*
 * Shared setup for the Lufy SDK tests under Robolectric. Before each test, a LufyServer is started
 * on a free port, the SDK is pointed at it through the lufy.server_url system property, and a
 * fresh Activity is built. After each test, both are undone. The game callback turns each SDK
 * callback into a string in heard, and await takes matching strings back out. await and recorded
 * poll through waitFor, which runs the main looper so callbacks posted there arrive. Helpers cover
 * the usual order of calls: start(), then login(), then role actions.
 */
package com.galdarix.lufy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.galdarix.lufy.sdk.LufySDK;
import com.galdarix.lufy.sdk.plugin.ILufySDKCallback;
import com.galdarix.lufy.sdk.user.LufyUser;
import com.galdarix.lufy.sdk.user.LufyUserInfo;
import com.galdarix.lufy.server.LufyServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Starts the server replacement on a free port, points the SDK's settings at it and records what the game hears. */
@RunWith(RobolectricTestRunner.class)
public abstract class LufyTestBase {
    /**
     * PERMS are the two permissions init needs; LufyStartTest's DENIED has one result per entry.
     */
    static final String[] PERMS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    LufyServer server;
    Activity activity;
    /**
     * Callback strings have the form "<kind> <code> <msg>" or "<kind> <token>"; entries are
     * removed as await takes them, so a repeated prefix finds the next occurrence.
     */
    final List<String> heard = new ArrayList<>();
    final ILufySDKCallback game = new ILufySDKCallback() {
        public void onInitResult(int code, String msg) { heard.add("init " + code + " " + msg); }
        public void onLoginSuccess(String token) { heard.add("loginSuccess " + token); }
        public void onLoginResult(int code, String msg) { heard.add("login " + code + " " + msg); }
        public void onSwitchAccountSuccess(String token) { heard.add("switchSuccess " + token); }
        public void onSwitchAccountResult(int code, String msg) { heard.add("switch " + code + " " + msg); }
        public void onLogoutFinished() { heard.add("logout"); }
        public void onPayResult(int code, String msg) { heard.add("pay " + code + " " + msg); }
    };

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and getPort() returns the one actually bound.
        server = new LufyServer(0);
        System.setProperty("lufy.server_url", "http://127.0.0.1:" + server.getPort() + "/");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
        // The property is cleared so no test reaches the previous test's stopped server.
        System.clearProperty("lufy.server_url");
    }

    /** The SDK's start with the permissions held. */
    void start() {
        // Both permissions are granted first, so init finishes without asking and the game hears
        // "init 1".
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        LufySDK.getInstance().init(activity, game);
        await("init 1");
    }

    /** Signs in through the SDK; returns the SDK token the game got. */
    String login() {
        LufyUser.getInstance().login();
        String token = await("loginSuccess ").substring("loginSuccess ".length());
        // The token the game heard must equal the one the SDK keeps for later requests.
        assertEquals(token, LufySDK.getInstance().getSdkToken().getToken());
        return token;
    }

    /** The role the tests report: r1 "hero" at level 3 on server 7 "s7". */
    static LufyUserInfo role() {
        LufyUserInfo role = new LufyUserInfo();
        role.setRoleID("r1");
        role.setRoleName("hero");
        role.setRoleLevel("3");
        role.setServerID(7);
        role.setServerName("s7");
        return role;
    }

    /** Presses the latest dialog's positive button. */
    void clickOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's handlers post work to the main looper, so it is idled before the caller
        // checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes the first thing the game heard that starts with prefix. */
    String await(final String prefix) {
        // The probe removes the first event with the prefix and returns it, or returns null so
        // waitFor keeps polling.
        return waitFor(new Supplier<String>() {
            public String get() {
                for (String event : heard) {
                    if (event.startsWith(prefix)) {
                        // The loop returns right after the removal, so the list is never iterated
                        // again after it changes.
                        heard.remove(event);
                        return event;
                    }
                }
                return null;
            }
        }, prefix + " in " + heard);
    }

    /** The requests the server recorded for path, once there is one. */
    List<Map<String, String>> recorded(final String path) {
        return waitFor(new Supplier<List<Map<String, String>>>() {
            public List<Map<String, String>> get() {
                List<Map<String, String>> found = server.requests(path);
                // An empty list becomes null, so waitFor keeps waiting until the server has at
                // least one request for the path.
                return found.isEmpty() ? null : found;
            }
        }, path);
    }

    <T> T waitFor(Supplier<T> probe, String what) {
        // Polls for up to 20000 ms of wall-clock time.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            T found = probe.get();
            if (found != null) {
                return found;
            }
            // Each round advances the main looper by 10 ms to run posted callbacks, then sleeps 5
            // ms so the server's threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failed test.
                throw new AssertionError(e);
            }
        }
        fail("never came: " + what);
        // fail() throws, so this return is never reached; it is there only because the method must
        // return a value.
        return null;
    }
}

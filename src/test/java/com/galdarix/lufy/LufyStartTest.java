/*
 * Tests the SDK's start and its small Activity-side services. Covered are init with permissions
 * held, refused permissions with a rationale and with a permanent refusal, the back-key exit
 * dialog, SplashActivity's timed hand-off to the game, and LocalApi's stored values. Permission
 * requests are answered by taking the last request from the Activity shadow and passing it to
 * LufySDK.onRequestPermissionsResult with chosen grant results. Dialogs are confirmed with
 * clickOk, which idles the main looper after the click.
 */
package com.galdarix.lufy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import com.galdarix.lufy.miaole.SplashActivity;
import com.galdarix.lufy.sdk.LufySDK;
import com.galdarix.lufy.sdk.app.LufyAppFetcher;
import com.galdarix.lufy.sdk.local.LocalApi;
import com.galdarix.lufy.sdk.user.LufyUser;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class LufyStartTest extends LufyTestBase {
    /**
     * One result per entry of PERMS, which holds two permissions.
     */
    static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

    @Test
    public void initReachesGame() {
        start();
        assertTrue(LufyAppFetcher.isSDKInitialized());
    }

    /** The request's answer comes back the way the game's Activity hands it on. */
    void answerRequest(int[] grants) {
        // The request code and permissions are taken from the last request the SDK made, so the
        // answer matches that request.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        LufySDK.getInstance().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
    }

    @Test
    public void refusedPermissionsFailInitAndLoginAsksAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMS);
        for (String perm : PERMS) {
            // Permissions denied with a rationale wanted make the SDK show a rationale dialog
            // before it asks, and clickOk dismisses it.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(perm, true);
        }
        LufySDK.getInstance().init(activity, game);
        clickOk(); // the rationale
        answerRequest(DENIED);
        await("init -1");
        // Only the rationale was shown: a refusal while a rationale is still wanted brings no
        // second dialog, unlike the permanent-refusal test.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertFalse(LufyAppFetcher.isSDKInitialized());

        LufyUser.getInstance().login();     // starts initialization again
        clickOk();
        answerRequest(new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Granting both permissions on the second attempt lets init finish with code 1.
        await("init 1");
    }

    @Test
    public void permanentRefusalShowsSettingsDialog() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMS);
        for (String perm : PERMS) {
            // With no rationale wanted, a refusal is treated as permanent and a dialog pointing to
            // the system settings follows.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(perm, false);
        }
        LufySDK.getInstance().init(activity, game);
        answerRequest(DENIED);
        await("init -1");
        // The settings dialog is posted to the main looper, so the looper is idled before the
        // latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("游戏需要读取手机状态以及SDCard存储权限", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shadowOf(activity).getNextStartedActivity();    // the permission request
        clickOk();
        // Confirming the dialog opens the app's details page in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void backKeyWithExitDialogClosesGame() {
        start();
        // true means the SDK took the back key itself and showed its exit dialog; confirming that
        // dialog finishes the game's Activity.
        assertTrue(LufySDK.getInstance().onBackPressed());
        clickOk();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void splashOnBlackStartsGameWhenItEnds() {
        // setup() runs the Activity through create, start and resume, so the splash view and its
        // delayed start are in place.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewGroup content = splash.findViewById(android.R.id.content);
        assertEquals(Color.BLACK, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
        // Advancing the main looper by 2 seconds runs the splash's delayed step, which starts the
        // game Activity and finishes the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        assertEquals("com.ralratia.FireJudge.FireJudge", next.getComponent().getClassName());
    }

    @Test
    public void localApiKeepsAndClearsItsValues() {
        start();
        LocalApi local = LocalApi.getInstance();
        local.setDeviceId("device-1");
        assertEquals("device-1", local.getDeviceId());
        local.appendUncaughtExceptionLog("first\n");
        local.appendUncaughtExceptionLog("second\n");
        // Appended log entries are concatenated in order and keep their own line breaks.
        assertEquals("first\nsecond\n", local.getUncaughtExceptionLog());
        local.clearExceptionLog();
        assertEquals("", local.getUncaughtExceptionLog());
        local.prefSetExtraBoolean("flag", true);
        assertTrue(local.prefGetExtraBoolean("flag"));
        local.updateLastInitTime();
        assertFalse(local.isFirstInitToday());
        RuntimeEnvironment.getApplication().getSharedPreferences("com.galdarix.lufy.sdk.pref", Context.MODE_PRIVATE).edit()
                .putLong("pref_last_init_time", System.currentTimeMillis() - 86400000L).commit();
        // Writing a last init time 86400000 ms (24 h) in the past straight into the SDK's
        // preferences makes the stored day differ from today, so this is again the first init
        // today.
        assertTrue(local.isFirstInitToday());
    }
}

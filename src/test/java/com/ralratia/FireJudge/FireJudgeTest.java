/*
 * Starts FireJudge under Robolectric with its two permissions granted, then checks that the SDK's
 * init result reached the game's logging callback and that the back key, handed to the SDK, ends
 * with the game finishing.
 */
package com.ralratia.FireJudge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FireJudgeTest {
    @Test
    public void startsTheSdkAndHandsItTheBackKey() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FireJudge game = Robolectric.buildActivity(FireJudge.class).setup().get();
        // Idling runs work posted during setup, so the first FireJudge log is expected to be an
        // init result with code 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("FireJudge").get(0).msg.startsWith("onInitResult 1 "));

        game.onBackPressed();   // the channel's exit dialog, confirmed, closes the game
        // The test clicks the positive button of the dialog Robolectric saw last, then idles so
        // the close happens before isFinishing is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
    }
}

/*
 * Runs the launch path under Robolectric against a local LufyServer on a free port. SplashActivity
 * starts first, and its next intent is used to build FireJudge. The game screen is drawn frame by
 * frame until it shows the update view. The callback's logs and the screen before and after are
 * printed, and one frame is saved as a PNG.
 */
package com.ralratia.FireJudge;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdarix.lufy.miaole.SplashActivity;
import com.galdarix.lufy.server.LufyServer;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app under Robolectric as the launcher would (README: the start command); not a test, so it is run by name. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        LufyServer server = new LufyServer(0);
        // Port 0 lets the server pick a free port, and this property points lufy.server_url at it.
        System.setProperty("lufy.server_url", "http://127.0.0.1:" + server.getPort() + "/");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // This advances the main looper two seconds so the splash's timed start fires; the intent
        // it sent is read back on the next line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("splash ended (finishing " + splash.isFinishing() + "), starts " + next.getComponent().getClassName());

        // Building from the splash's own intent gives FireJudge the same start the splash asked
        // for.
        FireJudge game = Robolectric.buildActivity(FireJudge.class, next).setup().get();
        ViewGroup screen = game.findViewById(android.R.id.content);
        System.out.println("FireJudge on screen: " + describe(screen));

        // Draws the game's screen until the shine ends on the update view, keeping the frame where
        // the logo shows most.
        Bitmap best = null;
        // The loop stops after ten seconds of wall time, or once the first child of the content
        // view is a TextView (the update view); each pass idles the main looper.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && !(screen.getChildAt(0) instanceof TextView); ShadowLooper.idleMainLooper()) {
            Thread.sleep(20);
            Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(frame));
            // The splash is white, so its centre has full red, and a lower red there counts as
            // more logo; the first frame is always kept.
            if (best == null || Color.red(frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2))
                    < Color.red(best.getPixel(best.getWidth() / 2, best.getHeight() / 2))) {
                best = frame;
            }
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FireJudge")) {
            System.out.println("the game's callback heard: " + item.msg);
        }
        System.out.println("after the shine: " + describe(screen));
        try (FileOutputStream out = new FileOutputStream("target/firejudge.png")) {
            best.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("FireJudge's screen with the logo: app/target/firejudge.png");
        server.stop();
    }

    /**
     * This names the first child of the content view: the text of an update view, or else the
     * child's class.
     */
    private static String describe(ViewGroup screen) {
        View view = screen.getChildAt(0);
        return view instanceof TextView ? "update view \"" + ((TextView) view).getText() + "\""
                : view.getClass().getName();
    }
}

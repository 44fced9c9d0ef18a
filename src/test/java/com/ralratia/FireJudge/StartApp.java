package com.ralratia.FireJudge;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app under Robolectric (README: the start command); not a test, so it is run by name. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Robolectric loads Android's classes on first use, for seconds: a plain Activity goes first
        // so that FireJudge's shine (about 2.5 s) plays while this runner watches.
        Robolectric.buildActivity(Activity.class).setup();
        FireJudge game = Robolectric.buildActivity(FireJudge.class).setup().get();
        ViewGroup screen = game.findViewById(android.R.id.content);
        System.out.println("FireJudge on screen: " + describe(screen));

        // Draws the game's screen until the shine ends on the update view, keeping the frame where
        // the logo shows most.
        Bitmap best = null;
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && !(screen.getChildAt(0) instanceof TextView); ShadowLooper.idleMainLooper()) {
            Thread.sleep(20);
            Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(frame));
            if (best == null || Color.red(frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2))
                    < Color.red(best.getPixel(best.getWidth() / 2, best.getHeight() / 2))) {
                best = frame;
            }
        }
        System.out.println("after the shine: " + describe(screen));
        try (FileOutputStream out = new FileOutputStream("target/firejudge.png")) {
            best.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("FireJudge's screen with the logo: app/target/firejudge.png");
    }

    private static String describe(ViewGroup screen) {
        View view = screen.getChildAt(0);
        return view instanceof TextView ? "update view \"" + ((TextView) view).getText() + "\""
                : view.getClass().getName();
    }
}

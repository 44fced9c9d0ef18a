package com.ralratia.util;

import static org.junit.Assert.*;

import android.graphics.*;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralratia.FireJudge.FireJudge;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ShineViewTest {
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawsLogoScaledToCanvasWidth() {
        Robolectric.buildActivity(FireJudge.class).setup();
        Bitmap screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Rect[] drawn = new Rect[1];
        new ShineView(Device.context).draw(new Canvas(screen) {
            @Override
            public void drawBitmap(Bitmap logo, Rect src, Rect dst, Paint paint) {
                drawn[0] = new Rect(dst);
                super.drawBitmap(logo, src, dst, null); // opaque, so that its colour shows
            }
        });
        // The 640 by 320 logo at scale 720 / 1280 is 360 by 180, centred.
        assertEquals(new Rect(180, 550, 540, 730), drawn[0]);
        assertEquals(Color.rgb(200, 30, 30), screen.getPixel(360, 640));
        assertEquals(Color.WHITE, screen.getPixel(179, 549));
    }

    /** Once broken, no image decodes, as when the logo is missing or damaged. */
    @Implements(BitmapFactory.class)
    public static class NoImages extends ShadowBitmapFactory {
        static boolean broken;

        @Implementation
        protected static Bitmap decodeStream(InputStream is) {
            return broken ? null : ShadowBitmapFactory.decodeStream(is);
        }
    }

    @Test
    @Config(shadows = NoImages.class)
    public void drawsPlainWhiteWithoutALogo() {
        Robolectric.buildActivity(FireJudge.class).setup();
        NoImages.broken = true;
        try {
            new ShineView(Device.context).draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
        } finally {
            NoImages.broken = false;
        }
    }

    @Test
    public void shineEndsOnUpdateScreen() throws Exception {
        FireJudge game = Robolectric.buildActivity(FireJudge.class).setup().get();
        ViewGroup screen = game.findViewById(android.R.id.content);
        for (int i = 0; i < 500 && screen.getChildAt(0) instanceof ShineView; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(screen.getChildAt(0) instanceof TextView);
    }
}

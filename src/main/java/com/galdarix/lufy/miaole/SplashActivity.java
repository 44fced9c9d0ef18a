/*
 * Shows the QuickSDK splash screen on a black background. When the splash ends, it closes itself
 * and starts an activity whose class is looked up by name at runtime.
 */
package com.galdarix.lufy.miaole;

import android.content.Intent;
import android.graphics.Color;

import com.quicksdk.QuickSdkSplashActivity;

public class SplashActivity extends QuickSdkSplashActivity {
    @Override
    public int getBackgroundColor() {
        return Color.BLACK;
    }

    @Override
    public void onSplashStop() {
        try{
            // If the class is not found, the exception is only printed, and neither finish nor
            // startActivity runs.
            Class<?> mClass = Class.forName("com.ralratia.FireJudge.FireJudge");
            Intent intent = new Intent(this, mClass);
            finish();
            startActivity(intent);
        }catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Receives the game Activity's events that LufySDK hands on (the channel plug-in registers one).
 */
package com.galdarix.lufy.sdk.plugin;

import android.content.Intent;

public interface IActivityListener {
    /**
     * @return true when the back key was handled
     */
    boolean onBackPressed();

    void onStop();

    void onStart();

    void onResume();

    void onRestart();

    void onPause();

    void onNewIntent(Intent intent);

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}

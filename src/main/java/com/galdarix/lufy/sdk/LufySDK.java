/*
 * The SDK's singleton and start. init(Activity, ILufySDKCallback) keeps the game's Activity and
 * callback, loads the settings (SDKParams), sets AppContextHelper and loads the user and pay
 * plug-ins, whose user plug-in starts the channel's initialization. It holds the session state
 * the plug-ins read (SDK token, role, game server) and hands the Activity's events to the
 * registered IActivityListener.
 */
package com.galdarix.lufy.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.galdarix.lufy.sdk.app.AppContextHelper;
import com.galdarix.lufy.sdk.app.LufyAppFetcher;
import com.galdarix.lufy.sdk.pay.LufyPay;
import com.galdarix.lufy.sdk.plugin.IActivityListener;
import com.galdarix.lufy.sdk.plugin.ILufySDKCallback;
import com.galdarix.lufy.sdk.user.LufyToken;
import com.galdarix.lufy.sdk.user.LufyUserInfo;
import com.galdarix.lufy.sdk.util.SDKParams;

public class LufySDK {

    private static class SingletonHolder {
        private static LufySDK instance = new LufySDK();
    }

    public static LufySDK getInstance() {
        return SingletonHolder.instance;
    }

    private LufySDK() {
    }

    private Activity context;
    private ILufySDKCallback gameCallback;
    private SDKParams sdkParams;
    private IActivityListener activityListener;
    private LufyToken sdkToken;
    private String roleId;
    private String roleName;
    private int gameServerId;
    private String gameServerName;
    private LufyUserInfo gameRole;

    /**
     * The SDK's start, called by the game with its Activity on the main thread. The outcome of the
     * channel's initialization reaches callback.onInitResult (1 success, -1 failure).
     */
    public void init(Activity activity, ILufySDKCallback callback) {
        context = activity;
        gameCallback = callback;
        sdkParams = new SDKParams(activity);
        AppContextHelper.init(activity);
        LufyAppFetcher.init(false);     // loads the user plug-in, which starts the channel's init
        LufyPay.getInstance().init();
    }

    public Activity getContext() {
        return context;
    }

    public ILufySDKCallback getGameCallback() {
        return gameCallback;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    /**
     * 1 runs without the Lufy server (no orders, no reports); any other value uses it.
     */
    public int getCurrentPlatform() {
        return Integer.parseInt(sdkParams.getString("platform"));
    }

    public void setActivityListener(IActivityListener listener) {
        activityListener = listener;
    }

    public void runOnMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void runOnMainThread(Runnable runnable, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMs);
    }

    public LufyToken getSdkToken() {
        return sdkToken;
    }

    public void setSdkToken(LufyToken token) {
        sdkToken = token;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setGameServerInfo(int serverId, String serverName) {
        gameServerId = serverId;
        gameServerName = serverName;
    }

    public int getGameServerId() {
        return gameServerId;
    }

    public String getGameServerName() {
        return gameServerName;
    }

    public LufyUserInfo getGameRole() {
        return gameRole;
    }

    public void setGameRole(LufyUserInfo role) {
        gameRole = role;
    }

    /* The game's Activity hands its events on through these. */

    public boolean onBackPressed() {
        return activityListener != null && activityListener.onBackPressed();
    }

    public void onStop() {
        if (activityListener != null) {
            activityListener.onStop();
        }
    }

    public void onStart() {
        if (activityListener != null) {
            activityListener.onStart();
        }
    }

    public void onResume() {
        if (activityListener != null) {
            activityListener.onResume();
        }
    }

    public void onRestart() {
        if (activityListener != null) {
            activityListener.onRestart();
        }
    }

    public void onPause() {
        if (activityListener != null) {
            activityListener.onPause();
        }
    }

    public void onNewIntent(Intent intent) {
        if (activityListener != null) {
            activityListener.onNewIntent(intent);
        }
    }

    public void onDestroy() {
        if (activityListener != null) {
            activityListener.onDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityListener != null) {
            activityListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (activityListener != null) {
            activityListener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}

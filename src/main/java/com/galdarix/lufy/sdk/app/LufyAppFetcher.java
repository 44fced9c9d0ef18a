/*
 * Receives the channel's init and exit outcomes. onResult marks the SDK initialized (code 1) or
 * not and tells the game through onInitResult; onExistResult(true) closes the game's Activity.
 * init(retry) starts the channel's initialization by reloading the user plug-in: the SDK's start
 * passes false and always starts it, login passes true and starts it only while the SDK is not
 * initialized. The two log flags are read from the SDK's settings at each start.
 */
package com.galdarix.lufy.sdk.app;

import android.app.Activity;

import com.galdarix.lufy.sdk.LufySDK;
import com.galdarix.lufy.sdk.plugin.ILufySDKCallback;
import com.galdarix.lufy.sdk.user.LufyUser;
import com.galdarix.lufy.sdk.util.SDKParams;

public class LufyAppFetcher {

    /* 是否需要在线时长统计、角色升级上报 */
    public static boolean isOnlineLogNeeded = false;
    public static boolean isUpgradeLogNeeded = false;

    private static boolean sdkInitialized = false;

    public static boolean isSDKInitialized() {
        return sdkInitialized;
    }

    /**
     * @param retry true: nothing to do (returns false) once the SDK is initialized
     * @return true when initialization was started again
     */
    public static boolean init(boolean retry) {
        if (retry && sdkInitialized) {
            return false;
        }
        sdkInitialized = false;
        SDKParams sdkParams = LufySDK.getInstance().getSDKParams();
        isOnlineLogNeeded = "1".equals(sdkParams.getString("online_log_needed"));
        isUpgradeLogNeeded = "1".equals(sdkParams.getString("upgrade_log_needed"));
        LufyUser.getInstance().init();
        return true;
    }

    /**
     * @param code 1:成功    -1：失败
     */
    public static void onResult(final int code, final String msg) {
        sdkInitialized = code == 1;
        LufySDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ILufySDKCallback gameCallback = LufySDK.getInstance().getGameCallback();
                if (gameCallback != null) {
                    gameCallback.onInitResult(code, msg);
                }
            }
        });
    }

    public static void onExistResult(boolean exit) {
        Activity gameActivity = LufySDK.getInstance().getContext();
        if (exit && gameActivity != null) {
            gameActivity.finish();
        }
    }
}

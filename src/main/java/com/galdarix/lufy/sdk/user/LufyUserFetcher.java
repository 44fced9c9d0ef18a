/*
 * Receives login, switch-account and logout outcomes from the channel plugin and relays them to
 * the game's ILufySDKCallback. A channel success is not reported directly: it shows a progress
 * dialog and sends the channel token to the server through auth(). The game hears of success only
 * through onUserVerifySuccess, which stores the SDK token, or onUserVerifyError, which clears it;
 * both hide the dialog. The class also starts and stops the online-time polling service.
 */
package com.galdarix.lufy.sdk.user;

import android.app.Activity;

import com.galdarix.lufy.sdk.LufySDK;
import com.galdarix.lufy.sdk.app.InnerSDK;
import com.galdarix.lufy.sdk.app.LufyAppFetcher;
import com.galdarix.lufy.sdk.domain.NetworkApi;
import com.galdarix.lufy.sdk.domain.pojo.Result;
import com.galdarix.lufy.sdk.domain.pojo.User;
import com.galdarix.lufy.sdk.plugin.ILufySDKCallback;
import com.galdarix.lufy.sdk.retrofit2.Callback;
import com.galdarix.lufy.sdk.service.OnlineService;
import com.galdarix.lufy.sdk.util.OnlineLogUtils;

/**
 * 用户登录相关的方法集合，用来收敛该类的所有方法的操作
 * 来自于渠道的登入结果、登出后的回调
 */

public class LufyUserFetcher {

    /* 渠道登录或者切登录后的结果 */

    /**
     * @param code            1:成功    0:取消    -1：失败
     * @param channelToken    登录成功后的渠道token，如果失败，则token的值则为失败信息
     * @param isSwitchAccount 是否为切换账号
     */
    public static void accountResult(final int code, final String channelToken, final boolean isSwitchAccount) {
        // The result is handed to LufySDK.runOnMainThread rather than run inline. onLoginResult
        // and onSwitchAccountResult, when called directly, run on the caller's thread instead.
        LufySDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isSwitchAccount) {
                    onSwitchAccountResult(code, channelToken);
                } else {
                    onLoginResult(code, channelToken);
                }
            }
        });
    }


    /**
     * 登录成功
     *
     * @param newToken        渠道token
     * @param isSwitchAccount 是否为切换账号
     */
    public static void accountSuccess(final String newToken, final boolean isSwitchAccount) {
        // Shortcut for accountResult with code STATUS_LOGIN_SUCCESS.
        LufySDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isSwitchAccount) {
                    onSwitchAccountResult(LufyUser.STATUS_LOGIN_SUCCESS, newToken);
                } else {
                    onLoginResult(LufyUser.STATUS_LOGIN_SUCCESS, newToken);
                }
            }
        });
    }


    /**
     * 授权认证
     *
     * @param channelToken 渠道SDK得到的渠道Token
     * @param callback     认证结果的回调
     */
    public static void auth(String channelToken, Callback<Result<User>> callback) {
        // The request is enqueued asynchronously, and the callback decides what happens with the
        // Result<User>.
        NetworkApi.getInstance().getInfoByToken(channelToken).enqueue(callback);
    }


    /* 渠道登录登出过程的回调 */

    /**
     * @param code         1:成功    0:取消    -1：失败
     * @param channelToken 登录成功后的渠道token，如果失败，则token的值则为失败信息
     */
    public static void onLoginResult(int code, String channelToken) {
        // Only code 1 goes to the server. Code 0 reports a cancel, and any other value, such as -1
        // or 5, reports an error, each with a fixed message and only if a game callback is set.
        if (code == LufyUser.STATUS_LOGIN_SUCCESS) {
            InnerSDK.getInstance().showProgressDialog();    // 显示转轮
            // The flag passed to UserVerifyCallback is false here and true in
            // onSwitchAccountResult.
            auth(channelToken, new UserVerifyCallback(false));

        } else {
            ILufySDKCallback gameCallback = LufySDK.getInstance().getGameCallback();
            if (gameCallback != null) {
                if (code == LufyUser.STATUS_LOGIN_CANCEL) {
                    gameCallback.onLoginResult(LufyUser.STATUS_LOGIN_CANCEL, "登录被取消");
                } else {
                    gameCallback.onLoginResult(LufyUser.STATUS_LOGIN_ERROR, "登录失败");
                }
            }
        }
    }

    /**
     * @param code         1:成功    0:取消    -1：失败
     * @param channelToken 登录成功后的渠道token，如果失败，则token的值则为失败信息
     */
    public static void onSwitchAccountResult(int code, String channelToken) {
        // Mirrors onLoginResult but reports through onSwitchAccountResult.
        if (code == LufyUser.STATUS_LOGIN_SUCCESS) {
            InnerSDK.getInstance().showProgressDialog();    // 显示转轮
            auth(channelToken, new UserVerifyCallback(true));
        } else {
            ILufySDKCallback gameCallback = LufySDK.getInstance().getGameCallback();
            if (gameCallback != null) {
                if (code == LufyUser.STATUS_LOGIN_CANCEL) {
                    gameCallback.onSwitchAccountResult(LufyUser.STATUS_LOGIN_CANCEL, "登录被取消");
                } else {
                    gameCallback.onSwitchAccountResult(LufyUser.STATUS_LOGIN_ERROR, "登录失败");
                }
            }
        }
    }

    public static void onLogoutFinished() {
        // Also posted through runOnMainThread; the game callback is looked up inside the Runnable,
        // so the callback set at run time is the one used.
        LufySDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ILufySDKCallback gameCallback = LufySDK.getInstance().getGameCallback();
                if (gameCallback != null) {
                    gameCallback.onLogoutFinished();
                }
            }
        });
    }



    /* 服务器验证后的回调 */

    /**
     * 验证成功后的回调
     * 具体逻辑：    1、保存sdk的token，
     * 2、游戏的回调的接口调用,切登入成功后的回调
     */
    static void onUserVerifySuccess(LufyToken sdkToken, boolean isSwitchAccount) {
        // The dialog is hidden and the token stored before the game is told, so LufySDK already
        // holds the new token when onLoginSuccess or onSwitchAccountSuccess runs.
        InnerSDK.getInstance().hideProgressDialog();
        LufySDK.getInstance().setSdkToken(sdkToken);
        ILufySDKCallback gameCallback = LufySDK.getInstance().getGameCallback();
        if (gameCallback != null) {
            if (isSwitchAccount) {
                gameCallback.onSwitchAccountSuccess(sdkToken.getToken());
            } else {
                gameCallback.onLoginSuccess(sdkToken.getToken());
            }
        }
    }

    /**
     * 验证失败后的回调
     * 具体逻辑：    1、重置sdk的token，
     * 2、游戏的回调的接口调用,切登入失败后的回调
     */
    static void onUserVerifyError(boolean isSwitchAccount) {
        InnerSDK.getInstance().hideProgressDialog();
        // After a failed verification LufySDK holds no SDK token, even if an earlier login had set
        // one.
        LufySDK.getInstance().setSdkToken(null);

        ILufySDKCallback gameCallback = LufySDK.getInstance().getGameCallback();
        if (gameCallback != null) {
            if (isSwitchAccount) {
                gameCallback.onSwitchAccountResult(LufyUser.STATUS_LOGIN_ERROR, "登录失败");
            } else {
                gameCallback.onLoginResult(LufyUser.STATUS_LOGIN_ERROR, "登录失败");
            }
        }
    }

    /**
     * 由于登时在线统计是由SDK内部维护，需要一个初始化方法
     */
    static void onlineLogStart() {
        // Polling starts only when LufyAppFetcher.isOnlineLogNeeded is set and LufySDK holds a
        // game Activity; without both, the call does nothing.
        if (LufyAppFetcher.isOnlineLogNeeded) {  // 如果SDK需要进行在线时长统计
            Activity gameActivity = LufySDK.getInstance().getContext();
            if (gameActivity != null) {
                OnlineLogUtils.startPollingService(gameActivity, 300, OnlineService.class, "com.galdarix.lufy.sdk.action.startOnlineService");
            }
        }
    }

    /**
     * Uses the same service class and action string as onlineLogStart and skips the
     * isOnlineLogNeeded check. Login, switch and logout call it whether or not tracking was
     * started.
     */
    public static void onlineLogClose() {
        Activity gameActivity = LufySDK.getInstance().getContext();
        if (gameActivity != null) {
            OnlineLogUtils.stopPollingService(gameActivity, OnlineService.class, "com.galdarix.lufy.sdk.action.startOnlineService");
        }
    }

}

/*
 * Receives the channel's pay outcomes and hands them to the game's onPayResult on the main thread:
 * success as code 1, otherwise the channel's code (0 cancel, -1 failure) and message.
 */
package com.galdarix.lufy.sdk.pay;

import com.galdarix.lufy.sdk.LufySDK;
import com.galdarix.lufy.sdk.plugin.ILufySDKCallback;

public class LufyPayFetcher {

    public static final int STATUS_PAY_SUCCESS = 1;

    public static void onChannelPayResult(final int code, final String msg) {
        LufySDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ILufySDKCallback gameCallback = LufySDK.getInstance().getGameCallback();
                if (gameCallback != null) {
                    gameCallback.onPayResult(code, msg);
                }
            }
        });
    }

    public static void onChannelPaySuccess() {
        onChannelPayResult(STATUS_PAY_SUCCESS, "支付成功");
    }
}

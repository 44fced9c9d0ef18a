/*
 * Stand-in for QuickSDK's Payment (the QuickSDK channel SDK can't be had): a billing stand-in
 * bills nothing, so every order is answered unpaid through the PayNotifier's onFailed.
 */
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

public class Payment {
    private static Payment instance = new Payment();

    public static Payment getInstance() {
        return instance;
    }

    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo gameRoleInfo) {
        QuickSDK.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderID(), "未支付", "");
    }
}

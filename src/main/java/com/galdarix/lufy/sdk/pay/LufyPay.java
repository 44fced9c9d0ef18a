/*
 * Entry point for payments: init() loads the pay plugin once through PluginFactory. pay() either
 * hands the request straight to the plugin or first asks the server for an order and then pays
 * with that order. Every plugin call passes LufySDK's current SDK token, and nothing is paid while
 * the plugin is unloaded, so init() must run first.
 */
package com.galdarix.lufy.sdk.pay;

import android.util.Log;

import com.galdarix.lufy.sdk.LufySDK;
import com.galdarix.lufy.sdk.domain.BaseServerCallback;
import com.galdarix.lufy.sdk.domain.NetworkApi;
import com.galdarix.lufy.sdk.domain.pojo.OrderInfo;
import com.galdarix.lufy.sdk.domain.pojo.Result;
import com.galdarix.lufy.sdk.plugin.ILufySDKCallback;
import com.galdarix.lufy.sdk.plugin.PluginFactory;

import java.math.BigDecimal;

/**
 * 支付功能初始化以及拉起支付的封装
 */

public class LufyPay {

    private IPay payPlugin;

    private static class SingletonHolder {
        private static LufyPay instance = new LufyPay();
    }

    public static LufyPay getInstance() {
        return SingletonHolder.instance;
    }

    private LufyPay() {
    }

    public void init() {
        if (payPlugin == null) {
            payPlugin = (IPay) PluginFactory.getInstance().initPlugin(2);
        }
    }

    public boolean isSupport(String methodName) {
        return (payPlugin != null) && payPlugin.isSupportMethod(methodName);
    }


    /**
     * 走渠道支付
     */
    void channelPay(final PayInfo payInfo, OrderInfo serverResult) {
        if (payPlugin != null) {
            payInfo.setCustomExtInfo(serverResult.orderId);      // 设置订单号
            payInfo.setNotifyUrl(serverResult.notifyUri);        // 设置回调地址
            PayInfoWrapper wrapper = new PayInfoWrapper();
            wrapper.payInfo = payInfo;
            wrapper.orderInfo = serverResult;
            payPlugin.pay(wrapper, LufySDK.getInstance().getSdkToken());    // 调用渠道的支付

        }
    }

    public void pay(final PayInfo payInfo) {
        Log.e("LufySDK", "check role name " + payInfo.getRoleName());

        // With platform 1 no server order is created, and the plugin receives a wrapper whose
        // orderInfo is null.
        if (LufySDK.getInstance().getCurrentPlatform() == 1) {
            if (payPlugin != null) {
                PayInfoWrapper wrapper = new PayInfoWrapper();
                wrapper.payInfo = payInfo;
                wrapper.orderInfo = null;
                payPlugin.pay(wrapper, LufySDK.getInstance().getSdkToken());    // 调用渠道的支付
            }
        } else {
            // 保留两位小数
            payInfo.setAmount(new BigDecimal(payInfo.getAmount()).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()); // 金额处理成精确到分
            // The amount was just rounded half-up to two decimals from the float's exact binary
            // value and stored back as a float. For example, 9.999f becomes 10.00, which is sent
            // as 10.0.
            NetworkApi.getInstance().getOrderId(payInfo).enqueue(new BaseServerCallback<OrderInfo>() {
                @Override   // 生成订单号成功，拉起支付
                public void onSuccess(OrderInfo serverResult, String message) {
                    channelPay(payInfo, serverResult);
                }

                // Overriding onError drops the default toast. Server and network errors reach the
                // game only as STATUS_PAY_ERROR with the message, and nothing happens if no game
                // callback is set.
                @Override
                public void onError(Result<OrderInfo> serverResult, String msg) {
                    // 由于是自己的服务器出错，直接调用回调
                    ILufySDKCallback gameCallback = LufySDK.getInstance().getGameCallback();
                    if (gameCallback != null) {
                        gameCallback.onPayResult(STATUS_PAY_ERROR, msg); // 支付回调
                    }
                }
            });
        }

    }

    /* 支付结果，通知客户端 */
    public static final int STATUS_PAY_ERROR = -1;
    public static final int STATUS_PAY_CANCEL = 0;
}

/*
 * Implements Lufy's pay interface by handing each order to ChannelSDK.sdkPay, and answers true for
 * every method key. The constructor does nothing.
 */
package com.galdarix.lufy.miaole;

import android.app.Activity;

import com.galdarix.lufy.sdk.LufySDK;
import com.galdarix.lufy.sdk.pay.IPay;
import com.galdarix.lufy.sdk.pay.LufyPayFetcher;
import com.galdarix.lufy.sdk.pay.PayInfoWrapper;
import com.galdarix.lufy.sdk.user.LufyToken;

public class PayImpl implements IPay {
    public PayImpl(Activity context) {

    }

    @Override
    public boolean isSupportMethod(String key) {
        return true;
    }

    @Override
    public void pay(PayInfoWrapper payInfoWrapper, LufyToken lufyToken) {
        // A missing activity, or any exception while building or sending the order, is reported as
        // a channel pay result with code -1. The token is not used.
        if(LufySDK.getInstance().getContext() == null) {
            LufyPayFetcher.onChannelPayResult(-1, "支付失败，关闭游戏重启试试");
            return;
        }
        try{
            ChannelSDK.getInstance().sdkPay(payInfoWrapper);
        }catch (Exception e) {
            e.printStackTrace();
            LufyPayFetcher.onChannelPayResult(-1, "支付失败");
        }
    }
}

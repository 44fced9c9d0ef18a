/*
 * What the channel plug-in needs from the SDK: the game currency's name and rate from the
 * settings, and a progress dialog on the game's Activity while the server verifies a login.
 */
package com.galdarix.lufy.sdk.app;

import android.app.Activity;
import android.app.ProgressDialog;

import com.galdarix.lufy.sdk.LufySDK;

public class InnerSDK {

    private static class SingletonHolder {
        private static InnerSDK instance = new InnerSDK();
    }

    public static InnerSDK getInstance() {
        return SingletonHolder.instance;
    }

    private InnerSDK() {
    }

    private ProgressDialog progressDialog;

    public String getGameCurrencyName() {
        return LufySDK.getInstance().getSDKParams().getString("currency_name");
    }

    /**
     * Game currency per unit of money paid.
     */
    public int getGameCurrencyRate() {
        return Integer.parseInt(LufySDK.getInstance().getSDKParams().getString("currency_rate"));
    }

    public void showProgressDialog() {
        Activity gameActivity = LufySDK.getInstance().getContext();
        if (gameActivity != null && progressDialog == null) {
            progressDialog = ProgressDialog.show(gameActivity, null, "请稍候…");
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}

/*
 * Callback of the report calls (logout, roles, online): it only logs their outcome.
 */
package com.galdarix.lufy.sdk.domain;

import android.util.Log;

import com.galdarix.lufy.sdk.domain.pojo.Result;

public class LogServerCallback extends BaseServerCallback<Object> {

    @Override
    public void onSuccess(Object data, String message) {
        Log.d("LufySDK", "report sent: " + message);
    }

    @Override
    public void onError(Result<Object> serverResult, String msg) {
        Log.w("LufySDK", "report failed: " + serverResult.result + " " + msg);
    }
}

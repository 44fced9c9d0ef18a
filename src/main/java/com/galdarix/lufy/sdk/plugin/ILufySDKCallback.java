/*
 * The game's callback, given to LufySDK.init. Codes: 1 success, 0 cancel, -1 failure.
 */
package com.galdarix.lufy.sdk.plugin;

public interface ILufySDKCallback {
    void onInitResult(int code, String msg);

    void onLoginSuccess(String token);

    void onLoginResult(int code, String msg);

    void onSwitchAccountSuccess(String token);

    void onSwitchAccountResult(int code, String msg);

    void onLogoutFinished();

    void onPayResult(int code, String msg);
}

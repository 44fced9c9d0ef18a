/*
 * The server's answer to auth: success stores the SDK token and tells the game, any error
 * (after BaseServerCallback's toast) clears it and reports a failed login or switch.
 */
package com.galdarix.lufy.sdk.user;

import com.galdarix.lufy.sdk.domain.BaseServerCallback;
import com.galdarix.lufy.sdk.domain.pojo.Result;
import com.galdarix.lufy.sdk.domain.pojo.User;

public class UserVerifyCallback extends BaseServerCallback<User> {

    private final boolean isSwitchAccount;

    public UserVerifyCallback(boolean isSwitchAccount) {
        this.isSwitchAccount = isSwitchAccount;
    }

    @Override
    public void onSuccess(User data, String message) {
        LufyUserFetcher.onUserVerifySuccess(new LufyToken(data.token), isSwitchAccount);
    }

    @Override
    public void onError(Result<User> serverResult, String msg) {
        super.onError(serverResult, msg);
        LufyUserFetcher.onUserVerifyError(isSwitchAccount);
    }
}

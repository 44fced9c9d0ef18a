/*
 * Stand-in for QuickSDK's User (the QuickSDK channel SDK can't be had): login signs this device's
 * player in (a uid made at the first login after a logout, a new token at each login) and reports
 * it through the LoginNotifier; logout signs the player out and reports through the
 * LogoutNotifier; the last role the game reported is kept.
 */
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

public class User {
    private static final User instance = new User();

    private String uid;
    private GameRoleInfo gameRoleInfo;
    private boolean roleCreated;

    public static User getInstance() {
        return instance;
    }

    public void login(Activity activity) {
        if (uid == null) {
            uid = "qk_" + UUID.randomUUID().toString().substring(0, 8);
        }
        UserInfo userInfo = new UserInfo();
        userInfo.setUID(uid);
        userInfo.setToken(UUID.randomUUID().toString());
        QuickSDK.getInstance().getLoginNotifier().onSuccess(userInfo);
    }

    public void logout(Activity activity) {
        uid = null;
        QuickSDK.getInstance().getLogoutNotifier().onSuccess();
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreate) {
        gameRoleInfo = roleInfo;
        roleCreated = isCreate;
    }

    public GameRoleInfo getGameRoleInfo() {
        return gameRoleInfo;
    }

    /** Whether the last role was reported as newly created. */
    public boolean isRoleCreated() {
        return roleCreated;
    }
}

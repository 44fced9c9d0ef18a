/*
 * The user plug-in, created by PluginFactory for type 1 through its (Activity) constructor.
 */
package com.galdarix.lufy.sdk.user;

public interface IUser {
    boolean isSupportMethod(String key);

    void login();

    void loginWithExtra(String extra);

    void showFloatButton();

    void hideFloatButton();

    void showAccountCenter();

    void switchLogin();

    void logout();

    void loginServer(int serverId, String serverName);

    void loginRole(LufyUserInfo lufyRoleInfo);

    void roleLevelUp(LufyUserInfo lufyRoleInfo);

    void createRole(LufyUserInfo lufyRoleInfo);
}

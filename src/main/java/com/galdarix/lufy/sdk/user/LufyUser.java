/*
 * Facade the game calls for account actions; each method forwards to the user plugin loaded by
 * init() and skips that step when the plugin is absent. Around those calls it keeps SDK state in
 * step: login, switch and logout stop online-time tracking, and loginServer starts it. The role
 * methods store role and server data in LufySDK and, unless the platform is 1, report to the
 * server with a LogServerCallback before notifying the plugin.
 */
package com.galdarix.lufy.sdk.user;

import com.galdarix.lufy.sdk.LufySDK;
import com.galdarix.lufy.sdk.app.LufyAppFetcher;
import com.galdarix.lufy.sdk.domain.LogServerCallback;
import com.galdarix.lufy.sdk.domain.NetworkApi;
import com.galdarix.lufy.sdk.plugin.PluginFactory;

/**
 * 渠道登录、切换账号、登出、游戏登录的相关的封装
 */

public class LufyUser {

    /**
     * Status codes shared with LufyUserFetcher and the game callback: 1 means success, 0 means
     * cancel and -1 means error.
     */
    public static final int STATUS_LOGIN_CANCEL = 0;
    public static final int STATUS_LOGIN_ERROR = -1;
    public static final int STATUS_LOGIN_SUCCESS = 1;

    private IUser userPlugin;

    private static class SingletonHolder {
        private static LufyUser instance = new LufyUser();
    }

    public static LufyUser getInstance() {
        return SingletonHolder.instance;
    }

    private LufyUser() {
    }

    public void init() {
        // The plugin is reloaded not only when it is missing but also whenever LufyAppFetcher
        // reports the SDK as not initialized, so calling init() again can replace an existing
        // plugin.
        if (userPlugin == null || !LufyAppFetcher.isSDKInitialized()) {
            userPlugin = (IUser) PluginFactory.getInstance().initPlugin(1);
        }
    }


    public boolean isSupport(String methodName) {
        return (userPlugin != null) && userPlugin.isSupportMethod(methodName);
    }

    /**
     * Tracking is stopped first. The plugin's login is then called only when
     * LufyAppFetcher.init(true) returns false; when it returns true, the plugin is not called
     * here.
     */
    public void login() {
        LufyUserFetcher.onlineLogClose();   // 关闭之前的在线时长统计
        if (!LufyAppFetcher.init(true)) {   // SDK初始化失败，调用登入的方法则重新唤醒这几个方法
            if (userPlugin != null) {
                userPlugin.login();
            }
        }
    }

    public void loginWithExtra(String extraData) {
        LufyUserFetcher.onlineLogClose();   // 关闭之前的在线时长统计
        if (!LufyAppFetcher.init(true)) {   // SDK初始化失败，调用登入的方法则重新唤醒这几个方法
            if (userPlugin != null) {
                userPlugin.loginWithExtra(extraData);
            }
        }
    }

    /**
     * Same guard as login(): the plugin is reached only when init(true) returns false.
     */
    public void switchLogin() {
        LufyUserFetcher.onlineLogClose();   // 关闭之前的在线时长统计
        if (!LufyAppFetcher.init(true)) {   // SDK初始化失败，调用登入的方法则重新唤醒这几个方法
            if (userPlugin != null) {
                userPlugin.switchLogin();
            }
        }
    }

    public void showAccountCenter() {
        if (userPlugin != null) {
            userPlugin.showAccountCenter();
        }
    }

    /**
     * The server logout is sent before the plugin logout and is not awaited; its result only goes
     * to LogServerCallback.
     */
    public void logout() {
        LufyUserFetcher.onlineLogClose();   // 关闭在线时长统计

        if (LufySDK.getInstance().getCurrentPlatform() != 1) {
            NetworkApi.getInstance().logout().enqueue(new LogServerCallback());
        }

        if (userPlugin != null) {
            userPlugin.logout();
        }
    }

    /**
     * Tracking starts on every call, even without a plugin, and the server info is saved in
     * LufySDK before the plugin is told.
     */
    public void loginServer(int serverId, String serverName) {
        LufyUserFetcher.onlineLogStart();   // 开始在线时长统计
        LufySDK.getInstance().setGameServerInfo(serverId, serverName);  // 游戏角色信息存SDK内部本地
        if (userPlugin != null) {
            userPlugin.loginServer(serverId, serverName);
        }
    }

    /**
     * createRole, loginRole and roleLevelUp store the same four pieces of state. They differ only
     * in which server call they make, and createRole sends no role level.
     */
    public void createRole(LufyUserInfo userInfo) {
        LufySDK.getInstance().setRoleId(userInfo.getRoleID());   // 存储游戏角色ID
        LufySDK.getInstance().setRoleName(userInfo.getRoleName());   // 存储游戏角色名称
        LufySDK.getInstance().setGameServerInfo(userInfo.getServerID(), userInfo.getServerName());  // 游戏角色信息存SDK内部本地
        LufySDK.getInstance().setGameRole(userInfo);

        // 上报角色信息到SDK服务器
        if (LufySDK.getInstance().getCurrentPlatform() != 1) {
            NetworkApi.getInstance().createRole(userInfo.getRoleID(), userInfo.getRoleName())
                    .enqueue(new LogServerCallback());
        }
        if (userPlugin != null) {
            userPlugin.createRole(userInfo);
        }
    }

    public void loginRole(LufyUserInfo userInfo) {
        LufySDK.getInstance().setRoleId(userInfo.getRoleID());   // 存储游戏角色ID
        LufySDK.getInstance().setRoleName(userInfo.getRoleName());   // 存储游戏角色名称
        LufySDK.getInstance().setGameServerInfo(userInfo.getServerID(), userInfo.getServerName());  // 游戏角色信息存SDK内部本地
        LufySDK.getInstance().setGameRole(userInfo);

        // 上报角色信息到SDK服务器
        if (LufySDK.getInstance().getCurrentPlatform() != 1) {
            NetworkApi.getInstance().serverLogin(userInfo.getRoleID(), userInfo.getRoleName(), userInfo.getRoleLevel())
                    .enqueue(new LogServerCallback());
        }

        if (userPlugin != null) {
            userPlugin.loginRole(userInfo);
        }
    }

    public void roleLevelUp(LufyUserInfo userInfo) {
        LufySDK.getInstance().setRoleId(userInfo.getRoleID());   // 存储游戏角色ID
        LufySDK.getInstance().setRoleName(userInfo.getRoleName());   // 存储游戏角色名称
        LufySDK.getInstance().setGameServerInfo(userInfo.getServerID(), userInfo.getServerName());  // 游戏角色信息存SDK内部本地
        LufySDK.getInstance().setGameRole(userInfo);

        // 上报角色信息到SDK服务器
        if (LufySDK.getInstance().getCurrentPlatform() != 1 && LufyAppFetcher.isUpgradeLogNeeded) {
            // A level-up report needs both a platform other than 1 and the
            // LufyAppFetcher.isUpgradeLogNeeded flag; local state is updated either way.
            NetworkApi.getInstance().roleLevelUp(userInfo.getRoleID(), userInfo.getRoleName(), userInfo.getRoleLevel())
                    .enqueue(new LogServerCallback());
        }

        if (userPlugin != null) {
            userPlugin.roleLevelUp(userInfo);
        }
    }

    /**
     * The float button calls are plain forwards with no change to SDK state.
     */
    public void showFloatButton() {
        if (userPlugin != null) {
            userPlugin.showFloatButton();
        }
    }

    public void hideFloatButton() {
        if (userPlugin != null) {
            userPlugin.hideFloatButton();
        }
    }


}

/*
 * Implements Lufy's user interface on top of ChannelSDK and QuickSDK's User. Creating it starts
 * SDK initialization. Login and logout set ChannelSDK's switchAccount flag before delegating. Role
 * login, level-up and creation are sent to QuickSDK as GameRoleInfo. The float button, account
 * center and server login methods do nothing.
 */
package com.galdarix.lufy.miaole;

import android.app.Activity;

import com.galdarix.lufy.sdk.LufySDK;
import com.galdarix.lufy.sdk.app.LufyAppFetcher;
import com.galdarix.lufy.sdk.user.IUser;
import com.galdarix.lufy.sdk.user.LufyUserFetcher;
import com.galdarix.lufy.sdk.user.LufyUserInfo;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;

public class UserImpl implements IUser{
    public UserImpl(Activity context) {
        // Building the user implementation starts the permission check and SDK initialization.
        ChannelSDK.getInstance().sdkInitWrapper(context);
    }

    @Override
    public boolean isSupportMethod(String key) {
        return true;
    }

    @Override
    public void login() {
        // Before initialization succeeds, login fails at once and initialization is retried when
        // an activity exists. The caller must call login again after init succeeds.
        if(!LufyAppFetcher.isSDKInitialized()) {
            LufyUserFetcher.accountResult(-1, "登录失败", false);
            Activity context = LufySDK.getInstance().getContext();
            if(context == null) {
                LufyAppFetcher.onResult(-1, "游戏资源加载失败");
            }else{
                ChannelSDK.getInstance().sdkInitWrapper(context);
            }
            return;
        }
        // Cleared before logging in so the result is reported as a normal login, not a switch.
        ChannelSDK.getInstance().setSwitchAccount(false);
        ChannelSDK.getInstance().sdkLogin();
    }

    @Override
    public void loginWithExtra(String extra) {
        // 没有参数，统一直接调用登录接口
        login();
    }

    @Override
    public void showFloatButton() {

    }

    @Override
    public void hideFloatButton() {

    }

    @Override
    public void showAccountCenter() {

    }

    @Override
    public void switchLogin() {
        // Set to true before logout, so a login result reported while the flag stays set is marked
        // as a switch.
        ChannelSDK.getInstance().setSwitchAccount(true);
        ChannelSDK.getInstance().sdkLogout();
    }

    @Override
    public void logout() {
        ChannelSDK.getInstance().setSwitchAccount(false);
        ChannelSDK.getInstance().sdkLogout();
    }


    @Override
    public void loginServer(int serverId, String serverName) {
    }

    @Override
    public void loginRole(LufyUserInfo lufyRoleInfo) {
        // Login and level-up send isCreate false; only createRole sends true.
        uploadRoleInfo(lufyRoleInfo, false);
    }

    @Override
    public void roleLevelUp(LufyUserInfo lufyRoleInfo) {
        uploadRoleInfo(lufyRoleInfo, false);
    }

    @Override
    public void createRole(LufyUserInfo lufyRoleInfo) {
        uploadRoleInfo(lufyRoleInfo, true);
    }

    private void uploadRoleInfo(LufyUserInfo roleInfo, boolean isCreate) {
        Activity context = LufySDK.getInstance().getContext();
        // Without an activity, the role data is dropped without any report.
        if(context == null) return;
        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        gameRoleInfo.setServerID(String.valueOf(roleInfo.getServerID()));
        gameRoleInfo.setServerName(roleInfo.getServerName());
        gameRoleInfo.setGameRoleName(roleInfo.getRoleName());
        gameRoleInfo.setGameRoleID(roleInfo.getRoleID());
        gameRoleInfo.setGameBalance(String.valueOf(roleInfo.getBalance()));
        gameRoleInfo.setVipLevel(String.valueOf(roleInfo.getVipLevel()));
        gameRoleInfo.setGameUserLevel(roleInfo.getRoleLevel());
        String partName = roleInfo.getPartName();
        // A null party name is sent as an empty string. sdkPay passes getPartName without this
        // check.
        if(partName == null) {
            partName = "";
        }
        gameRoleInfo.setPartyName(partName);
        gameRoleInfo.setRoleCreateTime(String.valueOf(roleInfo.getCreateServerTime()));

        // These party, gender, power, profession and friend-list fields are the same fixed values
        // for every role and do not come from roleInfo.
        gameRoleInfo.setPartyId("1");
        gameRoleInfo.setGameRoleGender("男");
        gameRoleInfo.setGameRolePower("1");
        gameRoleInfo.setPartyRoleId("1");
        gameRoleInfo.setPartyRoleName("帮主");
        gameRoleInfo.setProfessionId("1");
        gameRoleInfo.setProfession("玩家");
        gameRoleInfo.setFriendlist("无");
        User.getInstance().setGameRoleInfo(context, gameRoleInfo, isCreate);
    }
}

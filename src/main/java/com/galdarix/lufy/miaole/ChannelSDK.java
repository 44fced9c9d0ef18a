/*
 * Connects the Lufy app, user and pay flows to QuickSDK through one shared instance.
 * sdkInitWrapper must run first: it registers the instance as the activity listener, checks the
 * phone-state and storage permissions, and calls initSdk once both are present or granted. initSdk
 * installs QuickSDK notifiers that turn every init, login, logout, switch, pay and exit outcome
 * into LufyAppFetcher, LufyUserFetcher or LufyPayFetcher calls. The lifecycle overrides forward
 * activity events to Sdk. Callers set the switchAccount flag before login or logout, and login
 * results carry it back to Lufy.
 */
package com.galdarix.lufy.miaole;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.galdarix.lufy.sdk.LufySDK;
import com.galdarix.lufy.sdk.app.InnerSDK;
import com.galdarix.lufy.sdk.app.LufyAppFetcher;
import com.galdarix.lufy.sdk.pay.LufyPayFetcher;
import com.galdarix.lufy.sdk.pay.PayInfo;
import com.galdarix.lufy.sdk.pay.PayInfoWrapper;
import com.galdarix.lufy.sdk.plugin.IActivityListener;
import com.galdarix.lufy.sdk.user.LufyUserFetcher;
import com.galdarix.lufy.sdk.user.LufyUserInfo;
import com.galdarix.lufy.sdk.util.MaterialDialogUtil;
import com.galdarix.lufy.sdk.util.PermissionUtil;
import com.galdarix.lufy.sdk.util.SDKParams;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class ChannelSDK implements IActivityListener, PermissionUtil.PermissionCallbacks {
    /**
     * Both reported with code -1 and shown in the settings dialog whenever the permissions are
     * missing or refused.
     */
    static String permissionDeniedMessage = "游戏需要读取手机状态以及SDCard存储权限";
    /**
     * Lets onRequestPermissionsResult keep only the results of this class's own request and ignore
     * the rest.
     */
    private static final int permissionRequestCode = 9990630;
    /**
     * Read at the moment sdkLogin or the login notifier reports a result, so the Lufy side can
     * tell a plain login from one after a switch. The switch-account notifier always passes true
     * and ignores this field.
     */
    boolean switchAccount = false;

    /**
     * The holder idiom builds the instance only when SingletonHolder is first loaded, which
     * happens on the first getInstance call. JVM class initialization ensures exactly one
     * instance.
     */
    static public ChannelSDK getInstance() {
        return ChannelSDK.SingletonHolder.instance;
    }

    private static class SingletonHolder {
        static ChannelSDK instance = new ChannelSDK();
    }

    @Override
    public boolean onBackPressed() {
        boolean handled = false;
        // Back is consumed only when QuickSDK shows its own exit dialog and an activity exists.
        // Otherwise false is returned so the host handles it. The exit outcome arrives later
        // through the ExitNotifier.
        if(QuickSDK.getInstance().isShowExitDialog()) {
            final Activity context = LufySDK.getInstance().getContext();
            if(context != null) {
                Sdk.getInstance().exit(context);
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public void onStop() {
        // Each lifecycle forward reads the current activity from LufySDK and is skipped when there
        // is none.
        final Activity context = LufySDK.getInstance().getContext();
        if(context != null) {
            Sdk.getInstance().onStop(context);
        }
    }

    @Override
    public void onStart() {
        final Activity context = LufySDK.getInstance().getContext();
        if(context != null) {
            Sdk.getInstance().onStart(context);
        }
    }

    @Override
    public void onResume() {
        final Activity context = LufySDK.getInstance().getContext();
        if(context != null) {
            Sdk.getInstance().onResume(context);
        }
    }

    @Override
    public void onRestart() {
        final Activity context = LufySDK.getInstance().getContext();
        if(context != null) {
           Sdk.getInstance().onRestart(context);
        }
    }

    @Override
    public void onPause() {
        final Activity context = LufySDK.getInstance().getContext();
        if(context != null) {
            Sdk.getInstance().onPause(context);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Only the intent is needed here, so there is no activity check.
        Sdk.getInstance().onNewIntent(intent);
    }

    @Override
    public void onDestroy() {
        final Activity context = LufySDK.getInstance().getContext();
        if(context != null) {
            Sdk.getInstance().onDestroy(context);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final Activity context = LufySDK.getInstance().getContext();
        if(context != null) {
            Sdk.getInstance().onActivityResult(context, requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        final Activity context = LufySDK.getInstance().getContext();
        // PermissionUtil then calls back onPermissionsGranted, onPermissionsDenied or
        // onPermissionPermanentlyDenied on this object.
        if(context != null && requestCode == permissionRequestCode) {
            PermissionUtil.onRequestPermissionsResult(context, requestCode, permissions, grantResults, this);
        }
    }

    public void sdkInitWrapper(Activity context) {
        // Registered before the permission check so that the permission result and lifecycle
        // events reach this instance while the prompt is open.
        LufySDK.getInstance().setActivityListener(this);
        // Initialization needs both permissions; if either is missing, the app takes the request
        // path.
        if(PermissionUtil.hasPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)) {
            initSdk();
        }else{
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // 版本小于6.0的设备直接不初始化SDK，并且提示获取权限
                LufyAppFetcher.onResult(-1, permissionDeniedMessage);
                MaterialDialogUtil.showAppSettingDialog(context, permissionDeniedMessage);
            }else{
                // The result comes back asynchronously through onRequestPermissionsResult, so
                // initSdk runs later or not at all.
                PermissionUtil.requestPermissions(context, permissionDeniedMessage, permissionRequestCode, this,
                        Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    /**
     * A successful login is reported asynchronously by the LoginNotifier set in initSdk. Only
     * failures that happen right away, such as a missing activity or an exception from login, are
     * reported here, with code -1.
     */
    public void sdkLogin() {
        Activity context = LufySDK.getInstance().getContext();
        if(context == null) {
            LufyUserFetcher.accountResult(-1, "登录失败", switchAccount);
            return;
        }
        try{
            User.getInstance().login(context);
        }catch (Exception e) {
            e.printStackTrace();
            LufyUserFetcher.accountResult(-1, "登录失败", switchAccount);
        }
    }

    public void setSwitchAccount(boolean switchAccount) {
        this.switchAccount = switchAccount;
    }

    public void sdkLogout() {
        Activity context = LufySDK.getInstance().getContext();
        // Even without an activity, logout is reported as finished so the Lufy logout flow still
        // completes. The normal outcome comes from the LogoutNotifier.
        if(context == null) {
            LufyUserFetcher.onLogoutFinished();
            return;
        }
        User.getInstance().logout(context);
    }

    /**
     * Called by PayImpl.pay. The role name and id come from payInfo. Level, VIP level, balance and
     * party come from LufySDK's current game role, and the server id and name from LufySDK.
     */
    void sdkPay(PayInfoWrapper payInfoWrapper) {
        final Activity context = LufySDK.getInstance().getContext();
        if(context == null) {
            LufyPayFetcher.onChannelPayResult(-1, "支付失败，关闭游戏重启试试");
            return;
        }
        PayInfo payInfo = payInfoWrapper.payInfo;
        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        gameRoleInfo.setServerID(String.valueOf(LufySDK.getInstance().getGameServerId()));
        gameRoleInfo.setServerName(LufySDK.getInstance().getGameServerName());
        gameRoleInfo.setGameRoleName(payInfo.getRoleName());
        gameRoleInfo.setGameRoleID(payInfo.getRoleId());
        LufyUserInfo userInfo = LufySDK.getInstance().getGameRole();
        gameRoleInfo.setGameUserLevel(userInfo.getRoleLevel());
        gameRoleInfo.setVipLevel(String.valueOf(userInfo.getVipLevel()));
        gameRoleInfo.setGameBalance(String.valueOf(userInfo.getBalance()));
        gameRoleInfo.setPartyName(userInfo.getPartName());


        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setCpOrderID(payInfoWrapper.orderInfo.orderId);
        orderInfo.setGoodsName(InnerSDK.getInstance().getGameCurrencyName());
        // The count is the currency rate times the amount, rounded up. For example, rate 10 and
        // amount 0.99 give 9.9, which becomes 10; amount 6 gives 60.
        orderInfo.setCount((int)Math.ceil(InnerSDK.getInstance().getGameCurrencyRate()*payInfo.getAmount()));
        // Whatever numeric type getAmount returns becomes a double through its string form; for
        // example, 6 becomes "6" and then 6.0.
        orderInfo.setAmount(Double.parseDouble(String.valueOf(payInfo.getAmount())));
        orderInfo.setGoodsID(payInfo.getProductId());
        orderInfo.setExtrasParams(payInfo.getCustomExtInfo());
        // The outcome is reported by the PayNotifier installed in initSdk.
        Payment.getInstance().pay(context, orderInfo, gameRoleInfo);

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        initSdk();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        LufyAppFetcher.onResult(-1, permissionDeniedMessage);
    }

    @Override
    public void onPermissionPermanentlyDenied(int requestCode, List<String> perms) {
        // A permanent refusal reports the same -1 result as a plain denial, then also shows the
        // settings dialog.
        LufyAppFetcher.onResult(-1, permissionDeniedMessage);
        // 用户拒绝了权限，请求时勾选了不再询问，这时候需要弹出框提示用户关闭该设置项
        // async! put run in main thread
        LufySDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The activity is read again inside the runnable because it may be gone by the
                // time the runnable executes.
                Activity context = LufySDK.getInstance().getContext();
                if(context != null) {
                    MaterialDialogUtil.showAppSettingDialog(context, permissionDeniedMessage);
                }
            }
        });
    }

    /**
     * All notifiers are installed before Sdk.onCreate and Sdk.init are called, so the init outcome
     * is routed to LufyAppFetcher.onResult.
     */
    private void initSdk() {
        Activity context = LufySDK.getInstance().getContext();
        if(context == null) {
            LufyAppFetcher.onResult(-1, "初始化失败");
            return;
        }
        SDKParams sdkParams = LufySDK.getInstance().getSDKParams();
        // Both stay empty when LufySDK has no SDKParams and are passed to init unchanged.
        String appId = "";
        String appKey = "";
        if(sdkParams != null) {
            appId = sdkParams.getString("product_code");
            appKey = sdkParams.getString("product_key");
        }

        try{
            QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
                @Override
                public void onSuccess() {
                    LufyAppFetcher.onResult(1, "初始化成功");
                }

                @Override
                public void onFailed(String s, String s1) {
                    LufyAppFetcher.onResult(-1, s);
                }
            });
            QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
                @Override
                public void onSuccess(UserInfo userInfo) {
                    // Builds a query-style string with the uid and token each URL-encoded as
                    // UTF-8. For example, a uid of "a b" becomes "uid=a+b&token=…". The catch
                    // exists because encode declares a checked exception, and it reports a failed
                    // login instead.
                    StringBuilder stringBuilder = new StringBuilder();
                    try{
                        stringBuilder.append("uid=").append(URLEncoder.encode(userInfo.getUID(), "UTF-8"))
                                .append("&token=").append(URLEncoder.encode(userInfo.getToken(), "UTF-8"));
                    }catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        LufyUserFetcher.accountResult(-1, "登录失败", switchAccount);
                        return;
                    }
                    LufyUserFetcher.accountSuccess(stringBuilder.toString(), switchAccount);
                }

                @Override
                public void onFailed(String s, String s1) {
                    // The first string is passed on as the failure message and the second is
                    // ignored. Cancel is reported with code 0, failure with -1.
                    LufyUserFetcher.accountResult(-1, s, switchAccount);
                }

                @Override
                public void onCancel() {
                    LufyUserFetcher.accountResult(0, "登录取消", switchAccount);
                }
            });
            QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {
                @Override
                public void onSuccess() {
                    LufyUserFetcher.onLogoutFinished();
                }

                @Override
                public void onFailed(String s, String s1) {
                    LufyUserFetcher.onLogoutFinished();
                }
            });
            QuickSDK.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier(){
                @Override
                public void onSuccess(UserInfo userInfo) {
                    // The old account's logout is reported first. The new account's success is
                    // then posted through runOnMainThread with the argument 550, always marked as
                    // a switch.
                    LufyUserFetcher.onLogoutFinished();
                    StringBuilder stringBuilder = new StringBuilder();
                    try{
                        stringBuilder.append("uid=").append(URLEncoder.encode(userInfo.getUID(), "UTF-8"))
                                .append("&token=").append(URLEncoder.encode(userInfo.getToken(), "UTF-8"));
                    }catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        LufyUserFetcher.accountResult(-1, "登录失败", true);
                        return;
                    }
                    final String result = stringBuilder.toString();
                    LufySDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            LufyUserFetcher.accountSuccess(result, true);
                        }
                    }, 550);
                }

                @Override
                public void onFailed(String s, String s1) {
                    LufyUserFetcher.accountResult(-1, s, true);
                }

                @Override
                public void onCancel() {
                    LufyUserFetcher.accountResult(0, "登录取消", true);
                }
            });
            QuickSDK.getInstance().setPayNotifier(new PayNotifier () {
                @Override
                public void onSuccess(String s, String s1, String s2) {
                    LufyPayFetcher.onChannelPaySuccess();
                }

                @Override
                public void onFailed(String s, String s1, String s2) {
                    LufyPayFetcher.onChannelPayResult(-1, "支付失败，请稍后重试");
                }

                @Override
                public void onCancel(String s) {
                    LufyPayFetcher.onChannelPayResult(0, "取消支付");
                }
            });

            QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {
                @Override
                public void onSuccess() {
                    LufyAppFetcher.onExistResult(true);
                }

                @Override
                public void onFailed(String msg, String code) {
                    LufyAppFetcher.onExistResult(false);
                }
            });

            // onCreate is called before init, and both use the activity read at the start of this
            // method.
            Sdk.getInstance().onCreate(context);
            Sdk.getInstance().init(context, appId, appKey);

        }catch (Exception e) {
            e.printStackTrace();
            LufyAppFetcher.onResult(-1, "初始化失败");
        }
    }
}

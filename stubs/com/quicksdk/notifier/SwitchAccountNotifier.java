/*
 * Stand-in for QuickSDK's SwitchAccountNotifier (the QuickSDK channel SDK can't be had): the outcomes it reports.
 */
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface SwitchAccountNotifier {
    void onSuccess(UserInfo userInfo);
    void onFailed(String message, String trace);
    void onCancel();
}

/*
 * Stand-in for QuickSDK's LogoutNotifier (the QuickSDK channel SDK can't be had): the outcomes it reports.
 */
package com.quicksdk.notifier;

public interface LogoutNotifier {
    void onSuccess();
    void onFailed(String message, String trace);
}

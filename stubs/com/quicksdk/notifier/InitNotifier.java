/*
 * Stand-in for QuickSDK's InitNotifier (the QuickSDK channel SDK can't be had): the outcomes it reports.
 */
package com.quicksdk.notifier;

public interface InitNotifier {
    void onSuccess();
    void onFailed(String message, String trace);
}

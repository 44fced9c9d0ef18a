/*
 * Stand-in for QuickSDK's PayNotifier (the QuickSDK channel SDK can't be had): the outcomes it reports.
 */
package com.quicksdk.notifier;

public interface PayNotifier {
    void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams);
    void onFailed(String cpOrderID, String message, String trace);
    void onCancel(String cpOrderID);
}

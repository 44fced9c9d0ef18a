/*
 * Stand-in for QuickSDK's ExitNotifier (the QuickSDK channel SDK can't be had): the outcomes it reports.
 */
package com.quicksdk.notifier;

public interface ExitNotifier {
    void onSuccess();
    void onFailed(String message, String trace);
}

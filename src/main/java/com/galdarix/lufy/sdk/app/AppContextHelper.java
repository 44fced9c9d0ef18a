/*
 * Holds the application Context for code that has no Activity at hand (LocalApi, toasts, the
 * network check). The SDK's start sets it.
 */
package com.galdarix.lufy.sdk.app;

import android.content.Context;

public class AppContextHelper {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }
}

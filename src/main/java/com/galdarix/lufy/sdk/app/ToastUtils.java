/*
 * Shows a short toast with the application Context.
 */
package com.galdarix.lufy.sdk.app;

import android.widget.Toast;

public class ToastUtils {

    public static void show(String msg) {
        Toast.makeText(AppContextHelper.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}

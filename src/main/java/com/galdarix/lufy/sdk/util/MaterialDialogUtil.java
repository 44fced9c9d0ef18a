/*
 * Dialogs the SDK shows on the game's Activity.
 */
package com.galdarix.lufy.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class MaterialDialogUtil {

    /**
     * Shows the message; its button opens the app's settings page.
     */
    public static void showAppSettingDialog(final Activity activity, String message) {
        // This must run on the main thread with a live Activity, because the dialog is shown on
        // that Activity's window. The cancel button's null listener only dismisses the dialog.
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The URI is package:<this app's package name>, which opens the system's
                        // detail settings page for this app.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}

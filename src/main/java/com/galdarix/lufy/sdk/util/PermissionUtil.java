/*
 * Runtime permissions: checks them, asks for them (first showing the rationale where the system
 * says so) and sorts the answer into granted, denied, or permanently denied (denied where the
 * system will not ask again).
 */
package com.galdarix.lufy.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.galdarix.lufy.sdk.app.AppContextHelper;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);

        void onPermissionPermanentlyDenied(int requestCode, List<String> perms);
    }

    /**
     * Below M, permissions are granted at install, so the answer is true. An empty perms list also
     * gives true. Otherwise the check uses the application Context with this process's own pid and
     * uid, and the first permission not granted gives false.
     */
    public static boolean hasPermissions(String... perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String perm : perms) {
            if (AppContextHelper.getContext().checkPermission(perm, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The answer reaches the Activity's onRequestPermissionsResult, which hands it to
     * onRequestPermissionsResult below.
     */
    public static void requestPermissions(final Activity activity, String rationale, final int requestCode,
                                          PermissionCallbacks callbacks, final String... perms) {
        // The rationale is shown if any one of the permissions asks for it.
        boolean showRationale = false;
        for (String perm : perms) {
            showRationale |= activity.shouldShowRequestPermissionRationale(perm);
        }
        if (!showRationale) {
            // Activity.requestPermissions and shouldShowRequestPermissionRationale exist only from
            // API 23, so this path needs M or later.
            activity.requestPermissions(perms, requestCode);
            return;
        }
        // The dialog can't be cancelled and has only an OK button, so once it is shown the request
        // always follows.
        new AlertDialog.Builder(activity).setMessage(rationale).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.requestPermissions(perms, requestCode);
                    }
                }).show();
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults, PermissionCallbacks callbacks) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean permanently = false;
        // grantResults is indexed in step with permissions, so both arrays are expected to have
        // the same length.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
                // After a refusal, a false rationale flag means the system will not ask again. One
                // such permission marks the whole answer as permanent. For example, CAMERA denied
                // with rationale true and STORAGE denied with rationale false leads to
                // onPermissionPermanentlyDenied with both.
                permanently |= !activity.shouldShowRequestPermissionRationale(permissions[i]);
            }
        }
        // An empty answer (the request was interrupted) counts as a refusal.
        if (grantResults.length > 0 && denied.isEmpty()) {
            // The granted path needs a non-empty answer with no refusals. An empty answer leaves
            // permanently false and reaches onPermissionsDenied with an empty list.
            callbacks.onPermissionsGranted(requestCode, granted);
        } else if (permanently) {
            callbacks.onPermissionPermanentlyDenied(requestCode, denied);
        } else {
            callbacks.onPermissionsDenied(requestCode, denied);
        }
    }
}

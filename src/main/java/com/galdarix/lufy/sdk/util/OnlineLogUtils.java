/*
 * A repeating alarm that starts a service with an action every so many seconds, and its cancel.
 */
package com.galdarix.lufy.sdk.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

public class OnlineLogUtils {

    public static void startPollingService(Context context, int seconds, Class<?> cls, String action) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Multiplying by 1000L keeps the product a long, so large second counts can't overflow an
        // int. For example, 300 seconds gives 300000 ms.
        long interval = seconds * 1000L;
        // ELAPSED_REALTIME does not wake a sleeping device. The first start comes one interval
        // from now. From API 19 on, repeating alarms are inexact.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval,
                interval, pendingIntent(context, cls, action));
    }

    public static void stopPollingService(Context context, Class<?> cls, String action) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // cancel matches by an equal PendingIntent, meaning the same service class, action and
        // request code 0. The caller must therefore pass the same cls and action it used to start.
        alarmManager.cancel(pendingIntent(context, cls, action));
    }

    private static PendingIntent pendingIntent(Context context, Class<?> cls, String action) {
        Intent intent = new Intent(context, cls).setAction(action);
        // FLAG_IMMUTABLE only exists from API 23 (M), so it is added only there.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getService(context, 0, intent, flags);
    }
}

/*
 * The anti-cheat library's debug log, written to Android's log.
 */
package com.misarel.av.util;

import android.util.Log;

public class LogS
{
    public static void d(final String tag, final String msg)
    {
        Log.d(tag, msg);
    }
}

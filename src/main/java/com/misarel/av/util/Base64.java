/*
 * Base64 text for the anti-cheat library's encrypted files, on Android's own codec, one line.
 */
package com.misarel.av.util;

public class Base64
{
    public static byte[] encode(final byte[] data)
    {
        return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(final String text)
    {
        return android.util.Base64.decode(text, android.util.Base64.NO_WRAP);
    }
}

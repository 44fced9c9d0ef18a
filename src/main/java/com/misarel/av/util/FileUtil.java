/*
 * File helpers of the anti-cheat library.
 */
package com.misarel.av.util;

import java.io.File;

public class FileUtil
{
    public static boolean exists(final String path)
    {
        return new File(path).exists();
    }
}

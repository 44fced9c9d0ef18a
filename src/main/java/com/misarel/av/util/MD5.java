/*
 * MD5 of a file's bytes as 32 lower-case hex digits; null when the file can't be read.
 */
package com.misarel.av.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5
{
    public static String getFileMD5(final File file)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try
            {
                byte[] buf = new byte[8192];
                int n;
                // Only the n bytes just read reach the digest, so a short last read adds no stale
                // bytes left in the buffer from the read before.
                while ((n = in.read(buf)) != -1)
                    md.update(buf, 0, n);
            } finally
            {
                in.close();
            }
            // Signum 1 reads the digest as unsigned, and %032x puts back leading zeros, so a
            // digest starting with byte 0x00 still gives 32 digits.
            return String.format("%032x", new BigInteger(1, md.digest()));
        }
        catch (Exception e)
        {
            LogS.d("MD5", "getFileMD5: " + e);
            return null;
        }
    }
}

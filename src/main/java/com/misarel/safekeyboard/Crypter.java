/*
 * DES under the library's own fixed key: the format of the encrypted allowlist file (white).
 */
package com.misarel.safekeyboard;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Crypter
{
    private static final byte[] KEY = { 'm', 'S', '4', 'f', 'e', 'K', 'b', '7' };
    private static Crypter instance = null;

    public static synchronized Crypter getInstance()
    {
        if (instance == null)
            instance = new Crypter();
        return instance;
    }

    public byte[] encryptDes(final byte[] input)
    {
        return des(Cipher.ENCRYPT_MODE, input);
    }

    /**
     * Gives the decrypted text, or null when the bytes are not this key's DES output.
     */
    public String decryptDes(final byte[] input)
    {
        byte[] plain = des(Cipher.DECRYPT_MODE, input);
        return plain == null ? null : new String(plain);
    }

    private byte[] des(final int mode, final byte[] input)
    {
        try
        {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(KEY, "DES"));
            return cipher.doFinal(input);
        }
        catch (GeneralSecurityException e)
        {
            e.printStackTrace();
            return null;
        }
    }
}

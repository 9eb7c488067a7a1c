package com.solsatra.android2d.iap.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 in CBC mode: a 16-character key, and the first 16 characters of the given vector.
 * The cipher text is kept one character a byte; toHex makes it printable.
 */
public final class Cipher2 {
    private final String key;
    private final String iv;

    public Cipher2(String key, String iv) {
        this.key = key;
        this.iv = iv.substring(0, 16);
    }

    public String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("ISO-8859-1"), "AES"), new IvParameterSpec(iv.getBytes("ISO-8859-1")));
        return new String(cipher.doFinal(text.getBytes("UTF-8")), "ISO-8859-1");
    }

    public static String toHex(String bytes) throws Exception {
        return TeaCipher.bytesToHex(bytes.getBytes("ISO-8859-1"));
    }
}

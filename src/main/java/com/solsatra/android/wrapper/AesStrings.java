package com.solsatra.android.wrapper;

import android.util.Base64;

import com.solsatra.android.GAND.GloftTCMF.R;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the values the game sends in its redirect and welcome-page URLs: AES with the key of the
 * setting url_cipher_key (16 characters), Base64 for the URL.
 */
public final class AesStrings {
    public static String encrypt(String text) {
        if (text == null) {
            text = "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AppContext.getContext().getString(R.string.url_cipher_key).getBytes("UTF-8"), "AES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Exception e) {
            return "";
        }
    }
}

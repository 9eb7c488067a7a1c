package com.solsatra.android2d.iap.crypto;

import android.util.Base64;

/**
 * Base64 for the stamp of a credit card purchase.
 */
public final class Encoder {
    public static String encodeBytes(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}

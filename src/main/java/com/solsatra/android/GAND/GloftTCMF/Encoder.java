package com.solsatra.android.GAND.GloftTCMF;

import android.util.Base64;

/** How the ids (imei, aid, gdid, ...) go into a tracking package: Base64 of their UTF-8 text. */
public final class Encoder {
    public static String encode(String value) {
        try {
            return Base64.encodeToString(value.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}

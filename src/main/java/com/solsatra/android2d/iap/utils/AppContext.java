package com.solsatra.android2d.iap.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.solsatra.android.GAND.GloftTCMF.R;
import com.solsatra.android2d.iap.BillingManager;

import java.io.InputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Locale;

/**
 * The shop's view of the application: its context and resources, the game's properties (the
 * manifest's meta-data, as a MIDlet's JAD would give them), the payment key and its codes, and
 * small parsing helpers.
 */
public final class AppContext {
    private static Context context;

    public static void setContext(Context c) {
        context = c;
    }

    public static Context getContext() {
        return context;
    }

    public static String getString(int id) {
        return context.getString(id);
    }

    public static String getKeyString(int id) {
        return getString(id);
    }

    public static String getRawString(int id) {
        return getString(id);
    }

    /** The string in the shop's language, which setLanguage may have changed. */
    public static String getLocalizedString(int id) {
        return getLocalizedString(id, BillingManager.getLanguage());
    }

    /** The string in that language; before Android 4.2, in the device's. */
    public static String getLocalizedString(int id, String lang) {
        if (Build.VERSION.SDK_INT < 17) {
            return context.getString(id);
        }
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(new Locale(lang.toLowerCase(Locale.US)));
        return context.createConfigurationContext(config).getString(id);
    }

    /** A game property: null when the game has none of that name. */
    public static String getJadValue(String key) {
        return javax.microedition.c.f.a(context, key);
    }

    /** An asset's bytes, or null when the game ships none of that name. */
    public static byte[] readFile(String name, boolean asset) {
        try {
            return com.solsatra.android.wrapper.AppContext.readBytes(context.getAssets().open(name));
        } catch (Exception e) {
            return null;
        }
    }

    /** Part 1 or 2 of the key the product id gives: each half of its hash. */
    public static String getKeyPart(String productId, int part) {
        String digest = hash(productId);
        return part == 1 ? digest.substring(0, 16) : digest.substring(16);
    }

    /** The device key sent as the d parameter. */
    public static String getDeviceId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return isNotEmpty(id) ? id : DeviceInfo.getHdidfv();
    }

    /** The game version. */
    public static String getUserId() {
        return javax.microedition.c.f.asW;
    }

    /** A new payment key: four digits, which the SMS error replies carry reversed. */
    public static String generatePaymentKey() {
        return String.valueOf(1000 + new SecureRandom().nextInt(9000));
    }

    /** A purchase code is five digits that end with the payment key. */
    public static boolean matchesCode(String code, String key) {
        return code != null && code.length() == 5 && parseIntSafe(code) >= 0 && isNotEmpty(key) && code.endsWith(key);
    }

    public static String encodeValue(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /** What is kept of a confirming SMS: its text, encoded. */
    public static String extractPayload(String smsText) {
        return encodeValue(smsText.trim());
    }

    public static boolean isNotEmpty(String value) {
        return value != null && value.length() > 0;
    }

    public static float toFloat(String value) {
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            return 0.0F;
        }
    }

    public static long toLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return 0L;
        }
    }

    public static int parseInt(String value) {
        return Integer.parseInt(value);
    }

    /** -1 when the value is no number. */
    public static int parseIntSafe(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return -1;
        }
    }

    /** The MD5 digest in hex. */
    public static String hash(String value) {
        try {
            return TeaCipher.bytesToHex(MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"))).toLowerCase(Locale.US);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toHex(String value) {
        return TeaCipher.bytesToHex(value.getBytes());
    }

    /** The whole stream as text; "" for no stream. */
    public static String readStream(InputStream in) {
        try {
            return in == null ? "" : new String(com.solsatra.android.wrapper.AppContext.readBytes(in), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** false: requests go straight to their server. */
    public static boolean useProxy() {
        return false;
    }

    /** The line headers are sent when the phone knows its number. */
    public static boolean isLineInfoEnabled() {
        return !TextUtils.isEmpty(DeviceInfo.getSubscriberNumber());
    }

    public static String getHeaderDValue() {
        return BillingManager.getDeviceKey();
    }

    public static boolean isOnline() {
        return DeviceInfo.isNetworkAvailable();
    }

    /** The catalog is not loaded again after it was parsed. */
    public static boolean canRetry() {
        return false;
    }

    public static boolean retry() {
        return false;
    }

    /** The query of the beta limit validation: the game code. */
    public static String getBetaParams() {
        return "?" + getString(R.string.k_getParamGame) + "=" + BillingManager.getGameCodeIgp();
    }

    /** The catalog's time to live in ms: from its time (first) to its expiry (second), in seconds. */
    public static long computeCooldown(String start, String end) {
        try {
            return (Long.parseLong(end) - Long.parseLong(start)) * 1000L;
        } catch (Exception e) {
            return -2000L;
        }
    }

    /** -1 for no operator. */
    public static int getOperatorStatus(String operatorId) {
        return isNotEmpty(operatorId) ? 0 : -1;
    }
}

package com.solsatra.android.wrapper;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.solsatra.android2d.iap.utils.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

/**
 * The wrapper's view of the running application: the MIDlet activity, the screen and the clocks.
 */
public final class AppContext {
    private static Context context;
    /** The game's screen size, e.g. "800x480" (Engine.init). */
    public static String screenSize = "";
    static Vector transformConfig;
    /** Set when the game runs with debugging on: caught errors are then printed. */
    public static boolean debugEnabled;
    /** The marketing site's URL from the federation's config. */
    public static String marketingSiteUrl;

    public static void setContext(Context c) {
        context = c;
    }

    public static Context getContext() {
        return context;
    }

    public static Activity getActivity() {
        return (Activity) context;
    }

    /** The image transforms that AppLoader read, or null when the game ships none. */
    public static Vector getTransformConfig() {
        return transformConfig;
    }

    public static long getElapsedTime() {
        return SystemClock.elapsedRealtime();
    }

    public static long getClockMillis() {
        return SystemClock.uptimeMillis();
    }

    /** The body of an HTTP GET of the URL, or null when it fails. */
    public static String fetchString(String url) {
        try {
            return new String(readBytes(new URL(url).openStream()), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /** The stream's bytes to its end; the stream is closed. */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    /** A file of the application's assets ("/name" or "name"), as J2ME reads its resources, or null when there is none. */
    public static InputStream getResourceAsStream(String name) {
        try {
            return context.getAssets().open(name.startsWith("/") ? name.substring(1) : name);
        } catch (IOException e) {
            return null;
        }
    }

    /** The int values kept in the named shared preferences, by key. */
    public static Hashtable<String, Integer> loadHashtable(String name) {
        Hashtable<String, Integer> table = new Hashtable<String, Integer>();
        for (Map.Entry<String, ?> entry : context.getSharedPreferences(name, 0).getAll().entrySet()) {
            if (entry.getValue() instanceof Integer) {
                table.put(entry.getKey(), (Integer) entry.getValue());
            }
        }
        return table;
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The phone's IMEI, or its Android id where the phone gives none. */
    public static String getDeviceId() {
        String id = DeviceInfo.getImei();
        return id.length() == 0 ? getAndroidId() : id;
    }

    public static String getSerial() {
        return Build.SERIAL;
    }

    /** The id made for this installation (the shop keeps it). */
    public static String getHdidfv() {
        return DeviceInfo.getHdidfv();
    }

    public static String getAndroidId() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /** The SIM's phone number, or "" when the phone gives none. */
    public static String getLineNumber() {
        String number = null;
        try {
            number = telephony().getLine1Number();
        } catch (Exception e) {
        }
        return number == null ? "" : number;
    }

    /** The advertising id: "". */
    public static String getGoogleAdid() {
        return "";
    }

    /** 1: the user is out of ad tracking. */
    public static int getGoogleOptout() {
        return 1;
    }

    /** How the device is known: 2 by an id kept per install (Android 10 on), 1 by the per-app Android id (8 on), 0 by its hardware ids. */
    public static int getDeviceIdMode() {
        return Build.VERSION.SDK_INT >= 29 ? 2 : Build.VERSION.SDK_INT >= 26 ? 1 : 0;
    }

    public static String getPackageName() {
        return context.getPackageName();
    }

    /** The Android id, which belongs to this app and user. */
    public static String getAnonymousDeviceId() {
        return getAndroidId();
    }

    /** The Wi-Fi MAC address, or "". */
    public static String getHardwareId() {
        try {
            String mac = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /** An id made of the build's names. */
    public static String getFallbackDeviceId() {
        return UUID.nameUUIDFromBytes((Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT).getBytes()).toString();
    }

    public static void setMarketingSiteUrl(String url) {
        marketingSiteUrl = url;
    }

    /** A federation request ended: the wrapper holds no wake lock to release. */
    public static void releaseWakeLock() {
    }

    /** The SIM's country (ISO code), "" without a SIM. */
    public static String getSimCountryIso() {
        return telephony().getSimCountryIso();
    }

    /** The mobile network's country (ISO code), "" without one. */
    public static String getNetworkCountryIso() {
        return telephony().getNetworkCountryIso();
    }

    /** When the game was first installed (ms), or 0. */
    public static long getInstallTime() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            return 0;
        }
    }
}

package com.solsatra.android2d.iap.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * What the shop sends about the phone: its ids, SIM and network, taken from TelephonyManager.
 * An instance carries the credential pair of one request.
 */
public final class DeviceInfo {
    private static final PurchaseState purchaseState = new PurchaseState();
    private static String simOperator = "", simOperatorName = "", simCountryIso = "";
    private static String networkOperator = "", networkOperatorName = "", networkCountryIso = "";
    private static boolean networkRoaming;

    String authUser;
    String authKey;

    public DeviceInfo() {
    }

    public DeviceInfo(String authUser, String authKey) {
        this.authUser = authUser;
        this.authKey = authKey;
    }

    public static void initialize() {
        refreshSimInfo();
        refreshNetworkInfo();
    }

    /** A system service, through the wrapper's context (the game's, set from its start). */
    private static Object service(String name) {
        return com.solsatra.android.wrapper.AppContext.getContext().getSystemService(name);
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) service(Context.TELEPHONY_SERVICE);
    }

    public static boolean isNetworkAvailable() {
        try {
            NetworkInfo info = ((ConnectivityManager) service(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /** The IMEI, or "" when the phone does not give it. */
    public static String getImei() {
        try {
            String id = telephony().getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /** "IMEI" or "HDIDFV". */
    public static String getDeviceId(String kind) {
        return kind.equals("HDIDFV") ? getHdidfv() : getImei();
    }

    /** The id of this installation for the vendor: a UUID made once (by the first caller of any thread) and kept. */
    public static synchronized String getHdidfv() {
        SharedPreferences prefs = AppContext.getContext().getSharedPreferences("hdidfv", Context.MODE_PRIVATE);
        String id = prefs.getString("HDIDFV", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("HDIDFV", id).commit();
        }
        return id;
    }

    public static String getSubscriberId() {
        return getHdidfv();
    }

    /** The phone's number (MSISDN), or "". */
    public static String getSubscriberNumber() {
        try {
            String number = telephony().getLine1Number();
            return number == null ? "" : number;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getUserAgent() {
        return System.getProperty("http.agent", "");
    }

    public static void refreshSimInfo() {
        TelephonyManager tm = telephony();
        simOperator = orEmpty(tm.getSimOperator());
        simOperatorName = orEmpty(tm.getSimOperatorName());
        simCountryIso = orEmpty(tm.getSimCountryIso());
    }

    public static void refreshNetworkInfo() {
        TelephonyManager tm = telephony();
        networkOperator = orEmpty(tm.getNetworkOperator());
        networkOperatorName = orEmpty(tm.getNetworkOperatorName());
        networkCountryIso = orEmpty(tm.getNetworkCountryIso());
        networkRoaming = tm.isNetworkRoaming();
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public static String getSimOperator() {
        return simOperator;
    }

    public static String getSimOperatorName() {
        return simOperatorName;
    }

    public static String getSimCountryIso() {
        return simCountryIso;
    }

    public static String getNetworkOperator() {
        return networkOperator;
    }

    public static String getNetworkOperatorName() {
        return networkOperatorName;
    }

    public static String getNetworkCountryIso() {
        return networkCountryIso;
    }

    public static boolean getNetworkRoaming() {
        return networkRoaming;
    }

    public static String getDevice() {
        return Build.DEVICE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /** The SIM's operator (MCC and MNC). */
    public static String getOperatorId() {
        return simOperator;
    }

    /** The suffix of a pref key that belongs to this SIM. */
    public static String getKeySuffix() {
        return simOperator;
    }

    public static PurchaseState getPurchaseState() {
        return purchaseState;
    }

    /** false: no download runs for a purchase to wait for. */
    public static boolean isDownloading() {
        return false;
    }

    public static void pauseDownload() {
    }

    public static boolean isDownloadPausing() {
        return false;
    }

    public static boolean isDownloadPaused() {
        return true;
    }

    public static void resumeDownload() {
    }
}

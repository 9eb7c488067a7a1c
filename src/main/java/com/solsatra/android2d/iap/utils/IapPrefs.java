/*
 * Keeps billing state in a private SharedPreferences file named by a string resource, encrypting
 * each non-empty value with TeaCipher under a key derived from the device id. putSecurePref and
 * getSecurePref do the storage and cipher work; the other methods wrap them, picking a key from
 * encodedStrings by index and converting values such as "1" flags, counts and order ids. The time
 * and id-list values get an extra layer under TeaCipher's default key before the device-keyed
 * layer, and their readers must undo both.
 */
package com.solsatra.android2d.iap.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solsatra.android.GAND.GloftTCMF.R;
import com.solsatra.android2d.iap.BillingManager;
import com.solsatra.android2d.iap.IapConstants;
import com.solsatra.android2d.iap.billing.BillingBase;

public final class IapPrefs implements IapConstants {
    /**
     * Null or empty values are stored without encryption; any failure while encrypting or writing
     * drops the write silently.
     */
    public static void putSecurePref(String id, String value) {
        SharedPreferences prefs;
        try {
            prefs = AppContext.getContext().getSharedPreferences(
                    AppContext.getString(R.string.k_RmsPrefsName),
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor edt = prefs.edit();
            String tmp = value;
            if (tmp != null && !tmp.equals(""))
                tmp = TeaCipher.encryptHex(value, getEncryptionKey());

            edt.putString(id, tmp);
            edt.commit();
        } catch (Exception exp) {
            // Ignore exception on encrypting or storing
        }
    }

    public static void saveInfoToPrefs(BillingBase dataBase) {
        // Each field goes to the encodedStrings slot named by its index.
        savePref(dataBase.billingName, 20);
        savePref(dataBase.profileId, 21);
        savePref(dataBase.url, 22);
        savePref(dataBase.shortCode, 23);
        savePref(dataBase.authUser, 24);
        savePref(dataBase.authKey, 25);
        savePref(dataBase.alias, 26);
        savePref(dataBase.getText("carrier_name"), 52);
        // Commas become dots, e.g. "1,99" is stored as "1.99". Slot 8 is also written by
        // saveDescription, so whichever call runs last holds it.
        savePref(
                dataBase.price != null ? dataBase.price.replace(',', '.')
                        : dataBase.price, 8);
    }

    /**
     * Returns "" when the entry is missing or empty; if decryption throws, the still-encrypted
     * stored text is returned.
     */
    public static String getSecurePref(String id) {
        String value = "";
        try {
            SharedPreferences prefs = AppContext.getContext()
                    .getSharedPreferences(AppContext.getString(R.string.k_RmsPrefsName),
                            Context.MODE_PRIVATE);
            value = prefs.getString(id, "");

            if (value == null || value.equals(""))
                return "";

            value = TeaCipher.decryptHex(value, getEncryptionKey());
        } catch (Exception exp) { /* Ignore */
        }

        return value;
    }

    public static void saveDescription(String value) {
        putSecurePref(encodedStrings[8], value);
    }

    public static void saveSubtitle(String value) {
        putSecurePref(encodedStrings[9], value);
    }

    public static void saveReceipt(String value) {
        putSecurePref(encodedStrings[13], value);
    }

    public static void saveLastPurchasedBundleInfo(String value) {
        new StringBuilder("@@@saveLastPurchasedBundleInfo info").append(value);
        putSecurePref(encodedStrings[56], value);
    }

    public static void saveLastTimeMillis(String value) {
        // Encrypted with the default key here, then again with the device key inside
        // putSecurePref; getLastTimeMillis reverses both.
        putSecurePref(encodedStrings[18], TeaCipher.encryptWithDefaultKey(value));
    }

    public static void saveOrderId(String value) {
        putSecurePref(encodedStrings[11], value);
    }

    public static void saveOrderToken(String value) {
        putSecurePref(encodedStrings[34], value);
    }

    public static void saveLastError(String value) {
        putSecurePref(encodedStrings[51], value);
    }

    public static String getPrefByIndex(int index) {
        return getSecurePref(encodedStrings[index]);
    }

    public static void saveStatusCode(int value) {
        putSecurePref(encodedStrings[40], value + "");
    }

    /**
     * Each id gets a trailing separator, e.g. {"a","b"} becomes "a;b;"; a null array stores an
     * empty list.
     */
    public static void saveIdList(String[] value) {
        String idList = "";
        if (value != null) {
            for (int i = 0; i < value.length; i++) {
                idList += value[i] + ";";
            }
        }

        putSecurePref(encodedStrings[19],
                TeaCipher.encryptWithDefaultKey(idList));
    }

    public static void savePref(String value, int i) {
        putSecurePref(encodedStrings[i], value);
    }

    /**
     * Starts from a configured default and swaps in the device id (IMEI, or HDIDFV when the SDK
     * level is 2) when one is found, cut to 16 characters. As the key follows the device id,
     * values written under one id do not decrypt under another.
     */
    private static String getEncryptionKey() {
        String uid = BillingManager.getConfig(AppContext.getString(R.string.k_kdefaultKey));
        try {
            String deviceId;
            if (BillingManager.getSdkLevel() != 2)
                deviceId = DeviceInfo.getDeviceId("IMEI");
            else
                deviceId = DeviceInfo.getDeviceId("HDIDFV");

            if (deviceId != null && !deviceId.equals(""))
                uid = deviceId;

            if (uid.length() > 16)
                uid = uid.substring(0, 16);

        } catch (Exception exp) { /* Ignore */
        }
        return uid;
    }

    /**
     * Returns -1 when the entry is missing or not an integer.
     */
    public static int getRetryCount() {
        String value = getSecurePref(encodedStrings[2]);
        if (value == null || value.length() == 0)
            return -1;

        int ret = -1;
        try {
            ret = Integer.parseInt(value);
        } catch (Exception exp) { /* Ignore */
        }

        return ret;
    }

    /**
     * Flag readers here treat only the exact text "1" as set.
     */
    public static boolean isFirstFlagSet() {
        String value = getSecurePref(encodedStrings[0]);
        return (value != null && value.equals("1"));
    }

    /**
     * Example: a stored "pack_10" gives "pack"; no underscore, or one in first position, gives
     * null.
     */
    public static String getBundlePrefix() {
        String bid = getSecurePref(encodedStrings[7]);
        String prefix = null;
        if (bid != null) {
            int pos = bid.indexOf('_');
            if (pos > 0)
                prefix = bid.substring(0, pos);
        }

        return prefix;
    }

    public static String getDescription() {
        String msg = getSecurePref(encodedStrings[8]);
        if (msg == null)
            return "";

        return msg;
    }

    public static boolean isSandboxMode() {
        String value = getSecurePref(encodedStrings[4]);
        return (value != null && value.equals("1"));
    }

    /**
     * A missing or unparsable value gives 0.
     */
    public static long getLastTimeMillis() {
        String value = getSecurePref(encodedStrings[18]);
        if (value == null || value.length() == 0)
            return 0;

        value = TeaCipher.decryptWithDefaultKey(value);
        long tmp = 0;
        try {
            tmp = Long.parseLong(value);
        } catch (Exception exp) { /* Ignore */
        }

        return tmp;
    }

    public static String getAccountId() {
        String tmp = getSecurePref(encodedStrings[1]);
        if (tmp == null)
            tmp = "";

        return tmp;
    }

    public static boolean isConsumed() {
        String value = getSecurePref(encodedStrings[5]);
        return (value != null && value.equals("1"));
    }

    /**
     * A missing entry is reported as null rather than empty.
     */
    public static String getOrderId() {
        String value = getSecurePref(encodedStrings[11]);
        if (value == "")
            value = null;

        return value;
    }

    public static String getBundleId() {
        String value = getSecurePref(encodedStrings[15]);
        if (value == "")
            value = null;

        return value;
    }

    /**
     * Read then write: with nothing stored getCounter gives 1, so the first increment stores 2.
     */
    public static void incrementCounter() {
        int counter = getCounter();
        counter++;
        putSecurePref(encodedStrings[17], counter + "");
    }

    public static int getCounter() {
        String value = getSecurePref(encodedStrings[17]);
        int counter = 1;
        if (value != "") {
            counter = AppContext.parseInt(value);
        }

        return counter;
    }

    public static String getOrderToken() {
        String value = getSecurePref(encodedStrings[34]);
        if (value == "")
            value = null;

        return value;
    }
}

/*
 * Keeps an index of downloaded configs as [expiry seconds, record name, etag] triples in the
 * static entries list, saved encrypted and hash-checked in the "filesConfig" record, while each
 * config body goes to its own record. initOfflineItems loads that index, drops expired entries and
 * hands the first entry's record, or a bundled default resource, to OfflineStore. refreshConfigs
 * sends requests through Profile one after another and blocks in waitForResponse until the polled
 * volatile fields hold a reply. It saves new bodies with processConfig and runs loadOfflineStore
 * after its first request succeeds. While a refresh runs, usable is false, which makes checkState
 * return -11.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

import com.solsatra.android.wrapper.AppContext;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

public final class OfflineConfigStore {
    /**
     * Cleared at the start of refreshConfigs and set again once its first request succeeds or
     * returns 304. While it is false, checkState returns -11 and loadOfflineStore does nothing.
     */
    private static boolean usable = true;

    /**
     * Once set, loadLocalEntries returns at once without reading the record again.
     */
    private static boolean localLoaded;

    /**
     * Nothing in this class changes it, so processConfig records an index entry for every body it
     * saves.
     */
    private static boolean checkExpiry = true;

    /**
     * Set by markReady; refreshConfigs polls it every 100 ms, with no timeout, after starting the
     * profile client.
     */
    private static boolean ready = false;

    /**
     * Together with responseBody, lastUrl, lastException and retryCount, this forms the reply that
     * waitForResponse polls. This class only reads these fields, apart from resetting lastStatus
     * to -1 once a reply is taken.
     */
    volatile int lastStatus = -1;

    volatile String responseBody;

    volatile String lastUrl;

    volatile Exception lastException = null;

    volatile int retryCount;

    private static int lastError;

    /**
     * Each element is a Vector of three Strings: expiry in seconds, record name and etag, where
     * the text "null" means no etag.
     */
    private static Vector entries;

    private static OfflineConfigStore instance = null;

    static {
        localLoaded = false;
    }

    /**
     * Each construction replaces the static entry list that all instances share.
     */
    public OfflineConfigStore() {
        entries = new Vector();
    }

    public static void markReady() {
        ready = true;
    }

    public static OfflineConfigStore getInstance() {
        if (instance == null) instance = new OfflineConfigStore();
        return instance;
    }

    public static int getLastError() {
        return lastError;
    }

    /**
     * Returns -11 during a refresh, 0 when the index could not be loaded or is empty, and
     * otherwise the entry count. Callers read the first entry only after a positive result.
     */
    private int checkState() {
        if (!usable) return -11;
        int i = loadLocalEntries();
        if (i != 0) return 0;
        return entries.size();
    }

    // Reads the "expiry;record;etag;" triples stored in the "filesConfig" record.
    private int loadLocalEntries() {
        // Returns 0 on success or when already loaded, and -14 otherwise. The inner code i is -7
        // for a missing record, -3 when decryptAndVerify rejects it, and stays -1 when a triple
        // breaks off after one or two fields. Entries parsed before such a break stay in the list.
        if (localLoaded) return 0;
        int i = -1;
        byte[] abyte = GLLib.loadRecord("filesConfig");
        if (abyte == null) {
            i = -7;
        } else {
            abyte = decryptAndVerify(abyte, ErrorReporter.cryptKey);
            if (abyte == null) {
                i = -3;
            } else {
                String s = new String(abyte);
                // Each pass consumes three ;-terminated fields, so "100;config100;null;" yields
                // one entry. Text with no further ; where a triple starts ends the loop as
                // success.
                do {
                    int k = s.indexOf(";");
                    if (k < 0) {
                        i = 0;
                        break;
                    }
                    String s1 = s.substring(0, k);
                    s = s.substring(k + ";".length());
                    k = s.indexOf(";");
                    if (k < 0) break;
                    String s2 = s.substring(0, k);
                    s = s.substring(k + ";".length());
                    k = s.indexOf(";");
                    if (k < 0) break;
                    String s3 = s.substring(0, k);
                    s = s.substring(k + ";".length());
                    Vector vector = new Vector();
                    vector.addElement(s1);
                    vector.addElement(s2);
                    vector.addElement(s3);
                    addEntry(vector);
                } while (true);
            }
        }
        if (i != 0) {
            localLoaded = false;
            return -14;
        }
        localLoaded = true;
        return 0;
    }

    /**
     * The result code k stays local to this method. Its only effect is that a successful parse
     * enables ErrorReporter.
     */
    private static void loadOfflineStore() {
        int k = -11;
        int i = getInstance().checkState();
        byte[] loaded;
        if (i != -11) {
            if (i == 0) k = -12; else if ((loaded = loadFirstEntry()) == null) {
                k = -12;
            } else {
                OfflineStore offlinestore = OfflineStore.getInstance();
                byte[] decrypted;
                if ((decrypted = OfflineStore.decryptBuffer(loaded, ErrorReporter.cryptKey)) == null) k = -2147483623; else if (offlinestore.parseItems((JsonObject) new JsonObject(new String(decrypted)).get("offline_store")) != 0) {
                    GLLib.debugPrint("Offline Store failed to parse the buffer.");
                    k = -2147483622;
                } else k = 0;
                if (k != 0) {
                    k = 32;
                }
            }
        }
        if (k == 0) {
            ErrorReporter.getInstance().enabled = true;
        }
    }

    /**
     * Record deletion failures are ignored, and the result is that of saveEntries.
     */
    private int removeEntriesFrom(int k) {
        // Each removal shifts the next entry down to index k.
        while (k < entries.size()) {
            Vector vector = (Vector)entries.elementAt(k);
            try {
                GLLib.deleteRecord((String)vector.elementAt(1));
            }
            catch (Exception _ex) {
            }
            entries.removeElementAt(k);
        }
        return saveEntries();
    }

    /**
     * Entries match on their expiry string, so a config whose expiry equals a stored one replaces
     * that entry in place.
     */
    private static void addEntry(Vector vector) {
        for (int k = 0; k < entries.size(); k++) {
            String s = (String)vector.elementAt(0);
            String s1 = (String)((Vector)entries.elementAt(k)).elementAt(0);
            if (s.equals(s1)) {
                entries.setElementAt(vector, k);
                return;
            }
        }

        entries.addElement(vector);
    }

    /**
     * Returns -2 if encryption fails, -6 if saving throws, and -12 for an empty list. In the empty
     * case nothing is written, so the previous filesConfig record stays as it was.
     */
    private int saveEntries() {
        String s = "";
        for (int i = 0; i < entries.size(); i++) {
            Vector vector = (Vector)entries.elementAt(i);
            String s1 = s;
            s = (new StringBuffer()).append(s1).append(vector.elementAt(0)).toString();
            s = (new StringBuffer()).append(s).append(";").toString();
            s = (new StringBuffer()).append(s).append(vector.elementAt(1)).toString();
            s = (new StringBuffer()).append(s).append(";").toString();
            s = (new StringBuffer()).append(s).append(vector.elementAt(2)).toString();
            s = (new StringBuffer()).append(s).append(";").toString();
        }

        if (!entries.isEmpty()) {
            byte abyte0[];
            if ((abyte0 = encryptAndSign(s.getBytes(), ErrorReporter.cryptKey)) == null) return -2;
            try {
                GLLib.saveRecord("filesConfig", abyte0);
            }
            catch (Exception _ex) {
                return -6;
            }
            return 0;
        } else {
            return -12;
        }
    }

    private void removeExpiredEntries() {
        // Expiry values are seconds, compared with the current time in milliseconds divided by
        // 1000. An expiry that isn't a number throws NumberFormatException here.
        long l = GLLib.getCurrentTime() / 1000L;
        for (int i = 0; i < entries.size(); i++) {
            Vector vector = (Vector)entries.elementAt(i);
            if (Long.parseLong((String)vector.elementAt(0)) < l) {
                try {
                    GLLib.deleteRecord((String)vector.elementAt(1));
                }
                catch (Exception _ex) {
                }
                entries.removeElementAt(i);
                // Steps back because the removal shifted the next entry into index i.
                i--;
            }
        }

        // The index is saved even when nothing was removed, and the result is ignored.
        saveEntries();
    }

    private static byte[] loadFirstEntry() {
        // Callers reach this only after checkState has returned a positive count, because
        // elementAt(0) throws on an empty list. A missing record sets lastError to -5.
        Vector vector = (Vector)entries.elementAt(0);
        byte abyte0[];
        if ((abyte0 = GLLib.loadRecord((String)vector.elementAt(1))) == null) {
            lastError = -5;
            return null;
        }
        return abyte0;
    }

    // Builds [length][payload][hash of length+payload] and encrypts it.
    private static byte[] encryptAndSign(byte abyte1[], String s) {
        int i = abyte1.length;
        byte abyte0[] = new byte[i + 4];
        GLLib.writeInt(abyte0, 0, i);
        GLLib.writeBytes(abyte0, 4, abyte1);
        // Hashes the length prefix and payload as an ISO-8859-1 string, which maps each byte to
        // one char. The reset, update and digest calls work on one running hash in GLLib, so they
        // must come in this order.
        GLLib.hashReset();
        try {
            GLLib.hashUpdate(new String(abyte0, "ISO-8859-1"), "ISO-8859-1");
        }
        catch (UnsupportedEncodingException unsupportedencodingexception) {
            GLLib.debugPrint(unsupportedencodingexception.toString());
            return null;
        }
        String s1 = GLLib.hashDigest();
        byte abyte2[];
        try {
            abyte2 = s1.getBytes("ISO-8859-1");
        }
        catch (Exception _ex) {
            return null;
        }
        // abyte0 only fed the hash. abyte3 rebuilds the same prefix and appends the digest, so a
        // 10-byte payload with a d-byte digest gives 14 + d bytes before encryption.
        byte abyte3[] = new byte[i + 4 + abyte2.length];
        GLLib.writeInt(abyte3, 0, i);
        GLLib.writeBytes(abyte3, 4, abyte1);
        GLLib.writeBytes(abyte3, i + 4, abyte2);
        try {
            abyte1 = GLLib.encrypt(abyte3, s, true);
        }
        catch (Exception _ex) {
            GLLib.debugPrint("Hestia encrypt config fail");
            return null;
        }
        return abyte1;
    }

    /**
     * Returns 0 when a stored config, or else the default resource s, was passed to
     * OfflineStore.init successfully, and 32 otherwise. A stored config that fails init is not
     * replaced by the default.
     */
    public final int initOfflineItems(String s) {
        int j = 32;
        if (loadLocalEntries() == -14) GLLib.debugPrint("Could not init local data");
        removeExpiredEntries();
        int k = checkState();
        byte abyte0[] = null;
        if (k > 0) abyte0 = loadFirstEntry();
        if (abyte0 == null || k <= 0) {
            GLLib.debugPrint("Error getting a stored config, Offline Items will be using the default game config \n");
            // Any exception while reading, including a null stream, leaves j at 32 and skips init.
            InputStream inputstream = AppContext.getResourceAsStream(s);
            abyte0 = null;
            try {
                ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                byte abyte1[] = new byte[1024];
                int n;
                while ((n = inputstream.read(abyte1)) != -1) bytearrayoutputstream.write(abyte1, 0, n);
                abyte0 = bytearrayoutputstream.toByteArray();
                inputstream.close();
                j = 0;
            }
            catch (Exception _ex) {
                GLLib.debugPrint("Error in read file default game config");
            }
            if (abyte0 != null && OfflineStore.getInstance().init(abyte0) != 0) {
                GLLib.debugPrint("Error initializing OfflineItems with the default game config \n");
                j |= 0x20;
            }
            return j;
        }
        if (OfflineStore.getInstance().init(abyte0) != 0) {
            GLLib.debugPrint("OfflineItems failed to initialize, error: ");
        } else {
            j = 0;
        }
        return j;
    }

    /**
     * Requests up to k configs in turn. The first request goes by profile name, and each later one
     * asks for a time 150 seconds past the previous entry's expiry; each request carries entry j's
     * etag. Returns 0 after the loop, or the error code at the first failure. A failure on the
     * first request leaves usable false, so checkState keeps returning -11 until a later refresh
     * gets past it.
     */
    public final int refreshConfigs(int k) {
        byte byte0;
        ProfileClient profileclient;
        byte0 = 1;
        profileclient = ProfileClient.getInstance();
        if (!profileclient.initialized) {
            String key = ErrorReporter.cryptKey;
            Object[] args = {new Integer(0), "me"};
            profileclient.secretKey = key;
            // The client thread is started only once.
            if (!ProfileClient.busy) {
                ProfileClient.busy = true;
                ProfileClient.pendingOp = (Integer) args[0];
                new ProfileTask(profileclient, args).start();
            }
            // Blocks the caller, with no timeout, until markReady sets ready.
            do {
                if (ready) {
                    byte0 = 0;
                } else {
                    try {
                        Thread.sleep(100L);
                    }
                    catch (InterruptedException _ex) {
                    }
                }
            } while (byte0 != 0);
        }
        usable = false;
        loadLocalEntries();
        removeExpiredEntries();
        byte0 = 0;
        for (int j = 0; j < k; j++) {
            byte0 = 0;
            String s1 = null;
            // Uses entry j's etag, or null when the entry is missing or its etag is stored as the
            // text "null".
            if (entries.size() > j) {
                s1 = (String)((Vector)entries.elementAt(j)).elementAt(2);
                if (s1.equals("null")) s1 = null;
            }
            if (j == 0) {
                Profile.request(null, "myprofile", "default", null, s1, "oiRefreshConfig");
                waitForResponse(IndexTable.tableEntry116, "oiRefreshConfig");
            } else {
                // 2145938400 is the value processConfig stores for a config that never expires, so
                // no config is requested after such an entry.
                long l = Long.parseLong((String)((Vector)entries.elementAt(j - 1)).elementAt(0));
                if (l == 2145938400L)
                    break;
                l += 150L;
                long l1;
                Date   datefrom;
                Calendar calendar;
                String s4;
                l = Long.parseLong(String.valueOf(l));
                l = l * 1000L;
                // processConfig added the raw offset when it turned the expiry fields into
                // seconds. Subtracting it here lets the local Calendar read back the fields in
                // that same frame.
                l1 = TimeZone.getDefault().getRawOffset();
                datefrom = new Date(l - l1);
                (calendar = Calendar.getInstance()).setTime(datefrom);
                int k2 = calendar.get(1);
                int l2 = calendar.get(2) + 1;
                int i3 = calendar.get(5);
                int i4 = calendar.get(11);
                int j4 = calendar.get(12);
                int k4 = calendar.get(13);
                StringBuffer stringbuffer;
                (stringbuffer = new StringBuffer()).append(k2);
                stringbuffer.append("-");
                // Month and day get a leading zero below 10, but hour, minute and second don't, so
                // a time can come out as 9:5:7Z.
                if (l2 > 9) stringbuffer.append(l2); else {
                    stringbuffer.append("0");
                    stringbuffer.append(l2);
                }
                stringbuffer.append("-");
                if (i3 > 9) stringbuffer.append(i3); else {
                    stringbuffer.append("0");
                    stringbuffer.append(i3);
                }
                stringbuffer.append(" ").append(i4).append(":").append(j4).append(":").append(k4).append("Z");
                s4 = stringbuffer.toString();
                Profile.request(null, null, null, s4, s1, "oiRefreshConfig");
                waitForResponse(IndexTable.tableEntry116, "oiRefreshConfig");
            }
            // 304: the stored config is still current.
            if (lastError == 304) {
                // For the first request, the kept config is reloaded and usable is set again; a
                // 304 on a later request just moves on.
                if (j != 0) continue;
                usable = true;
                loadOfflineStore();
                continue;
            }
            // Any other nonzero code, such as -1 for an exception or a status above 200, ends the
            // refresh.
            if (lastError != 0) {
                return lastError;
            }
            // Only when an etag was sent are stored entry j and every later entry removed, with
            // their records deleted, before the new body is saved.
            if (s1 != null && !s1.equals("null")) {
                removeEntriesFrom(j);
            }
            String s2;
            if ((s2 = (String)Profile.getHeaders().get("Etag")) == null) {
                s2 = "null";
            }
            int i1;
            if ((i1 = processConfig(responseBody, s2)) != 0) {
                return i1;
            }
            if (j == 0) {
                usable = true;
                loadOfflineStore();
            }
        }

        return byte0;
    }

    private void waitForResponse(int k, String s) {
        // Waits, with no timeout, until the status equals k and lastUrl equals the tag s. The
        // response is marked as taken once it is matched, so an earlier one can't be taken
        // again, and one that arrives before polling starts is kept.
        int i;
        i = 1;
        do {
            if (lastStatus == k && lastUrl.equals(s)) {
                lastStatus = -1;
                // A retryCount above 200 becomes lastError, so a 304 reaches refreshConfigs as 304
                // and a 404 as a failure. A value of 200 or less counts as success unless
                // lastException is set.
                if (retryCount > 200) {
                    lastError = retryCount;
                    return;
                }
                if (lastException != null) {
                    // The class-name test only picks the debug message; any exception gives
                    // lastError -1.
                    if ("java.io.IOException".equals(lastException.getClass().getName()) || "java.net.ConnectException".equals(lastException.getClass().getName())) {
                        GLLib.debugPrint("No Internet connection");
                    }
                    lastError = -1;
                    return;
                }
                i = 0;
                continue;
            }
            try {
                Thread.sleep(100L);
            }
            catch (InterruptedException _ex) {
            }
        } while (i != 0);
        lastError = 0;
        return;
    }

    /**
     * Returns -12 for a null or "[]" body, 3 when the JSON has no expiry field, -2 when encryption
     * fails, -6 when saving the body record throws, and 0 otherwise.
     */
    private int processConfig(String s, String s1) {
        int k;
        String s3;
        if (s == null || s.equals("[]")) {
            k = -12;
        } else {
            JsonObject jsonobject;
            if ((s3 = (String)(jsonobject = new JsonObject(s)).get("expiry")) == null) {
                GLLib.debugPrint("config invalid: missing expiry field");
                k = 3;
            } else {
                byte abyte0[];
                if ((abyte0 = encryptAndSign(s.getBytes(), ErrorReporter.cryptKey)) == null) {
                    k = -2;
                } else {
                    if (checkExpiry) {
                        long l = 0L;
                        if (s3.length() <= 0 || s3.equals("null")) { // Never expired.
                            l = 2145938400L;
                        } else {
                            Calendar calendar = Calendar.getInstance();
                            // Expiry format: year-month-day hour:minute:secondZ
                            int j1 = s3.indexOf("-");
                            // Each separator must follow at least one character. If any separator
                            // is missing, l stays 0, so removeExpiredEntries drops the entry on
                            // its next run. A field that isn't a number throws
                            // NumberFormatException.
                            if (j1 > 0) {
                                int year = Integer.parseInt(s3.substring(0, j1));
                                s3 = s3.substring(j1 + 1);
                                int i = s3.indexOf("-");
                                if (i > 0) {
                                    int month = Integer.parseInt(s3.substring(0, i));
                                    s3 = s3.substring(i + 1);
                                    int l3 = s3.indexOf(" ");
                                    if (l3 > 0) {
                                        int day = Integer.parseInt(s3.substring(0, l3));
                                        s3 = s3.substring(l3 + 1);
                                        int j4 = s3.indexOf(":");
                                        if (j4 > 0) {
                                            int hour = Integer.parseInt(s3.substring(0, j4));
                                            s3 = s3.substring(j4 + 1);
                                            int i4 = s3.indexOf(":");
                                            if (i4 > 0) {
                                                int minute = Integer.parseInt(s3.substring(0, i4));
                                                s3 = s3.substring(i4 + 1);
                                                int k4 = s3.indexOf("Z");
                                                if (k4 > 0) {
                                                    int second = Integer.parseInt(s3.substring(0, k4));
                                                    // Calendar fields 1, 2, 5, 11, 12 and 13 are YEAR,
                                                    // MONTH (zero-based, hence month - 1), DAY_OF_MONTH,
                                                    // HOUR_OF_DAY, MINUTE and SECOND. The added raw
                                                    // offset is the one refreshConfigs subtracts again.
                                                    calendar.set(1, year);
                                                    calendar.set(2, month - 1);
                                                    calendar.set(5, day);
                                                    calendar.set(11, hour);
                                                    calendar.set(12, minute);
                                                    calendar.set(13, second);
                                                    l = (calendar.getTime().getTime() + TimeZone.getDefault().getRawOffset()) / 1000L;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The body is saved under "config" plus its expiry seconds, such as
                        // "config100". The index is written before the body, so if saving the body
                        // throws, the entry can name a record that doesn't exist, and
                        // loadFirstEntry then returns null.
                        String s5 = (new StringBuffer()).append("config").append(l).toString();
                        Vector vector;
                        (vector = new Vector()).addElement(String.valueOf(l));
                        vector.addElement(s5);
                        vector.addElement(s1);
                        addEntry(vector);
                        saveEntries();
                        k = -6;
                        try {
                            GLLib.saveRecord(s5, abyte0);
                        }
                        catch (Exception _ex) {
                            return k;
                        }
                    }
                    k = 0;
                }
            }
        }
        return k;
    }

    // Decrypts and checks the trailing hash; returns the payload or null.
    private static byte[] decryptAndVerify(byte abyte1[], String s) {
        byte abyte0[];
        try {
            abyte0 = GLLib.decrypt(abyte1, s, true);
        }
        catch (Exception _ex) {
            lastError = -3;
            return null;
        }
        // The first four bytes give the payload length i, which must leave room for the prefix.
        // Everything after the first i + 4 bytes is the digest, so 14 + d decrypted bytes with i =
        // 10 leave d digest bytes.
        int i = GLLib.readInt(abyte0, 0);
        if (i < 0 || i > abyte0.length - 4) {
            lastError = -3;
            return null;
        }
        byte abyte2[] = new byte[abyte0.length - i - 4];
        GLLib.readBytes(abyte0, i + 4, abyte2);
        String s1;
        try {
            s1 = new String(abyte2, "ISO-8859-1");
        }
        catch (Exception _ex) {
            return null;
        }
        // Recomputes the hash over the prefix and payload exactly as encryptAndSign did; a
        // mismatch sets lastError to -4.
        byte abyte3[] = new byte[i + 4];
        System.arraycopy(abyte0, 0, abyte3, 0, abyte3.length);
        GLLib.hashReset();
        try {
            GLLib.hashUpdate(new String(abyte3, "ISO-8859-1"), "ISO-8859-1");
        }
        catch (UnsupportedEncodingException unsupportedencodingexception) {
        }
        if (!s1.equals(GLLib.hashDigest())) {
            lastError = -4;
            return null;
        }
        // On success, returns the payload without its length prefix and clears lastError.
        abyte0 = new byte[i];
        GLLib.readBytes(abyte3, 4, abyte0);
        lastError = 0;
        return abyte0;
    }
}

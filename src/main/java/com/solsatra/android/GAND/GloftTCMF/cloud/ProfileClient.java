/*
 * Keeps a remote profile in sync using a request-then-wait pattern. Each operation sends a request
 * through Profile with a command id starting with "std"; waitForResponse then polls the static
 * fields that recordResult fills until the matching operation and command id show up. After a
 * successful write, refreshProfile reads the profile back and stores it in profileData, encrypted
 * with GLLib.encrypt under secretKey and then encoded with GLLib.encodeBytes; decryptInto reverses
 * both steps. Writes are filtered against the remoteProfile template. Operations return 0, a
 * status above 200, or a negative code, and they return -28 until initialized is set.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

import java.io.IOException;

public final class ProfileClient {
    /**
     * These fields are volatile so that a thread spinning in waitForResponse sees the values
     * recordResult writes from another thread.
     */
    private static volatile String lastBody;
    private static volatile int lastStatus;
    private static ProfileClient instance = null;
    private static volatile int lastOp = -1;
    private static volatile Exception lastError = null;
    private static volatile String lastAction;
    String profileId = null;
    String remoteProfile = null;
    /**
     * The last profile read back by refreshProfile, in encrypted and encoded form; it is empty
     * when that read returned no body.
     */
    String profileData = null;
    /** Outcome of the last operation: 0, a status above 200 or a negative error code. */
    static int result;
    /** The operation that ProfileTask runs. */
    static int pendingOp;
    /**
     * The key used by both encode and decryptInto.
     */
    String secretKey = null;
    boolean initialized = false;
    /**
     * Cleared by ProfileTask when its run finishes.
     */
    static boolean busy = false;

    ProfileClient() {
    }

    /**
     * Rebuilds the profile with only the keys that do not start with "_", deletes the remote
     * profile, writes the rebuilt one with "set" and then refreshes, returning the first non-zero
     * result. For example, {"_a":1,"a_b":2} becomes {"a_b":2}.
     */
    final int deleteProfileFields() {
        if (this.initialized) {
            JsonObject profile = new JsonObject();
            JsonObject cleanedProfile = new JsonObject();
            if (decryptInto(this.profileData, profile) == 0) {
                int count = profile.count;
                for (int k = 0; k < count; k++) {
                    String key = profile.keys[k];
                    if (key != null && key.indexOf("_") != 0) {
                        cleanedProfile.put(key, profile.get(key));
                    }
                }
            } else {
                // If decoding fails, profile is still empty, so the delete is followed by writing
                // an empty object.
                cleanedProfile = profile;
            }
            Profile.removeProfile("stdDelCTDelProfile");
            waitForResponse(IndexTable.opDeleteProfile, "stdDelCTDelProfile");
            if (result != 0) {
                return result;
            }
            Profile.writeProfile(this.profileId, null, cleanedProfile.toString(), null, "set", "stdDelCTSetProfile");
            waitForResponse(IndexTable.opSetProfile, "stdDelCTSetProfile");
            if (result != 0) {
                return result;
            }
            return refreshProfile();
        }
        return -28;
    }

    /**
     * Deletes the remote profile and, on success, reloads it through refreshProfile.
     */
    final int deleteProfile() {
        if (this.initialized) {
            Profile.removeProfile("stdDeleteProfile");
            waitForResponse(IndexTable.opDeleteProfile, "stdDeleteProfile");
            if (result == 0) {
                return refreshProfile();
            }
            return result;
        }
        return -28;
    }

    /** Keeps only the fields that start with "_" or that the remote profile holds with a compatible type. */
    private int filterFields(JsonObject info) {
        // This local variable shadows the field and holds the decoded template. If decoding fails,
        // info is left unchanged and the error code is returned.
        JsonObject remoteProfile = new JsonObject();
        int result = decryptInto(this.remoteProfile, remoteProfile);
        if (result == 0) {
            JsonObject fieldsForOperation = new JsonObject();
            int count = info.count;
            for (int k = 0; k < count; k++) {
                String key = info.keys[k];
                // With a template holding xp, info {"xp":5,"_tmp":1,"foo":2} keeps _tmp and keeps
                // xp if its value class is compatible with the template's, and drops foo.
                if (key != null && (key.indexOf("_") == 0 || (remoteProfile.get(key) != null && info.get(key).getClass().isAssignableFrom(remoteProfile.get(key).getClass())))) {
                    fieldsForOperation.put(key, info.get(key));
                }
            }
            // info is refilled by parsing the text of the filtered copy, so the caller's object
            // carries the filtered fields.
            info.parse(fieldsForOperation.toString());
            return 0;
        }
        return result;
    }

    private int decryptInto(String encryptedData, JsonObject target) {
        try {
            byte[] decryptedBytes = GLLib.decrypt(GLLib.decodeBytes(encryptedData), this.secretKey, true);
            target.parse(new String(decryptedBytes));
            return 0;
        } catch (IOException e) {
            return -24;
        }
    }

    /**
     * Copies the allowed fields of info over the current profile and sends the whole result with
     * "set", so fields missing from info keep their current values. If either decode fails, info
     * is sent without filtering.
     */
    final int updateProfile(JsonObject info, String key) {
        if (this.initialized) {
            JsonObject remoteProfile = new JsonObject();
            JsonObject filteredProfile = new JsonObject();
            if (decryptInto(this.profileData, remoteProfile) == 0 && decryptInto(this.remoteProfile, filteredProfile) == 0) {
                int count = info.count;
                for (int k = 0; k < count; k++) {
                    String key2 = info.keys[k];
                    if (key2 != null && (key2.indexOf("_") == 0 || (filteredProfile.get(key2) != null && info.get(key2).getClass().isAssignableFrom(filteredProfile.get(key2).getClass())))) {
                        remoteProfile.put(key2, info.get(key2));
                    }
                }
                // info now holds the full merged profile that gets written below.
                info.parse(remoteProfile.toString());
            }
            Profile.writeProfile(this.profileId, null, info.toString(), key, "set", "stdUpdateProfile");
            waitForResponse(IndexTable.opSetProfile, "stdUpdateProfile");
            if (result == 0) {
                return refreshProfile();
            }
            return result;
        }
        return -28;
    }

    /**
     * Unlike updateProfile, this sends only the filtered fields of info, with the "merge" action.
     * A failure inside filterFields is ignored, in which case info is sent as it was passed.
     */
    final int mergeProfile(JsonObject info, String commandId) {
        if (this.initialized) {
            filterFields(info);
            Profile.writeProfile(this.profileId, null, info.toString(), commandId, "merge", "stdMergeProfile");
            waitForResponse(IndexTable.opSetProfile, "stdMergeProfile");
            if (result == 0) {
                return refreshProfile();
            }
            return result;
        }
        return -28;
    }

    /**
     * Only the first key of info is used. An empty info returns -29.
     */
    final int setProfileField(JsonObject info, String commandId) {
        if (this.initialized) {
            if (info.count <= 0) {
                return -29;
            }
            String key = info.keys[0];
            JsonObject tmpProfile = new JsonObject();
            tmpProfile.put(key, info.get(key));
            filterFields(tmpProfile);
            // The value's string form is compared before and after filtering; -31 when they
            // differ or the field was removed.
            if (tmpProfile.get(key) != null && tmpProfile.get(key).toString().toString().compareTo(info.get(key).toString().toString()) == 0) {
                Profile.writeProfile(this.profileId, key, tmpProfile.get(key).toString(), commandId, "set", "stdSetProfileField");
                waitForResponse(IndexTable.opSetProfile, "stdSetProfileField");
                if (result == 0) {
                    return refreshProfile();
                }
                return result;
            }
            return -31;
        }
        return -28;
    }

    /**
     * Reads the profile; on 404 it creates one holding total_playtime 0 and reads again. Any other
     * non-zero result is returned at once, leaving profileData unchanged.
     */
    final int refreshProfile() {
        Profile.readProfile(this.profileId, null, null, "stdRefreshGetProfile");
        waitForResponse(IndexTable.opGetProfile, "stdRefreshGetProfile");
        if (result != 0) {
            if (result != 404) {
                return result;
            }
            // No profile yet: create one, then fetch it again.
            JsonObject obj = new JsonObject();
            obj.putInt("total_playtime", 0);
            Profile.writeProfile(this.profileId, null, obj.toString(), null, "set", "stdRefreshSetProfile");
            waitForResponse(IndexTable.opSetProfile, "stdRefreshSetProfile");
            if (result != 0) {
                return result;
            }
            Profile.readProfile(this.profileId, null, null, "stdRefreshGetProfile");
            waitForResponse(IndexTable.opGetProfile, "stdRefreshGetProfile");
            if (result != 0) {
                return result;
            }
        }
        // An empty body clears profileData and returns -30 even though the request itself
        // succeeded.
        if (lastBody == null || lastBody.length() <= 0) {
            this.profileData = "";
            return -30;
        }
        // The body is stored in encoded form so that decryptInto can read it back later.
        this.profileData = encode(new JsonObject(lastBody));
        String dev = System.getProperty("DebugMode");
        if (dev != null) {
            dev.equals("true");
        }
        return result;
    }

    /**
     * Only command ids starting with "std" are recorded; any other id is ignored and can't end a
     * wait. Each call overwrites the previous one, so only the most recent response is visible.
     */
    public static void recordResult(int operationId, String body, String commandId, int status, Exception error) {
        if (commandId.startsWith("std")) {
            lastBody = body;
            lastStatus = status;
            lastError = error;
            lastAction = commandId;
            lastOp = operationId;
        }
    }

    /** Blocks until recordResult reports the given operation, then stores its outcome in result. */
    private void waitForResponse(int expectedOp, String expectedAction) {
        boolean wait = true;
        // A response is marked as taken once it is matched, so an earlier one can't be taken
        // again, and one that arrives before polling starts is kept.
        // There is no timeout: the fields are polled every 100 ms until the expected operation and
        // action match.
        do {
            // lastOp starts at -1 and is set back to -1 after a match, so a response can be taken
            // only once. A status above 200 takes precedence over an error; for example, 404 sets
            // result to 404 even when lastError is set.
            if (lastOp == expectedOp && lastAction.equals(expectedAction)) {
                lastOp = -1;
                if (lastStatus > 200) {
                    result = lastStatus;
                    return;
                }
                if (lastError != null) {
                    // Any error sets result to -1; these two exception types are also logged as a
                    // lost connection.
                    if ("java.io.IOException".equals(lastError.getClass().getName()) || "java.net.ConnectException".equals(lastError.getClass().getName())) {
                        GLLib.debugPrint("No Internet connection");
                    }
                    result = -1;
                    return;
                } else if (lastError != null) {
                    if ("java.io.IOException".equals(lastError.getClass().getName()) || "java.net.ConnectException".equals(lastError.getClass().getName())) {
                        GLLib.debugPrint("No Internet connection");
                    }
                    result = -1;
                    return;
                } else {
                    wait = false;
                }
            } else {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                }
            }
        } while (wait);
        result = 0;
    }

    /**
     * The inverse of decryptInto: the JSON text is turned into bytes, encrypted with secretKey,
     * and then encoded with GLLib.encodeBytes.
     */
    final String encode(JsonObject info) {
        byte[] encryptedBytes;
        encryptedBytes = GLLib.encrypt(info.toString().getBytes(), this.secretKey, true);
        return GLLib.encodeBytes(encryptedBytes);
    }

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static ProfileClient getInstance() {
        if (instance == null) {
            instance = new ProfileClient();
        }
        return instance;
    }
}

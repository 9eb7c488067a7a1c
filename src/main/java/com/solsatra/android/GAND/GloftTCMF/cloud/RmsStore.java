package com.solsatra.android.GAND.GloftTCMF.cloud;

import java.util.Vector;

/**
 * The cloud save's client (GLCloud): a package of the game's records (a DataStream, each record
 * after its length) is built and uploaded to the player's storage of the online services, or the
 * save that a restore message of the inbox names is fetched from there into a record of the
 * device, where the game reads it back. Operations: 1 an upload, 3 a restore message's save
 * fetched; their answers come in on the services' thread (onAnswer), after which getOperation
 * tells which and getStatus gives 0 or the services' error (-1 while none is in). Operations 2
 * and 4 download the player's own save into results and read it.
 */
final class RmsStore {
    /** The tag of this client's requests, by which their answers come back. */
    static final String TAG = "glcloud";
    private static final String UPLOAD = TAG + "Upload";
    private static final String RESTORE = TAG + "Restore";
    /** What a download of the player's own save brings; element 3 is its package. */
    static Vector results = new Vector();
    /** The package built (on the game's thread), and the one read (on the services'), where its next record starts. */
    private static DataStream pack;
    private static DataStream opened;
    private static int readOffset;
    private static String owner;
    private static int operation;
    private static int status = -1;
    /** The restore message whose save is fetched, and the record the save goes to. */
    private static String messageId;
    private static String target;

    /** Begins a package, kept on the device under the name. */
    static void startPackage(String name) {
        pack = new DataStream();
        pack.source = name;
    }

    /** Adds a record's first length bytes to the package. */
    static void appendData(byte[] data, int length) {
        byte[] entry = new byte[4 + length];
        GLLib.writeInt(entry, 0, length);
        System.arraycopy(data, 0, entry, 4, length);
        pack.appendData(new ByteArray(entry));
    }

    /** Whose the packages are ("me": the player signed in). */
    static void setOwner(String name) {
        owner = name;
    }

    /**
     * Sends the package to the player's storage under the name: 0 once it is on its way, -1 with
     * no package. The storage keeps one value a name, so a save of that name is always replaced.
     */
    static int upload(String name, boolean replace) {
        if (pack == null || pack.buffer.data == null) {
            return -1;
        }
        pack.owner = owner;
        JsonObject save = new JsonObject();
        save.put("owner", pack.owner);
        save.put("version", pack.version);
        save.put("author", pack.defaultAuthor);
        save.put("data", GLLib.encodeBytes(pack.buffer.data));
        status = -1;
        pack = null;
        Profile.postStorage(name, save.toString(), UPLOAD);
        return 0;
    }

    /** Fetches the save that a restore message of the inbox's answer names (its seshatSaveKey) into the record name. */
    static void storeMessage(String json, String name) {
        try {
            JsonObject[] messages = new JsonObject(json).getArray("json");
            for (int i = 0; i < messages.length; i++) {
                if (messages[i].get("seshatSaveKey") != null) {
                    messageId = messages[i].getString("id");
                    target = name;
                    status = -1;
                    Profile.getStorage(messages[i].getString("seshatSaveKey"), RESTORE);
                    return;
                }
            }
        } catch (Exception e) {
            GLLib.debugPrint("glcloud message: " + e);
        }
    }

    /** An answer of the services to this client's requests (GameEngine.onProfileResult): a restore's save goes to its record. */
    static void onAnswer(int code, String body, String tag) {
        if (!tag.startsWith(TAG)) {
            return;
        }
        operation = tag.equals(RESTORE) ? 3 : 1;
        status = code == 200 ? 0 : code;
        if (operation == 3 && code == 200) {
            try {
                JsonObject save = new JsonObject(body);
                DataStream data = new DataStream();
                data.owner = save.getString("owner");
                data.version = save.getString("version");
                data.appendData(new ByteArray(GLLib.decodeBytes(save.getString("data"))));
                writePackage(target, data);
            } catch (Exception e) {
                GLLib.debugPrint("glcloud save unreadable: " + e);
                status = -2;
            }
        }
    }

    static int getOperation() {
        return operation;
    }

    static int getStatus() {
        return status;
    }

    /** The restore message is taken: it leaves the inbox, so its save is restored once. */
    static void acknowledgeMessage() {
        Profile.deleteMessage(messageId, null);
    }

    /** Keeps a package on the device under the name. */
    static void writePackage(String name, DataStream data) {
        GLLib.saveRecord(name, data.buffer.data);
    }

    /** Opens the package kept under the name for reading: 0, or -1 when there is none. */
    static int openPackage(String name) {
        byte[] record = GLLib.loadRecord(name);
        if (record == null) {
            return -1;
        }
        opened = new DataStream();
        opened.source = name;
        opened.appendData(new ByteArray(record));
        readOffset = 0;
        return 0;
    }

    /** The package's next record, or null after the last. */
    static byte[] readNextData() {
        byte[] data = opened == null ? null : opened.buffer.data;
        if (data == null || readOffset + 4 > data.length) {
            return null;
        }
        byte[] entry = new byte[GLLib.readInt(data, readOffset)];
        GLLib.readBytes(data, readOffset + 4, entry);
        readOffset += 4 + entry.length;
        return entry;
    }

    /** 0, or -1 when no package was open. */
    static int closePackage() {
        int result = opened == null ? -1 : 0;
        opened = null;
        return result;
    }
}

package com.solsatra.android.GAND.GloftTCMF;

import org.json.JSONObject;

/**
 * The tracking packages kept until the server has them, one a slot, each in its file "glot_<slot>"
 * of the application: slot 0 gathers new events, slot 1 is the package that goes out next, slot
 * 2 holds batched events. They survive the game's end.
 */
public final class MessageStore {
    private static MessageStore instance;

    public static synchronized MessageStore getInstance() {
        if (instance == null) {
            instance = new MessageStore();
        }
        return instance;
    }

    /** The slot's package, read anew each time, or null when it holds none (or can't be read). */
    public synchronized NetMessage get(int slot) {
        byte[] data = AppLogger.readFile("glot_" + slot);
        try {
            return data == null ? null : new NetMessage(new JSONObject(AppLogger.bytesToString(data, 0)));
        } catch (Exception e) {
            AppLogger.exception(e);
            return null;
        }
    }

    public synchronized boolean has(int slot) {
        return AppLogger.readFile("glot_" + slot) != null;
    }

    public synchronized void save(NetMessage message, int slot) {
        AppLogger.writeFile("glot_" + slot, message.toString());
    }

    public synchronized void remove(int slot) {
        AppLogger.deleteFile("glot_" + slot);
    }
}

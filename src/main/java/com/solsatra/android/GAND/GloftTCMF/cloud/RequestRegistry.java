package com.solsatra.android.GAND.GloftTCMF.cloud;

/** A fixed-size registry of values by key, overwritten in a ring. */
public final class RequestRegistry
{
    static String lastKey;

    static Texture current;

    /** The stored values, by slot. */
    private static Texture[] values;

    /** The keys of the stored values, by slot. */
    private static String[] keys;

    /** The number of slots. */
    private static int capacity;

    /** The slot of the last key found, or -1 if none was. */
    private static int foundIndex;

    /** The slot written last. */
    private static int nextSlot;
    static
    {
        nextSlot = 0;
        lastKey = null;
        capacity = 50;
        current = null;
        values = new Texture[capacity];
        keys = new String[capacity];
        foundIndex = -1;
    }

    /**
     * Stores a value in the next slot, overwriting the one there.
     * 
     * @param key The key.
     * @param value The value.
     */
    static void put(String key, Texture value)
    {
        // The slot index is advanced before writing, so the first put lands in slot 1. With 50
        // slots, puts 1 to 49 fill slots 1 to 49, and the 50th fills slot 0.
        nextSlot = ++nextSlot % capacity;
        values[nextSlot] = value;
        keys[nextSlot] = key;
    }

    /**
     * Searches for the given key.
     * 
     * @param key The key.
     * @return True if the key was found, and the key index is saved, false
     *         otherwise.
     */
    static boolean containsKey(String key)
    {
        foundIndex = -1;
        // All slots are scanned. With duplicate keys the lowest slot wins, which need not be the
        // newest entry.
        for (int i = 0; i < capacity; ++i)
            if (keys[i] != null && keys[i].compareTo(key) == 0)
            {
                foundIndex = i;
                break;
            }
        return foundIndex >= 0;
    }

    /** Returns the value of the last key found, or null if none was. */
    static Texture getFound()
    {
        // This reads the slot saved by the last containsKey. A put made since then may have
        // overwritten it.
        return (foundIndex >= 0) ? values[foundIndex] : null;
    }

}

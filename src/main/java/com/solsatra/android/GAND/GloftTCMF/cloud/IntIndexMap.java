/*
 * Maps int keys to positions in the parallel keys and values arrays through an open-addressed
 * bucket table of short indices. A bucket holds -1 when free, or an index into keys. findSlot
 * finds the bucket for a key, and reset empties the table.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

final class IntIndexMap {
    short[] buckets = new short[2729];
    int[] keys = new int[2048];
    int[] values = new int[2048];
    int size;

    IntIndexMap(int unused) {
        reset();
    }

    // Open addressing with quadratic probing; returns the bucket holding the key or the first free one.
    int findSlot(int key) {
        // Mixes the key's four bytes with a multiply-by-31 hash, lowest byte first.
        int hash = (((((((key & 0xFF) + 31) * 31) + ((key >>> 8) & 0xFF)) * 31) + ((key >>> 16) & 0xFF)) * 31) + (key >>> 24);
        int index = Math.abs(hash) % this.buckets.length;

        int probe = 1;
        // The loop stops at the first free bucket or at a bucket whose key matches. If the table
        // has no free bucket and the key is absent, it never stops.
        while (this.buckets[index] >= 0 && this.keys[this.buckets[index]] != key) {
            index = Math.abs(index + (probe * probe)) % this.buckets.length;
            probe++;
        }
        return index;
    }

    final void reset() {
        int i = 0;
        // Only the buckets are cleared. Old entries in keys and values stay in place but can no
        // longer be reached.
        while (i < this.buckets.length) {
            this.buckets[i] = -1;
            i++;
        }
        this.size = 0;
    }
}

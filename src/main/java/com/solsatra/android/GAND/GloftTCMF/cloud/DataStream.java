/*
 * Collects string entries in a Vector and grows a single byte buffer by appending chunks, counting
 * the chunks and the bytes appended. The constructor creates both entries and buffer, so addEntry
 * and appendData can be called right after construction.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

import java.util.Vector;

public final class DataStream {

    String defaultAuthor = "anonymous";
    private Vector entries = null;
    ByteArray buffer = null;
    private int chunkCount = 0;
    String owner;
    String source;
    long startTime = 0L;
    private long totalBytes = 0L;
    String version = "1";

    public DataStream() {
        entries = new Vector<String>();
        totalBytes = 0L;
        chunkCount = 0;
        startTime = 0L;
        defaultAuthor = "anonymous";
        version = "1";
        buffer = new ByteArray();
    }

    public final void addEntry(final String s) {
        entries.addElement(s);
    }

    /**
     * Builds a new array sized old length plus chunk length, with the old bytes first and the
     * chunk after them. For example, 3 stored bytes plus a 2-byte chunk gives 5 bytes, and
     * totalBytes rises by 2. A null chunk.data throws before any field changes.
     */
    public final void appendData(final ByteArray byteArray) {
        if (buffer.data != null) {
            final int length = buffer.data.length;
            final int n = length + byteArray.data.length;
            final byte[] dst = new byte[length];
            System.arraycopy(buffer.data, 0, dst, 0, length);
            buffer.data = new byte[n];
            System.arraycopy(dst, 0, buffer.data, 0, length);
            System.arraycopy(byteArray.data, 0, buffer.data, length, byteArray.data.length);
        }
        else {
            buffer.data = new byte[byteArray.data.length];
            System.arraycopy(byteArray.data, 0, buffer.data, 0, byteArray.data.length);
        }
        totalBytes += byteArray.data.length;
        ++chunkCount;
    }

    /**
     * Throws NoSuchElementException from Vector.lastElement when no entry has been added.
     */
    public final String lastEntry() {
        return (String) entries.lastElement();
    }
}

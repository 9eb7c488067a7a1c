/*
 * Holds a byte array; the byte[] constructor stores its own copy, so later changes to the caller's
 * array do not reach it.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

public final class ByteArray {
    byte[] data = null;

    ByteArray() {
    }

    ByteArray(byte[] bytes) {
        this.data = new byte[bytes.length];
        System.arraycopy(bytes, 0, this.data, 0, bytes.length);
    }
}

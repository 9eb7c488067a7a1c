package com.solsatra.android.GAND.GloftTCMF.cloud;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The bits of a DEFLATE stream, least significant first, read from an input or written to an output (HuffmanCodec's). */
final class BitStream {
    private InputStream in;
    private OutputStream out;
    /** Bits read and not yet taken, or written and not yet a whole byte, and how many. */
    private int bits;
    private int count;

    BitStream(InputStream in) {
        this.in = in;
    }

    BitStream(OutputStream out) {
        this.out = out;
    }

    int readBits(int n) throws IOException {
        while (count < n) {
            int b = in.read();
            if (b < 0) {
                throw new EOFException();
            }
            bits |= b << count;
            count += 8;
        }
        int value = bits & (1 << n) - 1;
        bits >>>= n;
        count -= n;
        return value;
    }

    void writeBits(int value, int n) throws IOException {
        bits |= (value & (1 << n) - 1) << count;
        count += n;
        for (; count >= 8; count -= 8) {
            out.write(bits);
            bits >>>= 8;
        }
    }
}

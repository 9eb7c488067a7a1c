/*
 * Turns bytes into Base32 text, five bits per letter, and returns that text as bytes.
 */
package com.solsatra.android2d.iap.utils;

/**
 * Base32 (RFC 4648 alphabet, no padding): the text form of an SMS order.
 */
public final class ByteEncoder {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    public byte[] encode(byte[] data) {
        StringBuilder out = new StringBuilder();
        int buffer = 0;
        int bits = 0;
        for (byte b : data) {
            buffer = (buffer << 8) | (b & 0xFF);
            bits += 8;
            while (bits >= 5) {
                bits -= 5;
                // Only the low five bits of the shift are read, so the bits above them never
                // matter; one byte 0xFF gives '7' here.
                out.append(ALPHABET.charAt((buffer >> bits) & 31));
            }
        }
        if (bits > 0) {
            // The 1 to 4 bits left over are padded with zeros on the right; after 0xFF the three
            // 1s become 11100, so the output is '4'.
            out.append(ALPHABET.charAt((buffer << (5 - bits)) & 31));
        }
        return out.toString().getBytes();
    }
}

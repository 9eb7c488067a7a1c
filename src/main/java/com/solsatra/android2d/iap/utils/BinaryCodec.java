/*
 * Packs typed values into a string of '0'/'1' characters and turns such strings into bytes.
 * encodeField picks a width and radix from a six-character tag, converts the value to binary,
 * left-pads it to that width and puts the tag in front. Three tags instead emit a 7-bit bit count
 * and a 6-bit character count ahead of the bits. detectEncodingType picks a tag from the
 * characters a key holds, returning the same literals encodeField compares against, so its result
 * can be passed straight in. binaryToBytes packs the joined bits eight at a time.
 */
package com.solsatra.android2d.iap.utils;

import java.math.BigInteger;

public final class BinaryCodec {

    /**
     * Total bit length of the last hex or base-36 length-prefixed field built by encodeField; as a
     * static it is shared by every caller and overwritten on each such call, and decimalBitLength
     * does the same for the decimal tag.
     */
    private static int hexBitLength = 0;
    private static int decimalBitLength = 0;

    /**
     * Encodes one tag and its value as a bit string, prefixed with the tag.
     */
    public static String encodeField(String t, String v) {
        StringBuilder dst = new StringBuilder();
        int bitLength = 0;

        try {
            if (t == "000000") {
                bitLength = 21;
                dst.append(Long.toBinaryString(Long.parseLong(v, 36)));
            } else if (t == "000001") {
                bitLength = 14;
                dst.append(Integer.toBinaryString(Integer.parseInt(v)));
            } else if (t == "000010") {
                bitLength = 15;
                dst.append(Integer.toBinaryString(Integer.parseInt(v)));
            } else if (t == "000011") {
                bitLength = 14;
                dst.append(Integer.toBinaryString(Integer.parseInt(v)));
            } else if (t == "000100") {
                bitLength = 11;
                dst.append(Long.toBinaryString(Long.parseLong(v, 36)));
            } else if (t == "000101") {
                // Example: tag "000101" with "5" gives "101", padded below to "000101", so the
                // result is "000101000101".
                bitLength = 6;
                dst.append(Integer.toBinaryString(Integer.parseInt(v)));
            } else if (t == "000110") {
                bitLength = 50;
                dst.append(Long.toBinaryString(Long.parseLong(v)));
            } else if (t == "010001") {
                bitLength = 56;
                dst.append(Long.toBinaryString(Long.parseLong(v, 16)));
            } else if (t == "010010") {
                // Layout is 7 bits of binary length, 6 bits of digit count, then the bits.
                // Example: "255" is "11111111" (8 bits) with 3 digits, giving "0001000" + "000011"
                // + "11111111", 21 bits, so the padding below adds nothing.
                BigInteger bi = new BigInteger(v, 10);
                String strBinary = bi.toString(2);

                String len1 = Integer.toBinaryString(v.length());
                len1 = padLeft(len1, 6);
                int strBinLength = strBinary.length();
                String len2 = Integer.toBinaryString(strBinLength);
                len2 = padLeft(len2, 7);

                dst.append(len2 + len1 + strBinary);
                bitLength = len2.length() + len1.length() + strBinLength;
                decimalBitLength = bitLength;
            } else if (t == "010011") {
                // Same layout as the decimal case but read as hex, and later as base 36; len1
                // counts input characters, not bits.
                BigInteger bi = new BigInteger(v, 16);
                String strBinary = bi.toString(2);

                String len1 = Integer.toBinaryString(v.length());
                len1 = padLeft(len1, 6);
                int strBinLength = strBinary.length();
                String len2 = Integer.toBinaryString(strBinLength);
                len2 = padLeft(len2, 7);

                dst.append(len2 + len1 + strBinary);
                bitLength = len2.length() + len1.length() + strBinLength;
                hexBitLength = bitLength;
            } else if (t == "010100") {
                BigInteger bi = new BigInteger(v, 36);
                String strBinary = bi.toString(2);

                String len1 = Integer.toBinaryString(v.length());
                len1 = padLeft(len1, 6);
                int strBinLength = strBinary.length();
                String len2 = Integer.toBinaryString(strBinLength);
                len2 = padLeft(len2, 7);

                dst.append(len2 + len1 + strBinary);
                bitLength = len2.length() + len1.length() + strBinLength;
                hexBitLength = bitLength;
            } else if (t == "000111") {
                bitLength = 57;
                dst.append(Long.toBinaryString(Long.parseLong(v, 36)));
            } else if (t == "001000") {
                bitLength = 32;
                dst.append(Integer.toBinaryString(Integer.parseInt(v)));
            } else if (t == "001001") {
                bitLength = 21;
                dst.append(Long.toBinaryString(Long.parseLong(v, 36)));
            } else if (t == "001010") {
                bitLength = 3;
                dst.append(Integer.toBinaryString(Integer.parseInt(v)));
            } else if (t == "001011") {
                bitLength = 32;
                dst.append(Long.toBinaryString(Long.parseLong(v)));
            } else if (t == "001100") {
                bitLength = 15;
                dst.append(Long.toBinaryString(Long.parseLong(v)));
            } else if (t == "010000") {
                bitLength = 16;
                dst.append(Long.toBinaryString(Long.parseLong(v)));
            } else if (t == "001110") {
                bitLength = 20;
                dst.append(Long.toBinaryString(Long.parseLong(v)));
            } else if (t == "001111") {
                bitLength = 12;
                dst.append(Long.toBinaryString(Long.parseLong(v)));
            } else if (t == "010110") {
                bitLength = 2;
                dst.append(Long.toBinaryString(Long.parseLong(v)));
            } else if (t == "011000") {
                bitLength = 32;
                dst.append(Long.toBinaryString(Long.parseLong(v, 36)));
            } else if (t == "011001") {
                bitLength = 128;
                // Hyphens are dropped so a dashed hex identifier parses as one hex number, padded
                // below to 128 bits.
                String tmpV = v.replaceAll("-", "");
                BigInteger bi = new BigInteger(tmpV, 16);
                String binary = bi.toString(2);
                dst.append(binary);
            } else if (t == "011011") {
                bitLength = 26;
                dst.append(Long.toBinaryString(Long.parseLong(v, 36)));
            } else if (t == "011101") {
                bitLength = 24;
                dst.append(Long.toBinaryString(Long.parseLong(v)));
            }

        } catch (Exception ex) {
            // Every branch parses before appending, so a failed parse leaves dst empty, and a zero
            // width adds no padding: the result is the bare tag, as it is for an unknown tag.
            bitLength = 0;
        } // ignore the exception

        // left-pad the value with zeros up to the field width
        int fillLen = bitLength - dst.length();
        // Only shorter values are padded; a wider value is kept whole, so output can exceed the
        // field width, e.g. a negative int becomes 32 bits through Integer.toBinaryString.
        if (dst.length() < bitLength) {
            for (int k = 0; k < fillLen; ++k) {
                dst.insert(0, "0");
            }
        }
        int initlen = dst.length();
        dst.insert(0, t);
        return dst.toString();
    }

    /**
     * Prefixes zeros until s reaches desiredLength; a longer s is returned unchanged, so a count
     * needing more than 6 or 7 bits widens its prefix.
     */
    private static String padLeft(String s, int desiredLength) {
        StringBuilder sb = new StringBuilder(s);
        int fillLen = desiredLength - s.length();

        for (int i = 0; i < fillLen; ++i) {
            sb.insert(0, "0");
        }

        return sb.toString();
    }

    public static byte[] binaryToBytes(String str) {
        // Integer division drops any trailing bits past the last full group of eight.
        int len = str.length() / 8;
        byte value = 0;
        byte[] res = new byte[len];
        int bytesIndex = 0;

        for (int i = 0; i < len; i++) {
            int offset = bytesIndex << 3;
            int llen = offset + 8;
            String token = str.substring(offset, llen);
            // Each group parses as 0..255 and the cast wraps the upper half, e.g. "11111111"
            // becomes -1.
            value = (byte) Integer.parseInt(token, 2);
            res[bytesIndex] = value;
            bytesIndex++;
        }

        return res;
    }

    /**
     * Returns null for a null or empty key. All-digit keys get the decimal tags, fixed width only
     * at exactly 15 digits; keys of hex digits get the hex tags, fixed width only at exactly 14
     * characters; anything else gets the base-36 length-prefixed tag.
     */
    public static String detectEncodingType(String key) {
        boolean ret = true;
        boolean isAlphanumeric = false;
        if (null != key && key.length() > 0) {
            ret = true;
            for (int i = 0, len = key.length(); i < len; i++) {
                if (!Character.isDigit(key.charAt(i))) {
                    ret = false;
                    break;
                }
            }

            // All-digit keys also match this pattern, but the digit result is tested first below,
            // so they never reach the hex tags.
            if (key.matches("^[\\da-fA-F]+$")) {
                isAlphanumeric = true;
            }
        } else {
            return null;
        }

        if (ret) {
            if (key.length() == 15) {
                return "000110";
            } else {
                return "010010";
            }
        } else if (isAlphanumeric) {
            if (key.length() == 14) {
                return "010001";
            } else {
                return "010011";
            }
        } else {
            return "010100";
        }

    }

}

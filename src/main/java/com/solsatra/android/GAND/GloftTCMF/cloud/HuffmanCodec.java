/*
 * Implements the Huffman layer of DEFLATE. The static block builds the fixed literal/length and
 * distance decoding trees through buildCodeTree and insertNode, plus the bit-reversed fixed codes
 * used for writing. Decoding reads a symbol with decodeSymbol and then its extra bits with
 * readLengthValue or readDistanceValue. Encoding maps a length or distance to its code through
 * searchCode, then writes the code followed by the extra bits.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

import java.io.IOException;

// Huffman codec and fixed lookup tables.
final class HuffmanCodec {

    /**
     * Indexed by length code minus 257: the low 9 bits are the base length and the bits above are
     * the extra-bit count. For example 0x20B is base 11 with 1 extra bit, so code 265 covers
     * lengths 11 and 12.
     */
    private static final int[] lengthCodes = {
        0x00000003,
        0x00000004,
        0x00000005,
        0x00000006,
        0x00000007,
        0x00000008,
        0x00000009,
        0x0000000A,
        0x0000020B,
        0x0000020D,
        0x0000020F,
        0x00000211,
        0x00000413,
        0x00000417,
        0x0000041B,
        0x0000041F,
        0x00000623,
        0x0000062B,
        0x00000633,
        0x0000063B,
        0x00000843,
        0x00000853,
        0x00000863,
        0x00000873,
        0x00000A83,
        0x00000AA3,
        0x00000AC3,
        0x00000AE3,
        0x00000102
    };

    /**
     * Indexed by distance code: the low 16 bits are the base distance and the high 16 bits are the
     * extra-bit count. For example 0x00010005, code 4, covers distances 5 and 6.
     */
    private static final int[] distanceCodes = {
        0x00000001,
        0x00000002,
        0x00000003,
        0x00000004,
        0x00010005,
        0x00010007,
        0x00020009,
        0x0002000D,
        0x00030011,
        0x00030019,
        0x00040021,
        0x00040031,
        0x00050041,
        0x00050061,
        0x00060081,
        0x000600C1,
        0x00070101,
        0x00070181,
        0x00080201,
        0x00080301,
        0x00090401,
        0x00090601,
        0x000A0801,
        0x000A0C01,
        0x000B1001,
        0x000B1801,
        0x000C2001,
        0x000C3001,
        0x000D4001,
        0x000D6001
    };

    /**
     * Node 0 is the root, and each int holds two 16-bit halves laid out as insertNode writes them.
     */
    static final int[] fixedLitLenTree;
    static final int[] fixedDistTree;
    static final byte[] codeLengthOrder;
    /**
     * For each symbol, holds the bit-reversed fixed code in the low 9 bits and the code's length
     * from bit 9 up.
     */
    private static final char[] fixedLitLenCodes;
    private static final byte[] distanceCodeBits;

    static {
        char[] lengths = new char[288];
        int i = 0;
        for (; i < 144; i++) lengths[i] = 8;
        for (; i < 256; i++) lengths[i] = 9;
        for (; i < 280; i++) lengths[i] = 7;
        for (; i < 288; i++) lengths[i] = 8;
        fixedLitLenTree = buildCodeTree(9, lengths);

        char[] distLengths = new char[30];
        for (i = 0; i < 30; i++) {
            distLengths[i] = 5;
        }
        fixedDistTree = buildCodeTree(5, distLengths);

        codeLengthOrder = new byte[] {
            16, 17, 18,
            0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15
        };

        // The offsets are the first canonical code of each length. The 24 seven-bit codes start at
        // 0, the 8-bit ones at (0+24)<<1 = 48 and the 9-bit ones at (48+152)<<1 = 400. Symbols
        // from 280 up resume the 8-bit run at 48+144 = 192.
        fixedLitLenCodes = new char[287];
        for (i = 0; i < 144; i++) {
            fixedLitLenCodes[i] = makeFixedCode(i + 48, 8);
        }
        for (; i < 256; i++) {
            fixedLitLenCodes[i] = makeFixedCode(i - 144 + 400, 9);
        }
        for (; i < 280; i++) {
            fixedLitLenCodes[i] = makeFixedCode(i - 256 + 0, 7);
        }
        for (; i < 287; i++) {
            fixedLitLenCodes[i] = makeFixedCode(i - 280 + 192, 8);
        }

        distanceCodeBits = new byte[30];
        for (i = 0; i < 30; i++) {
            distanceCodeBits[i] = (byte) reverseBits(i, 5);
        }
    }

    /**
     * Code 266 reads entry 0x20D, which is base 13 plus one extra bit, so the result is 13 or 14.
     */
    static int readLengthValue(int code, BitStream bitInput) throws IOException {
        int length = lengthCodes[code - 257];
        int baseVal = length & 0x1FF;
        int extra = length >>> 9;
        if (extra > 0) {
            return baseVal + bitInput.readBits(extra);
        }
        return baseVal;
    }

    /**
     * Returns the index of an exact base match, or else the index of the last base below key, so
     * each table must be sorted by base. For key 14 the probes run 14, 7, 10, 8, 9 and stop at 9
     * (base 13).
     */
    private static int searchCode(int key, int[] codes, int mask) {
        int pos = 0;
        for (int end = codes.length - 1; pos < end; ) {
            int mid = (pos + end + 1) / 2;
            int cand = codes[mid] & mask;
            if (key == cand) return mid;
            if (key < cand) end = mid - 1;
            else pos = mid;
        }
        return pos;
    }

    /**
     * Bit 0 takes a node's upper half and bit 1 its lower half. A half of 0x8000 or more is a leaf
     * whose symbol is that value minus 0x8000. Any other nonzero half is the next node's index,
     * and 0 means no code matches, which throws IOException.
     */
    static int decodeSymbol(BitStream bitInput, int[] tree) throws IOException {
        int sym = 0;
        while (true) {
            int shift = (bitInput.readBits(1) == 0) ? 0x10 : 0;
            sym = (tree[sym] >>> shift) & 0xFFFF;
            int val = sym >= 0x8000 ? sym - 0x8000 : -1;
            if (val >= 0) {
                return val;
            }
            if (sym <= 0) {
                throw new IOException("code not found");
            }
        }
    }

    /**
     * A repeat run that would pass count is cut off at the end of the array, and the rest of the
     * run is dropped.
     */
    static char[] readCodeLengths(BitStream bitInput, int[] tree, int count) throws IOException {
        char[] lengths = new char[count];
        int i = 0;
        while (i < lengths.length) {
            int token;
            int repeats;
            char val;
            token = decodeSymbol(bitInput, tree);
            switch (token) {
                // 16 repeats the previous length 3 to 6 times, 17 writes 3 to 10 zeros, and 18
                // writes 11 plus a 7-bit count of zeros.
                case 0x10:
                    val = lengths[i - 1];
                    repeats = 3 + bitInput.readBits(2);
                    break;
                case 0x11:
                    val = 0;
                    repeats = 3 + bitInput.readBits(3);
                    break;
                case 0x12:
                    val = 0;
                    repeats = 11 + bitInput.readBits(7);
                    break;
                default:
                    lengths[i] = (char) token;
                    i++;
                    continue;
            }
            while (repeats > 0 && i < lengths.length) {
                lengths[i] = val;
                i++;
                repeats--;
            }
        }
        return lengths;
    }

    /**
     * Codes of one length are consecutive and follow symbol order, and a zero length leaves a
     * symbol out. At most 32767 leaves are allowed, so 0x8000 plus a symbol still fits in 16 bits.
     */
    public static int[] buildCodeTree(int maxLen, char[] lengths) {
        int nodeCount;
        if (lengths.length > 32767) {
            throw new RuntimeException("Too many leaves: " + lengths.length);
        }
        char[] bl_count = new char[maxLen + 1];
        for (int bits = 0; bits < lengths.length; bits++) {
            char b = lengths[bits];
            if (b > 0) {
                bl_count[b]++;
            }
        }
        // codes[len] becomes the first code of that length: the previous first code plus the
        // previous length's count, shifted left once (+ binds before <<).
        char[] codes = new char[bl_count.length + 1];
        char m = 0;
        for (int i = 1; i <= bl_count.length; i++) {
            m = (char) (m + bl_count[i - 1] << 1);
            codes[i] = m;
        }
        int[] tree = new int[Math.min(
                (1 << maxLen + 1) - 1,
                lengths.length * maxLen + 1)];
        nodeCount = 1;
        for (int sym = 0; sym < lengths.length; sym++) {
            char ln = lengths[sym];
            if (ln > 0) {
                char nc = codes[ln];
                // A code wider than ln bits means the lengths over-fill the code space. For
                // example, three symbols of length 1 throw on the third.
                if (nc > (1 << ln) - 1) {
                    throw new RuntimeException("Invalid symbol");
                }
                codes[ln]++;
                nodeCount = insertNode(tree, nodeCount, nc, ln, sym);
            }
        }
        int[] result;
        // When less than 80 percent of the array is used, the tree is copied down to exactly
        // nodeCount ints.
        if ((double) nodeCount / (double) tree.length < 0.8) {
            result = new int[nodeCount];
            System.arraycopy(tree, 0, result, 0, nodeCount);
        } else {
            result = tree;
        }
        return result;
    }

    private static int reverseBits(int val, int nbits) {
        int result = 0;
        for (int i = 0; i < nbits; i++) {
            result = result << 1;
            if ((val & (1 << i)) != 0) {
                result |= 1;
            }
        }
        return result;
    }

    /**
     * reverseBits puts the code's leading bit in bit 0; for example reverseBits(1, 5) is 16.
     */
    private static char makeFixedCode(int val, int nbits) {
        return (char) (reverseBits(val, nbits) | (nbits << 9));
    }

    static int readDistanceValue(int code, BitStream bitInput) throws IOException {
        int desc = distanceCodes[code];
        int dist = 0xFFFF & desc;
        int extra = desc >>> 16;
        if (extra > 0) {
            dist += bitInput.readBits(extra);
        }
        return dist;
    }

    /**
     * Follows code's bits from the most significant one, making inner nodes for empty halves and
     * storing a 0x8000 + sym leaf on the last bit. Node indexes stay below 32768 so they can't be
     * read as leaves. Meeting a leaf partway down means one code is a prefix of another, which
     * throws.
     */
    private static int insertNode(int[] tree, int nodeCount, int code, int length, int sym) {
        int node = 0;
        while (length > 0) {
            int shift = ((code & (1 << (length - 1))) == 0) ? 0x10 : 0;
            int val = (tree[node] >>> shift) & 0xFFFF;
            if (val == 0) {
                if (nodeCount >= 32768) {
                    throw new RuntimeException("Too many nodes: " + nodeCount);
                }
                if (length > 1) {
                    tree[node] = tree[node] | (nodeCount << shift);
                    node = nodeCount;
                    nodeCount++;
                } else {
                    tree[node] = tree[node] | ((0x8000 + sym) << shift);
                }
            } else if (val < 0x8000) {
                node = val;
            } else {
                throw new RuntimeException("Invalid tree");
            }
            length--;
        }
        return nodeCount;
    }

    static void writeFixedLiteral(int sym, BitStream bitOutput) throws IOException {
        char val = fixedLitLenCodes[sym];
        bitOutput.writeBits(val & 0x1FF, val >>> 9);
    }

    /**
     * Length 14 goes out as the 7-bit fixed code of symbol 266, followed by one extra bit of value
     * 1.
     */
    static void writeLengthCode(int length, BitStream bitOutput) throws IOException {
        int pos = searchCode(length, lengthCodes, 0x1FF);
        char token = fixedLitLenCodes[pos + 257];
        bitOutput.writeBits(token & 0x1FF, token >>> 9);
        int desc = lengthCodes[pos];
        int extra = desc >>> 9;
        if (extra > 0) {
            bitOutput.writeBits(length - (desc & 0x1FF), extra);
        }
    }

    /**
     * Distance 6 finds code 4 (base 5), so it sends code 4's 5-bit code and then one extra bit of
     * value 1.
     */
    static void writeDistanceCode(int dist, BitStream bitOutput) throws IOException {
        int pos = searchCode(dist, distanceCodes, 0xFFFF);
        bitOutput.writeBits(distanceCodeBits[pos], 5);
        int desc = distanceCodes[pos];
        int extra = desc >>> 16;
        if (extra > 0) {
            bitOutput.writeBits(dist - (desc & 0xFFFF), extra);
        }
    }
}

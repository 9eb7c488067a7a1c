package com.solsatra.android.GAND.GloftTCMF.cloud;

import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A hash function fed byte by byte, whose digest is written out, after which it starts anew (the
 * one CipherRandom draws on): SHA-1 of java.security. Kind 0 is the only one asked for.
 */
final class HashEngine {
    private final MessageDigest digest;

    HashEngine(int kind) {
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The digest's length in bytes. */
    int getSize() {
        return digest.getDigestLength();
    }

    void update(byte b) {
        digest.update(b);
    }

    void update(byte[] data, int offset, int length) {
        digest.update(data, offset, length);
    }

    /** Writes the digest at offset and starts anew; gives the digest's length. */
    int doFinal(byte[] out, int offset) {
        try {
            return digest.digest(out, offset, getSize());
        } catch (DigestException e) {
            throw new IllegalStateException(e);
        }
    }
}

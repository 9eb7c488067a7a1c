package com.solsatra.android.GAND.GloftTCMF.cloud;

import java.util.Random;

/**
 * A pseudo-random number generator driven by a hash function. Each output
 * block hashes a counter, the previous block and the seed state; the seed
 * state itself is hashed again every REKEY_INTERVAL blocks.
 */
public final class CipherRandom extends Random
{
    /** The hash function that produces the output. */
    private HashEngine cipher;

    /** The seed state, mixed into every output block. */
    private byte[] key;

    /** The counter mixed into each re-seeding of the seed state. */
    private long keyCounter;

    /** The re-seeding rate of the seed state, in blocks. */
    private static long REKEY_INTERVAL = 10;

    /** The block buffer. Must always contain valid output. */
    private byte[] block;

    /** The counter mixed into each output block. */
    private long blockCounter;

    /**
     * Creates and returns a new RNG seeded from GLLib.
     */
    public CipherRandom()
    {
        // A zero seed is ignored by setSeed, so nothing is hashed before the fields exist.
        super(0L);
        // The seed state and the block are each one digest long, so doFinal can write them in
        // place.
        cipher = new HashEngine(0);
        key = new byte[cipher.getSize()];
        keyCounter = 1;
        block = new byte[cipher.getSize()];
        blockCounter = 1;
        // Seeding runs only after key and block exist, because setSeed hashes the current key.
        setSeed(GLLib.getRandomSeed());
    }

    /**
     * Writes out an 8-byte counter to the hash function.
     * 
     * @param counter The counter.
     */
    private void writeCounter(long counter)
    {
        // All 8 bytes are always written, low byte first, so a zero counter still feeds the hash.
        for (int i = 0; i != 8; ++i)
        {
            cipher.update((byte) counter);
            counter >>>= 8;
        }
    }

    /**
     * Generates a new pseudo-random block of output in the block buffer.
     */
    private void nextBlock()
    {
        // Hash the counter, the previous block and the seed state.
        writeCounter(blockCounter++);
        // Chaining the previous block means each output depends on every block before it.
        cipher.update(block, 0, block.length);
        cipher.update(key, 0, key.length);
        cipher.doFinal(block, 0);
        // Re-seed every REKEY_INTERVAL blocks.
        if (blockCounter % REKEY_INTERVAL == 0)
        {
            // blockCounter has already been advanced, so the seed state is re-seeded after the
            // blocks that used counters 9, 19, 29 and so on: every 10 blocks.
            cipher.update(key, 0, key.length);
            writeCounter(keyCounter++);
            cipher.doFinal(key, 0);
        }
    }

    /**
     * Fills the given array with pseudo-random contents.
     */
    private void fill(byte[] bytes, int off, int len)
    {
        synchronized (this)
        {
            // A fresh block is always drawn first, so unused bytes of the last call are never
            // handed out. A call with len 0 still advances the state.
            nextBlock();
            for (int i = off, end = off + len, j = 0; i != end; ++i)
            {
                if (j == block.length)
                {
                    nextBlock();
                    j = 0;
                }
                bytes[i] = block[j++];
            }
        }
    }

    /** Fills the given array with pseudo-random contents. */
    @Override
    public final void nextBytes(byte[] bytes)
    {
        fill(bytes, 0, bytes.length);
    }

    /** Returns a pseudo-random value. */
    @Override
    public final int nextInt()
    {
        byte[] rnd = new byte[4];
        this.nextBytes(rnd);
        int r = 0;
        // Bytes are joined big-endian: 01 02 03 04 gives 0x01020304.
        for (int i = 0; i < 4; i++)
        {
            r <<= 8;
            r += rnd[i] & 0xFF;
        }
        return r;
    }

    /** Returns pseudo-random bits for the inherited methods of Random. */
    @Override
    protected int next(int bits)
    {
        return nextInt() >>> (32 - bits);
    }

    /**
     * Sets the seed of the pseudo-random generator.
     * 
     * @param rawSeed The seed material.
     */
    @Override
    public final void setSeed(long rawSeed)
    {
        // A zero seed changes nothing. Any other seed is hashed together with the current key, so
        // seeding adds to the state rather than replacing it.
        if (rawSeed != 0)
            synchronized (this)
            {
                writeCounter(rawSeed);
                cipher.update(key, 0, key.length);
                cipher.doFinal(key, 0);
            }
    }

}

package com.solsatra.android.GAND.GloftTCMF.cloud;

/** A node in a chain, holding two indices. */
public final class ChainedNode
{
    /**
     * Both indices stay -1 until set.
     */
    public int startIndex = -1;

    public int endIndex = -1;

    /** The next node in chain. */
    public ChainedNode next;

    /**
     * Clears and unlinks all nodes after this one.
     */
    public final void clear()
    {
        if (next != null)
        {
            // Recurses once per node, so the call depth equals the length of the chain.
            next.clear();
            next = null;
        }
    }
}

/*
 * Holds two ProductList objects; reset swaps in new instances, leaving any earlier references to
 * the old lists unaffected.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

public final class SlotPair
{
    ProductList primaryBuffer;
    ProductList secondaryBuffer;

    public SlotPair()
    {
        primaryBuffer = new ProductList();
        secondaryBuffer = new ProductList();
    }

    public final void reset()
    {
        new String();
        new String();
        primaryBuffer = new ProductList();
        secondaryBuffer = new ProductList();
    }
}

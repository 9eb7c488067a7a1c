/*
 * Holds four float components in a public array, initially all zero.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

public final class Vec4
{
    public float values[];

    public Vec4()
    {
        values = new float[4];
    }
}

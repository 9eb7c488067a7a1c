/*
 * Holds three float components in a public array, which the no-argument constructor fills with
 * zeros.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

public final class Vec3
{
    public Vec3()
    {
        values = new float[3];
    }

    public Vec3(float f, float f1, float f2)
    {
        values = (new float[] { f, f1, f2 });
    }

    public float values[];
}

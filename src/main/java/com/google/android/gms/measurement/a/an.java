/*
 * Plain holder of three package-visible mutable long fields.
 */
package com.google.android.gms.measurement.a;

public final class an
{
    long ana;
    long anb;
    long anc;

    public an()
    {
    }
}

// Stand-in for an absent message type of Play services measurement, with only the members these
// fragments call; it has no fields.
package com.google.android.gms.c;

public final class o extends ap
{
    public static o[] vE() { return new o[0]; }
}

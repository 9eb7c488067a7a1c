// Stand-in for an absent message type of Play services measurement, with only the members these
// fragments call; it has no fields.
package com.google.android.gms.c;

public final class z extends ap
{
    public static z[] vN() { return new z[0]; }
}

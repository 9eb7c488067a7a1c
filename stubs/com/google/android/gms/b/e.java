// Stand-in for an absent class of Play services (its version), with only the member these
// fragments use; the library is absent, so it is 0.
package com.google.android.gms.b;

public final class e
{
    public static final int aiJ = 0;
}

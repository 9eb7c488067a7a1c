// Stand-in for an absent class of Play services (a setting), with only the member these fragments
// use; it is off.
package com.google.android.gms.b.b;

public final class e
{
    public static final boolean agP = false;
}

// Stand-in for an absent class of Play services measurement (helpers of its protocol-buffer
// messages), with only the members these fragments call.
package com.google.android.gms.c;

import java.util.Arrays;

public final class ao
{
    public static final Object alj = new Object();

    public static boolean equals(Object[] a, Object[] b) { return Arrays.equals(a, b); }

    public static boolean equals(long[] a, long[] b) { return Arrays.equals(a, b); }

    public static int hashCode(Object[] a) { return Arrays.hashCode(a); }

    public static int hashCode(long[] a) { return Arrays.hashCode(a); }
}

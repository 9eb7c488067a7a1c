// Stand-in for an absent class of Play services measurement (a setting flag), with only the
// members these fragments call.
package com.google.android.gms.measurement.a;

public final class ay<T>
{
    public final String aja;
    private final T value;

    ay(String key, T value) { aja = key; this.value = value; }

    public T get() { return value; }

    /** The value given for this flag in place of its own. */
    public T get(T given) { return given; }
}

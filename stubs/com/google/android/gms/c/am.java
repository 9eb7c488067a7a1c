// Stand-in for an absent class of Play services measurement (the writer of its protocol-buffer
// messages), with only the members these fragments call; the absent library supplies the writer,
// and the sizes are worked out here.
package com.google.android.gms.c;

import java.nio.charset.StandardCharsets;

public abstract class am
{
    public abstract void cB(int field, int value) throws an;

    public abstract void B(int field, String value) throws an;

    public abstract void u(int field, boolean value) throws an;

    public abstract void a(int field, ap message) throws an;

    public abstract void a(int field, long value) throws an;

    public abstract void b(int field, long value) throws an;

    /** The bytes of a varint. */
    public static int j(long value)
    {
        return (70 - Long.numberOfLeadingZeros(value | 1)) / 7;
    }

    /** The bytes of a field's tag. */
    public static int gZ(int field)
    {
        return j(field << 3);
    }

    public static int cC(int field, int value)
    {
        return gZ(field) + j(value);
    }

    public static int c(int field, long value)
    {
        return gZ(field) + j(value);
    }

    /** The bytes of a string with its length before it. */
    public static int dP(String value)
    {
        int length = value.getBytes(StandardCharsets.UTF_8).length;
        return j(length) + length;
    }

    public static int C(int field, String value)
    {
        return gZ(field) + dP(value);
    }

    public static int b(int field, ap message)
    {
        int length = message.vF();
        return gZ(field) + j(length) + length;
    }
}

// Stand-in for an absent class of Play services measurement (the wire format of its
// protocol-buffer messages), with only the members these fragments call.
package com.google.android.gms.c;

public final class aq
{
    public static final String[] alm = new String[0];
    public static final long[] all = new long[0];

    /** Skips the field whose tag was just read; false for a tag it can't skip (a group's). */
    public static boolean a(al input, int tag) throws an
    {
        switch(tag & 7)
        {
            case 0: input.vT(); return true;
            case 1: input.gW(input.getPosition() + 8); return true;
            case 2: int length = input.vS(); input.gW(input.getPosition() + length); return true;
            case 5: input.gW(input.getPosition() + 4); return true;
            default: return false;
        }
    }

    /** How many fields in a row carry this tag, from the one whose tag was just read; the input stays where it was. */
    public static int b(al input, int tag) throws an
    {
        int start = input.getPosition();
        int count = 1;
        a(input, tag);
        for(; input.vQ() == tag; count++)
            a(input, tag);
        input.gW(start);
        return count;
    }
}

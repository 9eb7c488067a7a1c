// Stand-in for an absent class of Play services measurement (the base of its protocol-buffer
// messages), with only the members these fragments call.
package com.google.android.gms.c;

import java.io.UnsupportedEncodingException;

public abstract class ap
{
    /** The size of the message once worked out; -1 before. */
    protected volatile int alk = -1;

    /** Writes the fields; a message of no fields writes nothing. */
    public void a(am output) throws an
    {
    }

    /** The size of the fields in bytes. */
    protected int vF()
    {
        return 0;
    }

    /** Reads the fields up to the end of the input, skipping those a message doesn't know. */
    public ap a(al input) throws an, UnsupportedEncodingException
    {
        for(int tag = input.vQ(); tag != 0 && aq.a(input, tag); tag = input.vQ());
        return this;
    }
}

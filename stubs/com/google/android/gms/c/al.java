// Stand-in for an absent class of Play services measurement (the reader of its protocol-buffer
// messages), with only the members these fragments call; the absent library supplies the reader.
package com.google.android.gms.c;

import java.io.UnsupportedEncodingException;

public abstract class al
{
    /** The next tag, or 0 at the end of the input. */
    public abstract int vQ() throws an;

    public abstract int vS() throws an;

    public abstract boolean vR() throws an;

    public abstract long vT() throws an;

    public abstract String readString() throws an, UnsupportedEncodingException;

    /** Reads a message of the input into the given one. */
    public abstract void b(ap message) throws an, UnsupportedEncodingException;

    /** Ends the input this many bytes on; returns the end it had. */
    public abstract int gU(int length) throws an;

    /** Puts back an end that gU returned. */
    public abstract void gV(int end);

    /** Moves to a position. */
    public abstract void gW(int position);

    public abstract int getPosition();

    /** The bytes left before the end. */
    public abstract int vW();
}

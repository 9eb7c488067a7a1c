// Stand-in for an absent class of Play services measurement (a part that sets itself up once),
// with only the members these fragments call.
package com.google.android.gms.measurement.a;

public abstract class cl extends ck
{
    private boolean setUp;

    cl(bx context) { super(context); }

    protected abstract void wv();

    /** Sets the part up on first use. */
    protected final synchronized void yd() { if(!setUp) { wv(); setUp = true; } }
}

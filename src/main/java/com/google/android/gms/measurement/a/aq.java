/*
 * Runs the subclass's run() after a delay by posting an ar to a Handler on the main looper, with
 * one Handler shared by every instance. r cancels any pending post and reposts, ang records when
 * the post was made, and cancel resets ang to zero so a post that still fires does nothing.
 */
package com.google.android.gms.measurement.a;

import android.os.Handler;

abstract class aq
{

    final bx alL;
    private final Runnable anf;
    boolean anh;
    /**
     * Created lazily under the class lock and shared by all instances.
     */
    private static volatile Handler ane;
    /**
     * Nonzero while a post is pending; ar treats zero as cancelled.
     */
    volatile long ang;

    aq(bx paramAppContext)
    {
        super();

        android.support.v4.a.d.c(paramAppContext);
        this.alL = paramAppContext;
        this.anh = true;
        this.anf = new ar(this);
    }

    private Handler getHandler()
    {
        if (ane != null) {
            return ane;
        }

        synchronized ( aq.class)
        {
            if (ane == null) {
                ane = new Handler(this.alL.mContext.getMainLooper());
            }
            return ane;
        }
    }

    public final void cancel()
    {
        this.ang = 0L;
        getHandler().removeCallbacks(this.anf);
    }

    public abstract void run();

    /**
     * A negative delay only cancels the pending post and schedules nothing.
     */
    public final void r(long paramLong)
    {
        cancel();
        if (paramLong >= 0L)
        {
            this.ang = this.alL.amR.currentTimeMillis();
            if (!getHandler().postDelayed(this.anf, paramLong)) {
                this.alL.wM().anX.f("Failed to schedule delayed post. time", Long.valueOf(paramLong));
            }
        }
    }
}

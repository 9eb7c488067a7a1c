/*
 * Posted Runnable for an aq. When it fires on the main looper it hands itself to alL.wL().b
 * instead of running, and the task's run() is invoked only off the main looper and only if the
 * task is still pending and anh is set.
 */
package com.google.android.gms.measurement.a;

import android.os.Looper;

final class ar
    implements Runnable
{
    private aq ani;

    ar(aq paramDelayedTask)
    {
        this.ani = paramDelayedTask;
    }

    @Override
    public final void run()
    {
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            this.ani.alL.wL().b(this);
            return;
        }
        // Reading ang and then clearing it makes one post trigger run() at most once, and a cancel
        // made before this point suppresses it.
        boolean bool = this.ani.ang != 0L;
        this.ani.ang = 0L;
        if (bool && this.ani.anh) {
            this.ani.run();
        }
    }
}

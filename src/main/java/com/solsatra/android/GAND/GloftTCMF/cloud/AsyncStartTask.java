/*
 * Runnable that calls d.k() and prints the stack trace of any exception instead of rethrowing it.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

final class AsyncStartTask
    implements Runnable
{
    public final void run()
    {
        try
        {
            android.support.v4.a.d.k();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
}

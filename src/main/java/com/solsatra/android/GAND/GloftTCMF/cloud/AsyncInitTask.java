/*
 * Runnable that calls d.j() and prints the stack trace of any exception instead of rethrowing it.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

final class AsyncInitTask
    implements Runnable
{
    public final void run()
    {
        try
        {
            android.support.v4.a.d.j();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
}

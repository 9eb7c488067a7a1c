// Stand-in for an absent class of Play services measurement (the context its parts share), with
// only the members these fragments call.
package com.google.android.gms.measurement.a;

import android.content.Context;
import android.util.Log;

public class bx
{
    Context mContext;
    final Clock amR = System::currentTimeMillis;
    private final Worker worker = new Worker();
    private final Logs logs = new Logs();

    Worker wL() { return worker; }

    Logs wM() { return logs; }

    interface Clock { long currentTimeMillis(); }

    /** Runs tasks off the main thread. */
    static final class Worker { void b(Runnable task) { new Thread(task).start(); } }

    static final class Logs { final Warnings anX = new Warnings(); }

    static final class Warnings
    {
        void f(String message, Object value) { Log.w("Measurement", message + ": " + value); }

        void eh(String message) { Log.w("Measurement", message); }
    }
}

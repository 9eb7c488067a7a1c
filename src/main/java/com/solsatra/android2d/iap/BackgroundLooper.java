/*
 * Runs checkPendingTransaction on a background thread prepared with its own Looper.
 */
package com.solsatra.android2d.iap;

import android.os.Looper;

final class BackgroundLooper implements Runnable
{
    @Override
    public final void run() {
        Looper.prepare();
        BillingManager.checkPendingTransaction();
        Looper.loop();
    }
}

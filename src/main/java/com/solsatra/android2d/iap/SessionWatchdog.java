/*
 * Background loop that checks every 2 seconds whether a billing check is due.
 */
package com.solsatra.android2d.iap;

import com.solsatra.android2d.iap.utils.DeviceInfo;

import java.util.Objects;

final class SessionWatchdog extends Thread
{
    @Override
    public final void run() {
        BillingManager.autoStarted = true;
        try {
            while (true) {
                final long currentTimeMillis = System.currentTimeMillis();
                final long n = BillingManager.transactionTime;
                // A check is due when 30 minutes (1800000 ms) have passed since transactionTime,
                // the network is up, the state is 10 or 11, and no check is already pending.
                if (currentTimeMillis - n > 1800000L && DeviceInfo.isNetworkAvailable() && (BillingManager.instance.state == 10 || BillingManager.instance.state == 11) && !BillingManager.pendingRefund) {
                    BillingManager.pendingRefund = true;
                    new Thread(new BillingCheckRunnable(Objects.requireNonNull(BillingManager.instance), (byte)0)).start();
                    // Resetting the time means the next check cannot come for another 30 minutes.
                    BillingManager.transactionTime = System.currentTimeMillis();
                }
                Thread.sleep(2000L);
            }
        }
        catch (Exception ex) {}
    }
}

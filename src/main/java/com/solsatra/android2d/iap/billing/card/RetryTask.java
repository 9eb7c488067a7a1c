/*
 * Schedules a delayed transaction check on one lazily created Timer, handing the owner and retry
 * count to the task through static fields.
 */
package com.solsatra.android2d.iap.billing.card;

import java.util.Timer;
import java.util.TimerTask;

final class RetryTask
extends TimerTask
{
  private static int retryCount;
  private static CardBilling owner;
  private static Timer timer;
  
  public static void schedule2(long paramLong, int paramInt, CardBilling paramCardBilling)
  {
    // Each call overwrites these static fields, so a pending task runs with the most recent count
    // and owner.
    retryCount = paramInt;
    owner = paramCardBilling;
    if (timer == null) {
      timer = new Timer();
    }
    timer.schedule(new RetryTask(), paramLong);
  }
  
  public final void run()
  {
    // Runs on the Timer's thread, not the caller's.
    owner.checkTransaction(retryCount);
  }
}

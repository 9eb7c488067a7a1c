/*
 * Times out the wait for a reply with one static Timer. schedule3 ignores its argument and always
 * waits 30000 ms. run unregisters replyReceiver, ignoring any exception, and sets result 2 unless
 * receiverUnregistered is true and the device is online.
 */
package com.solsatra.android2d.iap.sms;

import com.solsatra.android2d.iap.BillingManager;
import com.solsatra.android2d.iap.utils.AppContext;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.c.f;

final class TimeoutTask extends TimerTask {
	private static Timer timer;

	public static void schedule3(long milisseconds) {
		timer = new Timer();
		timer.schedule(new TimeoutTask(), 30000);
	}

	/**
	 * timer stays null until schedule3 has run, so stop must be called only after it.
	 */
	public static void stop() {
		timer.cancel();
		f.atI = 2;
	}

	@Override
	public final void run() {
		try {
			AppContext.getContext().unregisterReceiver(SmsPurchase.replyReceiver);
		} catch (Exception e) {
		}

		if (!BillingManager.receiverUnregistered || !AppContext.isOnline())
			BillingManager.setResult(2);

		BillingManager.getState();
	}
}

/*
 * Sends smsBody to the owner's short code on a separate thread. Before sending it registers a new
 * SmsResultReceiver for the k_smsIntendName action, which the PendingIntent fires with the send
 * status. An empty short code ends with error -5. If sending throws, the first failure removes the
 * order code and retries through startSending, and the second failure gives up with error -1.
 */
package com.solsatra.android2d.iap.sms;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import com.solsatra.android.GAND.GloftTCMF.R;
import com.solsatra.android2d.iap.BillingManager;
import com.solsatra.android2d.iap.IapConstants;
import com.solsatra.android2d.iap.utils.AppContext;
import com.solsatra.android2d.iap.utils.IapPrefs;

import javax.microedition.c.f;

final class SmsSendThread extends Thread {

	private SmsPurchase owner;

	SmsSendThread(SmsPurchase owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {

		try {
			String number = owner.shortCode;
			if (!SmsPurchase.isNotEmpty(number)) {
				BillingManager.setResult(3);
				BillingManager.setErrorCode(-5);
				return;
			}

			// Both the request code and the flags are 0.
			PendingIntent pi = PendingIntent.getBroadcast(
					AppContext.getContext(), 0, new Intent(
							AppContext.getString(R.string.k_smsIntendName)), 0);
			AppContext.getContext().registerReceiver(
					new SmsResultReceiver(owner),
					new IntentFilter(AppContext
							.getString(R.string.k_smsIntendName)));
			SmsManager sms = SmsManager.getDefault();
			sms.sendTextMessage(number, null, owner.smsBody, pi, null);

			f.atI = 1;
		} catch (Throwable e) {
			// Trace: the count goes from 0 to 1, the order code and its trailing space are
			// removed, and the send is retried; the next failure raises it to 2, which ends the
			// purchase.
			++SmsPurchase.sendAttempts;
			if (SmsPurchase.sendAttempts < 2) {
				if (SmsPurchase.sendAttempts == 1)
					owner.smsBody = owner.smsBody.replace(
							BillingManager.getConfig(AppContext
									.getString(R.string.k_glorder)) + " ", "");
				owner.startSending();
				return;
			} else {
				SmsPurchase.sendAttempts = 0;
				BillingManager.setWaiting(false);
				IapPrefs.putSecurePref(IapConstants.encodedStrings[0], "0");
				BillingManager.setResult(3);
				BillingManager.setErrorCode(-1);
			}
		}
		// Reached only after a send call that returned normally or after the final failure; the
		// retry path and the empty-number path return before it.
		BillingManager.setReservedOption(false);
	}
};

/*
 * Handles the single sent-status broadcast for the SMS, delivered through SmsSendThread's
 * PendingIntent. Result -1 (RESULT_OK) moves the purchase to state 12, registers replyReceiver
 * unless receiverPaused is set, starts the 30-second timeout and stores the payment key, selected
 * index and selected item in secure preferences. Code 2, which SmsManager defines as radio off,
 * gives error -1, and every other code gives -9. The receiver always unregisters itself after one
 * broadcast.
 */
package com.solsatra.android2d.iap.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.solsatra.android2d.iap.BillingManager;
import com.solsatra.android2d.iap.IapConstants;
import com.solsatra.android2d.iap.utils.AppContext;
import com.solsatra.android2d.iap.utils.IapPrefs;

import javax.microedition.c.f;

final class SmsResultReceiver extends BroadcastReceiver {
	SmsResultReceiver(SmsPurchase smsPurchase) {
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		switch (getResultCode()) {
		case -1:
			BillingManager.setWaiting(true);
			// State 12 is what SmsReplyReceiver requires before it will read any reply.
			BillingManager.setResult(12);
			if (!BillingManager.receiverPaused)
				AppContext.getContext().registerReceiver(
						SmsPurchase.replyReceiver,
						new IntentFilter(
								"android.provider.Telephony.SMS_RECEIVED"));
			TimeoutTask.schedule3(30000L);
			IapPrefs.incrementCounter();
			// The secure flag at encodedStrings[0] becomes "1" here; every failure path sets it to
			// "0".
			IapPrefs.putSecurePref(IapConstants.encodedStrings[0], "1");
			IapPrefs.putSecurePref(IapConstants.encodedStrings[1],
					BillingManager.fetchPaymentKey());
			IapPrefs.putSecurePref(IapConstants.encodedStrings[2],
					String.valueOf(BillingManager.getSelectedIndex()));
			IapPrefs.putSecurePref(IapConstants.encodedStrings[6],
					BillingManager.getSelectedItem());
			f.atI = 2;
			break;

		case -2:
		case -3:
		case -4:
		default:
			BillingManager.setWaiting(false);
			BillingManager.setResult(3);
			BillingManager.setErrorCode(-9);
			IapPrefs.putSecurePref(IapConstants.encodedStrings[0], "0");
			f.atI = 2;
			break;

		case 2:
			BillingManager.setWaiting(false);
			BillingManager.setResult(3);
			BillingManager.setErrorCode(-1);
			IapPrefs.putSecurePref(IapConstants.encodedStrings[0], "0");
			f.atI = 2;
			break;
		}
		AppContext.getContext().unregisterReceiver(this);
	}
}

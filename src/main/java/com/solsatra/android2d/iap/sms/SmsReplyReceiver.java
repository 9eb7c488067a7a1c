/*
 * Reads incoming SMS while a purchase waits for the operator's reply. It acts only when the first
 * flag is set, nothing is consumed and the state is 12, which SmsResultReceiver sets after a
 * successful send. For each message body, a code from parseShortCode that passes verifyCode marks
 * success, saves the payload under index 38, stops the timeout and unregisters this receiver.
 * Otherwise parseReplyCode checks for an error reply, and a code found among the first six
 * IapConstants.errorCodes ends the purchase with error -14.
 */
package com.solsatra.android2d.iap.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.solsatra.android2d.iap.BillingManager;
import com.solsatra.android2d.iap.IapConstants;
import com.solsatra.android2d.iap.utils.AppContext;
import com.solsatra.android2d.iap.utils.IapPrefs;

public final class SmsReplyReceiver extends BroadcastReceiver {

	/**
	 * The argument is ignored, so this receiver keeps no reference to its purchase.
	 */
	SmsReplyReceiver(SmsPurchase p) {
	}

	// Reads the error code of a "#E-" reply whose trailing key, reversed,
	// matches the payment key; 0 otherwise
	private static int parseReplyCode(String text) {
		int code = 0;
		// With no "#E-" in the text the offset is -1, substring throws, the exception is caught,
		// and 0 is returned.
		int offset = text.lastIndexOf("#E-");
		if (text.length() >= offset + 9) {
			try {
				String sub = text.substring(offset, offset + 9);
				int startCode = sub.indexOf("-");
				int endCode = sub.lastIndexOf("-");
				if (startCode < endCode) {
					// The code keeps its leading dash, so it reads as negative: for "#E-3-DCBA",
					// characters 5 to 8 give "DCBA", reversed to "ABCD", and the method returns -3
					// when that equals the payment key, ignoring case.
					String strCode = sub.substring(startCode, startCode + 2);
					String strSig = sub
							.substring(endCode + 1, endCode + 1 + 4);
					String sig = "" + strSig.charAt(3) + strSig.charAt(2)
							+ strSig.charAt(1) + strSig.charAt(0);
					if (sig.equalsIgnoreCase(BillingManager.fetchPaymentKey()))
						code = Integer.parseInt(strCode);
				}
			} catch (Exception e) {
			}
		}
		return code;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		try {
			if (AppContext.getContext() == null)
				AppContext.setContext(context);
			BillingManager.getState();
			if (!IapPrefs.isFirstFlagSet() || IapPrefs.isConsumed() || BillingManager.getState() != 12)
				return;

			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				Object[] pdus = (Object[]) bundle.get("pdus");
				SmsMessage[] smsMsg = new SmsMessage[pdus.length];
				for (int i = 0; i < smsMsg.length; i++) {
					smsMsg[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
					String text = smsMsg[i].getMessageBody();

					String code = SmsPurchase.parseShortCode(text);
					// A matching confirmation returns at once, so PDUs after it are not examined.
					if (!code.equals("") && BillingManager.verifyCode(code)) {
						IapPrefs.putSecurePref(IapConstants.encodedStrings[5],
								"1");
						IapPrefs.savePref(AppContext.extractPayload(text),
								39);
						TimeoutTask.stop();
						AppContext.getContext().unregisterReceiver(this);
						return;
					} else {
						int errorCode = parseReplyCode(text);
						if (errorCode != 0) {
							boolean isError = false;
							// Only the first six entries of errorCodes are compared.
							for (int j = 0; j < 6; j++) {
								if (IapConstants.errorCodes[j] == errorCode)
									isError = true;
							}

							if (isError) {
								BillingManager.setWaiting(false);
								BillingManager.setResult(3);
								BillingManager.setErrorCode(-14);
								IapPrefs.putSecurePref(
										IapConstants.encodedStrings[0], "0");
								TimeoutTask.stop();
								try {
									AppContext.getContext().unregisterReceiver(
											this);
								} catch (Exception e) {
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}
}

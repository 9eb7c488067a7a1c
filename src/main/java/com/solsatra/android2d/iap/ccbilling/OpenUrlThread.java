/*
 * Opens the purchase URL with a view intent, then records the pending purchase in secure prefs:
 * flag "1", payment key, tier index and selected item. Finally it reports result 2. It is started
 * by CcBilling.startPurchase, and the owner argument is not kept.
 */
package com.solsatra.android2d.iap.ccbilling;

import android.content.Intent;
import android.net.Uri;

import com.solsatra.android2d.iap.BillingManager;
import com.solsatra.android2d.iap.IapConstants;
import com.solsatra.android2d.iap.utils.AppContext;
import com.solsatra.android2d.iap.utils.IapPrefs;

import javax.microedition.c.f;

final class OpenUrlThread extends Thread
{
	private String url;

	OpenUrlThread(CcBilling owner, String url)
	{
		super();
		this.url = url;
	}

	public final void run()
	{
		//open CCBilling URL
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		AppContext.getContext().startActivity(i);

		// update state
		f.atI = 2;
		IapPrefs.putSecurePref(IapConstants.encodedStrings[0], "1");
		IapPrefs.putSecurePref(IapConstants.encodedStrings[1], BillingManager.fetchPaymentKey());
		IapPrefs.putSecurePref(IapConstants.encodedStrings[2], String.valueOf(BillingManager.getSelectedIndex()));

		// save item to be able to retrieve it later
		IapPrefs.putSecurePref(IapConstants.encodedStrings[6], BillingManager.getSelectedItem());

		// Result 2 is set only after every pref above has been written.
		BillingManager.setResult(2);
	}
}

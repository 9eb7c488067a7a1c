/*
 * Checks the configured url, store id, game code and payment key, then sets result 1 and starts
 * HttpPurchaseThread with them. That thread reads and writes startTime, cancelled and suspended on
 * this object while it waits for a download to pause, so these fields are shared across threads.
 */
package com.solsatra.android2d.iap.httpbilling;

import com.solsatra.android.GAND.GloftTCMF.R;
import com.solsatra.android2d.iap.BillingManager;
import com.solsatra.android2d.iap.billing.BillingBase;
import com.solsatra.android2d.iap.utils.AppContext;
import com.solsatra.android2d.iap.utils.IapPrefs;

// ------------------------------------------------------------------------

public final class HttpBilling extends BillingBase
{
	long startTime = 0;
	/**
	 * HttpPurchaseThread sets cancelled once more than 25000 ms pass after startTime while the
	 * download has not yet paused.
	 */
	long timeoutMillis = 25000;

	boolean cancelled = false;
	boolean suspended = false;

	// ------------------------------------------------------------------------

	public HttpBilling()
	{
		super();

		// set billing name
		billingName = AppContext.getString(R.string.k_HTTPBilling);
	}

	// ------------------------------------------------------------------------

	@Override
	public final void startPurchase(String productId)
	{
		// These values go to HttpPurchaseThread by position: purl becomes baseUrl, igp becomes
		// currency, devKey becomes lang and time becomes payload.
		String sId = this.storeId,
			user = this.authUser,
			purl = this.authKey,
			igp = BillingManager.getGameCodeIgp(),
			price = BillingManager.fetchPaymentKey(),
			devKey = BillingManager.getDeviceKey(),
			locale = IapPrefs.getPrefByIndex(46),
			purl2 = this.url,
			time = String.valueOf(IapPrefs.getLastTimeMillis());

		// user, devKey, locale and time are not validated. Config failures end in result 3 with
		// error -5.
		if (!isNotEmpty(purl2) ||
			!isNotEmpty(sId) ||
			!isNotEmpty(igp) ||
			!isNotEmpty(price))
		{
			BillingManager.setResult(3);
			BillingManager.setErrorCode(-5);
			return;
		}

		// An empty product id gets its own error -2. It is checked after the config, so a config
		// error takes precedence.
		if (!isNotEmpty(productId))
		{
			BillingManager.setResult(3);
			BillingManager.setErrorCode(-2);
			return;
		}

		//set state
		BillingManager.setResult(1);

		//start purchase
		new HttpPurchaseThread(this, user, purl, purl2, productId, sId, igp, price, devKey, locale, time).start();
	}
}

// ------------------------------------------------------------------------

package com.solsatra.android2d.iap.httpbilling;

import com.solsatra.android2d.iap.BillingManager;
import com.solsatra.android2d.iap.utils.DeviceInfo;
import com.solsatra.android2d.iap.utils.IapRequest;
import com.solsatra.android2d.iap.utils.IapPrefs;

final class HttpPurchaseThread extends Thread
{
	private HttpBilling owner;
	private String baseUrl;
	private String username;
	private String url;
	private String productId;
	private String storeId;
	private String currency;
	private String price;
	private String lang;
	private String locale;
	private String payload;

	// ------------------------------------------------------------------------

	HttpPurchaseThread(
		HttpBilling owner, String username, String baseUrl, String url,
		String productId, String storeId, String currency, String price,
		String lang, String locale, String payload)
	{
		super();

		this.owner = owner;
		this.baseUrl = baseUrl;
		this.username = username;
		this.url = url;
		this.productId = productId;
		this.storeId = storeId;
		this.currency = currency;
		this.price = price;
		this.lang = lang;
		this.locale = locale;
		this.payload = payload;
	}

	// ------------------------------------------------------------------------

	public final void run()
	{
		// send request
		IapRequest pr =
			new IapRequest(new DeviceInfo(username, baseUrl), true);

		// Set only when the network is down or the purchase was cancelled. It is reported after
		// the download has been resumed.
		boolean failed = false;

		// A running download is paused first, and startTime marks the start of the timeout window.
		if (DeviceInfo.isDownloading())
		{
			// pause the download
			DeviceInfo.pauseDownload();

			// store starting time
			owner.startTime = System.currentTimeMillis();
			owner.suspended = true;
		}
		else
		{
			// update game state
			owner.suspended = false;
		}

		// check if sending should be suspended
		if (owner.suspended)
		{
			// wait while the download is being paused
			while (DeviceInfo.isDownloadPausing())
			{
				// Spins without sleeping until pausing finishes. This loop has no timeout of its
				// own.
				;
			}

			// wait until the download is paused or the timeout expires
			while (true)
			{
				// finished ?
				if (DeviceInfo.isDownloadPaused())
				{
					break;
				}

				// cancelled ?
				if (owner.cancelled)
				{
					break;
				}

				// verify elapsed time
				if ((System.currentTimeMillis() - owner.startTime) > owner.timeoutMillis)
				{
					// cancel purchase
					owner.cancelled = true;
					// continue makes the next pass hit the cancelled check and leave the loop.
					continue;
				}
			}

			// wait for game/bg thread to pause/resume (if required)
			if (!owner.cancelled)
			{
				try
				{
					// The 500 ms grace wait runs only when the purchase was not cancelled.
					Thread.sleep(500);
				}
				catch (Exception ex)
				{
					;
				}
			}
		}//suspended

		// send phone purchase request if the purchase wasn't cancelled
		if (DeviceInfo.isNetworkAvailable() && !owner.cancelled)
		{
			// Reached only with network available and no cancellation. The response is polled
			// every 50 ms with no timeout.
			pr.sendPhonePurchase(url, productId, storeId, currency, price, lang, locale, payload);

			// wait for the response
			while (!pr.checkResultCode())
			{
				// wait
				try
				{
					Thread.sleep(50);
				}
				catch (Exception ex)
				{
					;
				}

				continue;
			}
		}
		else
		{
			failed = true;
		}

		// resume game/bg thread
		if (owner.suspended)
		{
			// resume the download
			DeviceInfo.resumeDownload();
			// After resuming, startTime restarts and the thread spins without sleeping until the
			// network returns. All results below are therefore delayed until then.
			owner.suspended = false;

			// restart elapsed time
			owner.startTime = System.currentTimeMillis();

			// wait until the network is available
			while (!DeviceInfo.isNetworkAvailable())
			{
			}
		}

		if (failed)
		{
			BillingManager.setResult(3);
			BillingManager.setErrorCode(-1);
			return;
		}

		if (pr.resultCode != 0)
		{
			// set result
			BillingManager.setResult(3);

			// error code
			if (pr.resultCode == -2)
			{
				// general error
				BillingManager.setErrorCode(-1);

				// A result of -2 is reported as the general error -1. Other non-zero codes are
				// passed through unchanged.
				return;
			}
			else
				BillingManager.setErrorCode(pr.resultCode);
		}
		else
		{
			// check purchase id
			try
			{
				// Segment 2 must pass verifyCode, and a failure or exception gives error -5. Only
				// a verified response saves segment 3 into pref 39.
				if (!BillingManager.verifyCode(pr.getSegment2()))
				{
					BillingManager.setResult(3);
					BillingManager.setErrorCode(-5);
				}
				else
				{
					// store the order
					IapPrefs.savePref(pr.getSegment3(), 39);
				}
			}
			catch (Exception ex)
			{
				BillingManager.setResult(3);
				BillingManager.setErrorCode(-5);
			}
		}
	}
}

// ------------------------------------------------------------------------

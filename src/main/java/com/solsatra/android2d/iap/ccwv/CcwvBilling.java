package com.solsatra.android2d.iap.ccwv;

import android.app.Activity;
import android.provider.Settings;
import android.support.v4.a.j;

import com.solsatra.android.GAND.GloftTCMF.R;
import com.solsatra.android2d.iap.BillingManager;
import com.solsatra.android2d.iap.billing.BillingBase;
import com.solsatra.android2d.iap.utils.AppContext;
import com.solsatra.android2d.iap.utils.Cipher2;
import com.solsatra.android2d.iap.utils.DeviceInfo;
import com.solsatra.android2d.iap.utils.IapPrefs;
import com.solsatra.android2d.iap.utils.IapRequest;

import java.util.HashMap;

// ------------------------------------------------------------------------

public final class CcwvBilling extends BillingBase
{
	/**
	 * Set by startPurchase and read by VerifyRequestThread when it opens the web view. It holds
	 * only the instance that most recently started a purchase.
	 */
	public static CcwvBilling currentInstance = null;

	public CcwvBilling()
	{
		super();

		// set billing name
		billingName = AppContext.getString(R.string.k_WAPAmazonBilling);
	}

	// ------------------------------------------------------------------------

	private static String sendRequest(String url)
	{
		// Prefs 24 and 25 supply the DeviceInfo credentials. verifyPurchase reads the same pair.
		String user = IapPrefs.getPrefByIndex(24);
		String pass = IapPrefs.getPrefByIndex(25);

		// send request
		IapRequest pr =
			new IapRequest(new DeviceInfo(user, pass), true);

		// send query
		pr.sendEmptyQuery(url);

		// Polls every 50 ms with no timeout, so the calling thread blocks until checkResponseOkAlt
		// reports the request finished.
		while (!pr.checkResponseOkAlt())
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

		// Any non-zero result code yields null, which startPurchase reports as result 3 with error
		// -1.
		return (pr.resultCode == 0 ? pr.getResponse() : null);
	}

	// ------------------------------------------------------------------------

	@Override
	public final void startPurchase(String verify)
	{
		try
		{
			// save current instance for later use
			currentInstance = this;

			// values are read but not used
			IapPrefs.getLastTimeMillis();
			IapPrefs.getPrefByIndex(54);

			// 1st step: get the original url
			String url = this.url;

			// send request for the key
			String rawdata = CcwvBilling.sendRequest(url);

			if (rawdata == null)
			{
				// impossible to get a valid answer from the server
				BillingManager.setResult(3);
				BillingManager.setErrorCode(-1);
			}
			else
			{
				// get real key from response
				String realKey =
					rawdata.substring(2, rawdata.length() - 2);

				// 2nd step: open a web browser for verification

				// 1. gather device information
				String imei = DeviceInfo.getImei();
				String uuid = DeviceInfo.getHdidfv();

				String msisdn = AppContext.getJadValue(
					AppContext.getString(R.string.k_getJADGameGGI));

				// A missing property is sent as "0" in the hash, the headers and the URL alike.
				if (msisdn == null)
					msisdn = "0";

				// 2. gather system info
				String gameInfo = BillingManager.getGameCodeIgp();

				// A null live id becomes "0", while a null federation DC below becomes an empty
				// string.
				String gloftLiveID =
					j.D() == null ? "0" : j.D();

				String gloftFederationDC =
					j.z() == null ? "" : j.z();

				// 3. calculate verification hash
				String hash = AppContext.hash(
						msisdn + "_" + gloftLiveID + "_" + verify + "_" +
						(BillingManager.getSdkLevel() == 2 ? uuid : imei) + "_" +
						AppContext.getString(R.string.k_CCWVSolsatra1));

				// 4. encrypt and encode the android id

				String key = AppContext.hash(hash).substring(0, 16);
				// The IV is the hash from its seventh character onward with the server key
				// appended. The cipher key is the first 16 characters of the hash of the hash.
				String iv = hash.substring(6, hash.length()) + realKey;

				Cipher2 crypto = new Cipher2(key, iv);
				// The plaintext is a configured prefix followed by ANDROID_ID. The ciphertext is
				// then encoded before it goes into a header.
				String encrypted = crypto.encrypt(
					AppContext.getString(R.string.k_CCWVSolsatra2) +
					Settings.Secure.getString(
						AppContext.getContext().getContentResolver(),
						Settings.Secure.ANDROID_ID));
				String encoded = Cipher2.toHex(encrypted);

				// 5. put the informations together
				HashMap headers = new HashMap();
				headers.put(AppContext.getString(R.string.k_headerGGI), msisdn);
				headers.put(AppContext.getString(R.string.k_headerGLAcnum), gloftLiveID);
				headers.put(AppContext.getString(R.string.k_headerUAndroid), encoded);

				headers.put(
					AppContext.getString(R.string.k_headerGLAnonCredentials),
					j.C());

				headers.put(
					AppContext.getString(R.string.k_headerCredential),
					j.B());

				headers.put(
					AppContext.getString(R.string.k_headerFedClientID),
					j.A());

				headers.put(
					AppContext.getString(R.string.k_headerFederationDC),
					gloftFederationDC);

				// Level 2 sends only HDIDFV, level 0 sends only IMEI, and any other level sends
				// both. The hash above uses the uuid only at level 2.
				if (BillingManager.getSdkLevel() != 2)
					headers.put(AppContext.getString(R.string.k_headerIMEI), imei);

				if (BillingManager.getSdkLevel() != 0)
					headers.put(AppContext.getString(R.string.k_headerHDIDFV), uuid);

				// 6. open web browser
				((Activity) AppContext.getContext()).runOnUiThread(
					new VerifyRequestThread(
						this, url, msisdn, gloftLiveID, verify,
						hash, gameInfo, headers));
			}
		}
		catch (Exception ex)
		{
			// Any exception leaves the BillingManager result untouched. This includes a server
			// response shorter than four characters, which the substring rejects.
			;
		}
	}

	// ------------------------------------------------------------------------

	@Override
	public final void verifyPurchase()
	{
		// user, pass
		String user = IapPrefs.getPrefByIndex(24);
		String pass = IapPrefs.getPrefByIndex(25);

		// verification request
		String url = AppContext.getString(R.string.k_verificationCCBillingURL);
		String data = AppContext.getString(R.string.k_getParamPurchase_Id) + "=" + IapPrefs.getOrderToken();

		// start the verification
		BillingManager.setResult(1);

		// send request
		IapRequest pr =
			new IapRequest(new DeviceInfo(user, pass), true);

		// send verify
		pr.sendContentPurchase(url, data);

		// Same unbounded 50 ms polling, here waiting until checkResultNeg reports completion.
		while (!pr.checkResultNeg())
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
		}

		// error ?
		if (pr.resultCode != 0)
		{
			// fail
			BillingManager.setResult(3);

			// error code to set ?
			if (pr.resultCode != -1000 && DeviceInfo.isNetworkAvailable())
			{
				// This branch runs for codes other than -1000 while the network is up. The order
				// token is kept, so hasPurchaseId still returns true.
				BillingManager.setErrorCode(-1);
			}
			else
			{
				// Code -1000, or no network, reports the raw code. Both stored values are cleared,
				// so hasPurchaseId returns false afterwards.
				BillingManager.setErrorCode(pr.resultCode);

				// delete current order token
				IapPrefs.saveOrderToken("");

				// delete previous order as well
				IapPrefs.saveOrderId("");
			}
		}
		else
		{
			// success !
			BillingManager.setResult(7);

			// save the current state as order id
			IapPrefs.saveOrderId(BillingManager.getState() +  "");
		}
	}

	// ------------------------------------------------------------------------

	@Override
	public final boolean hasPurchaseId()
	{
		// a stored order token means there is a purchase_id
		String orderToken = IapPrefs.getOrderToken();
		// An empty token counts as none. verifyPurchase clears the token by saving "".
		return (orderToken != null && !orderToken.equals(""));
	}

	// ------------------------------------------------------------------------

	@Override
	public final boolean consumeErrorCode()
	{
		boolean result = false;
		
		String orderID = IapPrefs.getOrderId();

		// Only the exact string "7" restores a result. Any other stored id is left in place and
		// false is returned.
		if (orderID != null && orderID.equals("7"))
		{
			// restore the stored result
			BillingManager.setResult(AppContext.parseInt(orderID));

			// clear order id
			IapPrefs.saveOrderId("");
			
			result = true;
		}

		return result;
	}
}

// ------------------------------------------------------------------------

/*
 * Starts a card-billing purchase by building a signed query string and handing the full URL to
 * OpenUrlThread, which opens it outside the game on its own thread. The url field is also saved
 * next to a caller-supplied state string, so loadState can restore both.
 */
package com.solsatra.android2d.iap.ccbilling;

import com.solsatra.android.GAND.GloftTCMF.R;
import com.solsatra.android2d.iap.BillingManager;
import com.solsatra.android2d.iap.billing.BillingBase;
import com.solsatra.android2d.iap.crypto.Encoder;
import com.solsatra.android2d.iap.utils.AppContext;
import com.solsatra.android2d.iap.utils.DeviceInfo;
import com.solsatra.android2d.iap.utils.IapPrefs;
import com.solsatra.android2d.iap.utils.TeaCipher;

public final class CcBilling extends BillingBase
{
	public CcBilling()
	{
		super();

		// set billing name
		billingName = AppContext.getString(R.string.k_CCBilling);
	}

	@Override
	public final void startPurchase(String contentId)
	{
		//check if internet connection works
		if(!DeviceInfo.isNetworkAvailable())
		{
			// With no network the purchase ends at once with result 3 and error -1, before any key
			// is read.
			BillingManager.setResult(3);
			BillingManager.setErrorCode(-1);
			return;
		}
	
		String url = this.url;

		String gameCode = BillingManager.getGameCodeIgp();
		String tierIndex = BillingManager.getSelectedIndex() + "";
		String encKey = BillingManager.fetchPaymentKey();
		String key = BillingManager.getConfig(AppContext.getString(R.string.k_kCCBillingKey));

		// The stamp joins content id, config key and tier. It is encrypted with the payment key,
		// then encoded and hex-converted so it can be sent as one query value.
		String stamp = contentId + key + tierIndex;
		stamp = Encoder.encodeBytes(
			TeaCipher.encryptBytes(encKey.getBytes(), stamp));
		stamp = AppContext.toHex(stamp);

		// get device key
		String deviceId = BillingManager.getDeviceKey();

		// A null or empty device key is replaced by "0", so the d parameter always has a value.
		if (deviceId == null ||
			(deviceId != null && deviceId.equals("")))
		{
			deviceId = "0";
		}

		if (!isNotEmpty(url) ||
			!isNotEmpty(gameCode) ||
			!isNotEmpty(contentId) ||
			!isNotEmpty(tierIndex) ||
			!isNotEmpty(encKey))
		{
			BillingManager.setResult(3);
			BillingManager.setErrorCode(-5);
			return;
		}

		String params = "";
		params += url.contains("?") ? "" : "?";
		params += AppContext.getString(R.string.k_getParamIGPCode) + "=" + gameCode;
		params += "&" + AppContext.getString(R.string.k_getParamContent_Id) + "=" + contentId;
		params += "&" + AppContext.getString(R.string.k_getParamTier) + "=" + tierIndex;
		params += "&" + AppContext.getString(R.string.k_getParamStamp) + "=" + stamp;
		params += "&" + AppContext.getString(R.string.k_getParamD) + "=" + deviceId;


		url += params;
		

		new OpenUrlThread(this, url).start();
	}
	
	// ------------------------------------------------------------------------

	@Override
	public final void saveState(String state)
	{
		// Slots 28 and 29 must match the indices read in loadState, or state and url will not
		// round-trip.
		IapPrefs.savePref(state, 28);
		IapPrefs.savePref(url, 29);
	}

	// ------------------------------------------------------------------------
	
	@Override
	public final String loadState()
	{
		url = IapPrefs.getPrefByIndex(29);
		return IapPrefs.getPrefByIndex(28);
	}
}

/*
 * Runs a card purchase through a web payment page and checks it afterwards. startPurchase blocks
 * until a first server reply arrives, builds a verify hash and an encrypted checksum from account
 * and device values, collects the request headers, and posts a PageLoaderThread to the UI thread
 * to open the page. verifyPurchase later polls a verification request keyed by the stored order
 * token and reports the outcome through BillingManager's static setters. On success the state is
 * stored as the order id, so that consumeErrorCode can replay it once.
 */
package com.solsatra.android2d.iap.payment.ccbilling;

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

public final class CcBillingHandler extends BillingBase {

	/**
	 * Set on every startPurchase so that the page opener can reach the handler that started the
	 * purchase.
	 */
	public static CcBillingHandler current = null;

	public CcBillingHandler() {
		billingName = AppContext.getString(R.string.k_WAPCCBilling);
	}

	/**
	 * Blocks the calling thread, checking every 50 ms, until checkResponseOkAlt reports the
	 * request done; the request's header and footer come from prefs 24 and 25.
	 */
	private static String fetchResponse(String url) {
		String httpHeader = IapPrefs.getPrefByIndex(24);
		String httpFooter = IapPrefs.getPrefByIndex(25);
		IapRequest request = new IapRequest(new DeviceInfo(httpHeader, httpFooter), true);
		request.sendEmptyQuery(url);
		while (!request.checkResponseOkAlt()) {
			try {
				Thread.sleep(50);
			} catch (Exception ignored) {
			}
		}
		// Any non-zero result code gives null, which startPurchase treats as failure (result 3,
		// error -1).
		return request.resultCode == 0 ? request.getResponse() : null;
	}

	@Override
	public void startPurchase(String productId) {
		try {
			// Set before any early return, so current points to this handler even when the
			// purchase stops on a failed fetch.
			current = this;
			String lastTime = String.valueOf(IapPrefs.getLastTimeMillis());
			String vgVoid = String.valueOf(IapPrefs.getPrefByIndex(54));
			String serverurl = url;
			String response = fetchResponse(serverurl);
			if (response == null) {
				BillingManager.setResult(3);
				BillingManager.setErrorCode(-1);
				return;
			}

			// drop the two wrapping characters on each side of the response
			response = response.substring(2, response.length() - 2);
			final String imei = DeviceInfo.getImei();
			final String deviceHDIDFV = DeviceInfo.getHdidfv();
			final String ggi = AppContext.getJadValue(AppContext.getString(R.string.k_getJADGameGGI));
			// A missing GGI becomes "0", so the verify string and the GGI header never carry null.
			final String ggi_final = ggi == null ? "0" : ggi;
			final String gameName = BillingManager.getGameCodeIgp();

			// Null values are replaced by "0" and "" so that the verify string and the header map
			// hold plain strings.
			final String liveid = j.D() == null ? "0" : j.D();
			final String federationdc = j.z() == null ? "" : j.z();

			// The verify string joins GGI, live id, product id, a device id and a string resource
			// with underscores. At SDK level 2 the device id is HDIDFV; at any other level it is
			// the IMEI.
			String verify = ggi_final + "_" + liveid + "_" + productId + "_";

			if (BillingManager.getSdkLevel() == 2) {
				verify += deviceHDIDFV;
			} else
				verify += imei;

			verify += "_" + AppContext.getString(R.string.k_CCWVSolsatra1);
			// The single hash is sent as the verify parameter. Its hash, cut to 16 characters,
			// becomes the cipher key.
			verify = AppContext.hash(verify);

			String verify_final = AppContext.hash(verify)
					.substring(0, 16);

			// The cipher's second input is the verify hash without its first six characters,
			// followed by the trimmed response.
			String checksum = verify.substring(6, verify.length()) + response;

			Cipher2 cipher = new Cipher2(verify_final, checksum);
			// The encrypted text is a string resource followed by the device's ANDROID_ID, then
			// hex-encoded so it can be sent as a header value.
			checksum = cipher.encrypt(AppContext.getString(R.string.k_CCWVSolsatra2) + Settings.Secure.getString(
					AppContext.getContext().getContentResolver(), "android_id"));

			checksum = Cipher2.toHex(checksum);

			HashMap obj = new HashMap();
			obj.put(AppContext.getString(R.string.k_headerGGI), ggi_final);
			obj.put(AppContext.getString(R.string.k_headerGLAcnum), liveid);
			obj.put(AppContext.getString(R.string.k_headerUAndroid), checksum);
			obj.put(AppContext.getString(R.string.k_headerGLAnonCredentials), j.C());
			obj.put(AppContext.getString(R.string.k_headerCredential), j.B());
			obj.put(AppContext.getString(R.string.k_headerFedClientID), j.A());
			obj.put(AppContext.getString(R.string.k_headerFederationDC), federationdc);

			// SDK level 0 sends only the IMEI header, level 2 only HDIDFV, and any other level
			// both.
			if (BillingManager.getSdkLevel() != 2)
				obj.put(AppContext.getString(R.string.k_headerIMEI), imei);
			if (BillingManager.getSdkLevel() != 0)
				obj.put(AppContext.getString(R.string.k_headerHDIDFV), deviceHDIDFV);

			((Activity) AppContext.getContext()).runOnUiThread(
					new PageLoaderThread(this, serverurl, ggi_final,
							liveid, productId, verify, gameName, obj));

		} catch (Exception ignored) {
		}
	}

	@Override
	public void verifyPurchase() {
		// Sets result 1 before sending, then blocks, checking every 50 ms, until checkResultNeg
		// reports completion.
		String path = IapPrefs.getPrefByIndex(24);
		String save = IapPrefs.getPrefByIndex(25);
		String verificationURL = AppContext.getString(R.string.k_verificationCCBillingURL);
		String query = AppContext.getString(R.string.k_getParamPurchase_Id) + "="
				+ IapPrefs.getOrderToken();
		BillingManager.setResult(1);
		IapRequest request = new IapRequest(new DeviceInfo(path, save), true);
		request.sendContentPurchase(verificationURL, query);
		while (!request.checkResultNeg()) {
			try {
				Thread.sleep(50);
			} catch (Exception ignored) {
			}
		}
		if (request.resultCode != 0) {
			BillingManager.setResult(3);
			// On -1000 or with no network, the real code is reported and the token and order id
			// are cleared, so hasPurchaseId turns false. Other failures report -1 and keep the
			// token.
			if (request.resultCode == -1000 || !DeviceInfo.isNetworkAvailable()) {
				BillingManager.setErrorCode(request.resultCode);
				IapPrefs.saveOrderToken("");
				IapPrefs.saveOrderId("");
			} else
				BillingManager.setErrorCode(-1);
		} else {
			BillingManager.setResult(7);
			// consumeErrorCode acts only when this stored value is "7".
			IapPrefs.saveOrderId("" + BillingManager.getState());
		}
	}

	@Override
	public boolean hasPurchaseId() {
		// A null or empty token means no purchase is waiting for verification.
		String tk = IapPrefs.getOrderToken();
		return tk != null && !tk.equals("");
	}

	@Override
	public boolean consumeErrorCode() {
		String saveduid = IapPrefs.getOrderId();

		// Only a stored "7" matches. The value is cleared after use, so a second call returns
		// false.
		if ((saveduid == null) || (!saveduid.equals("7")))
			return false;
		BillingManager.setResult(AppContext.parseInt(saveduid));
		IapPrefs.saveOrderId("");
		return true;
	}
}

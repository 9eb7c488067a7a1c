/*
 * Carries the purchase values from startPurchase. When run, it appends them as query parameters to
 * the base URL and opens the payment page in MyWebView, passing the header map and
 * CcBillingHandler.current as the handler.
 */
package com.solsatra.android2d.iap.payment.ccbilling;

import com.solsatra.android.GAND.GloftTCMF.R;
import com.solsatra.android2d.iap.utils.AppContext;
import com.solsatra.android2d.iap.utils.MyWebView;

import java.util.HashMap;

final class PageLoaderThread extends Thread {

	private String baseUrl;
	private String gameGgi;
	private String liveId;
	private String contentId;
	private String verifyToken;
	private String gameName;
	private HashMap headers;

	PageLoaderThread(CcBillingHandler mVWGL, String url, String ggi, String r,
			String productid, String verifytoken, String gamename, HashMap obj) {
		this.baseUrl = url;
		this.gameGgi = ggi;
		this.liveId = r;
		this.contentId = productid;
		this.verifyToken = verifytoken;
		this.gameName = gamename;
		this.headers = obj;
	}

	@Override
	public void run() {
		// Every parameter starts with "&", so baseUrl must already contain a query. Values are
		// joined as they are, for example a liveId of "0" adds "&<name>=0", and the URL always
		// ends with v=1.3.
		String url2 = baseUrl
				+ "&" + AppContext.getString(R.string.k_getParamGGI) + "=" + gameGgi + "&"
				+ AppContext.getString(R.string.k_getParamGLiveId) + "=" + liveId
				+ "&" + AppContext.getString(R.string.k_getParamContentId) + "=" + contentId
				+ "&" + AppContext.getString(R.string.k_getParamVerify) + "=" + verifyToken + "&"
				+ AppContext.getString(R.string.k_getParamGame) + "=" + gameName + "&"
				+ AppContext.getString(R.string.k_getParamD) + "=" + AppContext.getDeviceId()
				+ "&v=1.3";
		MyWebView.open(CcBillingHandler.current, url2, headers);
	}
}

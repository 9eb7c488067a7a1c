/*
 * Carries the values gathered by CcwvBilling.startPurchase and, when run, appends them to the base
 * url and opens the result in MyWebView with the prepared headers. CcwvBilling posts it with
 * runOnUiThread, so run executes on the UI thread instead of being started as a thread. The caller
 * passes its verify string as contentId and its hash as verify.
 */
package com.solsatra.android2d.iap.ccwv;

import com.solsatra.android.GAND.GloftTCMF.R;
import com.solsatra.android2d.iap.utils.AppContext;
import com.solsatra.android2d.iap.utils.MyWebView;

import java.util.HashMap;

// ------------------------------------------------------------------------

final class VerifyRequestThread extends Thread
{
	private String url;
	private String ggi;
	private String liveId;
	private String contentId;
	private String verify;
	private String game;
	private HashMap headers;

	// ------------------------------------------------------------------------

	VerifyRequestThread(
		CcwvBilling owner, String url, String ggi, String liveId,
		String contentId, String verify, String game, HashMap headers)
	{
		super();

		this.url = url;
		this.ggi = ggi;
		this.liveId = liveId;
		this.contentId = contentId;
		this.verify = verify;
		this.game = game;
		this.headers = headers;
	}

	// ------------------------------------------------------------------------

	public final void run()
	{
		// Each parameter is joined with "&", so the base url must already carry a query. The fixed
		// "v=1.3" is always last.
		String crnt = url + "&" +
			AppContext.getString(R.string.k_getParamGGI) + "=" + ggi + "&" +
			AppContext.getString(R.string.k_getParamGLiveId) + "=" + liveId + "&" +
			AppContext.getString(R.string.k_getParamContentId) + "=" + contentId + "&" +
			AppContext.getString(R.string.k_getParamVerify) + "=" + verify + "&" +
			AppContext.getString(R.string.k_getParamGame) + "=" + game + "&" +
			AppContext.getString(R.string.k_getParamD) + "=" + AppContext.getDeviceId() + "&v=1.3";

		// open the web view
		MyWebView.open(CcwvBilling.currentInstance, crnt, headers);
	}
}

// ------------------------------------------------------------------------

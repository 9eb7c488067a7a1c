/*
 * Activity that shows the payment page. open stores the handler, URL and headers in static fields
 * and starts the activity, so those fields must be set before onCreate loads the URL with the
 * headers into a JavaScript-enabled WebView driven by WebClient. Pressing back with no page
 * history cancels with result 10 and error -100. A SEND_SMS permission result either sends the
 * purchase SMS, which saves the order token, or shows a permission dialog, and closes the page in
 * both cases. The URL helpers cut values out of the current page URL between fixed markers.
 */
package com.solsatra.android2d.iap.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.solsatra.android.GAND.GloftTCMF.R;
import com.solsatra.android2d.iap.BillingManager;
import com.solsatra.android2d.iap.billing.BillingBase;

import java.util.HashMap;

@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class MyWebView extends Activity {

	static BillingBase paymentHandler = null;
	private static String pageUrl;
	static HashMap<String, String> pageHeaders = new HashMap<String, String>();

	String smsDestination, smsBody;
	WebView webView = null;
	boolean loadFailed = false, closing = false;

	public static void open(BillingBase handler, String pageURL,
			HashMap<String, String> headers) {
		paymentHandler = handler;
		pageUrl = pageURL;
		pageHeaders = headers;

		Intent intent = new Intent(AppContext.getContext(), MyWebView.class);
		AppContext.getContext().startActivity(intent);
	}

	// values of the error, id and trxid parameters of the current page URL
	String getErrorFromUrl() {
		// Returns the text between "&error=" and "&message=", for example "5" from
		// "...&error=5&message=x". If either marker is missing, the bounds go wrong or the call
		// throws.
		return webView.getUrl()
				.substring(webView.getUrl().indexOf("&error=") + 7, webView.getUrl().indexOf("&message="));
	}

	String getIdFromUrl() {
		// The id runs from "&id=" up to "&trxid=", so id must come before trxid in the URL.
		String rest = webView.getUrl().substring(webView.getUrl().indexOf("&id=") + 4, webView.getUrl().length());
		return rest.substring(0, rest.indexOf("&trxid="));
	}

	String getTransactionIdFromUrl() {
		String rest = webView.getUrl().substring(webView.getUrl().indexOf("&trxid=") + 7, webView.getUrl().length());
		// The trxid ends at "&v=", for example "&trxid=ab&v=1.3" gives "ab".
		return rest.substring(0, rest.indexOf("&v="));
	}

	final void closeWebView() {
		try {
			if (webView != null)
				webView.clearHistory();
		} catch (Exception e) {
		}
		finish();

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		javax.microedition.c.f.atI = 1;
		loadFailed = false;
		setContentView(R.layout.iap_webview);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.loadUrl(pageUrl, pageHeaders);
		webView.setWebViewClient(new WebClient(this, this));
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
		}
		super.onDestroy();
		javax.microedition.c.f.atI = 2;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView != null)
				&& (!closing)) {
			// Back steps through the page history first. Only at the first page does it cancel the
			// purchase and close.
			if (!webView.canGoBack()) {
				BillingManager.setResult(10);
				BillingManager.setErrorCode(-100);
				android.support.v4.a.d.t();
				closeWebView();
			} else {
				webView.goBack();
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Only the first requested permission is checked.
		if (permissions.length > 0 && permissions[0].equals(android.Manifest.permission.SEND_SMS)) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				sendPurchaseSms();
			} else {
				// permission denied
				BillingManager.showPermissionDialog(android.Manifest.permission.SEND_SMS);
			}
		}
		closeWebView();
	}

	public final void sendPurchaseSms() {
		SmsManager sm = SmsManager.getDefault();
		sm.sendTextMessage(smsDestination, null, smsBody, null, null);
		// The purchase id header is saved as the order token, which verifyPurchase later sends and
		// hasPurchaseId checks.
		IapPrefs.saveOrderToken(pageHeaders.get(AppContext.getString(R.string.k_headerVBGamerPurchaseID)));
		System.currentTimeMillis();
		BillingBase.onPurchaseSmsSent();
	}
}

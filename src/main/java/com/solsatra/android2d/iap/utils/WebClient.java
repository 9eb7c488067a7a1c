/*
 * Ends a purchase by watching where the payment WebView goes. An sms: link is stopped, its
 * destination and body are stored on the page, and SEND_SMS is asked for. A finished page or a
 * load error sets BillingManager's result and closes the page. The page's closing flag makes
 * onPageFinished report at most one outcome.
 */
package com.solsatra.android2d.iap.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsatra.android2d.iap.BillingManager;

/**
 * Follows the payment page: the page it ends on tells the outcome, "&error=" a failure and
 * "&id=...&trxid=" an order to verify; an sms: link sends the purchase SMS.
 */
public final class WebClient extends WebViewClient {
    private final MyWebView page;
    private final Activity activity;

    public WebClient(MyWebView page, Activity activity) {
        this.page = page;
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Any other scheme returns false, so the WebView loads it itself.
        if (!url.startsWith("sms:")) {
            return false;
        }
        Uri uri = Uri.parse(url);
        // Everything from '?' on is dropped, so "12345?body=Hi" gives the destination "12345".
        page.smsDestination = uri.getSchemeSpecificPart().split("\\?")[0];
        page.smsBody = uri.getQueryParameter("body");
        String[] sms = { android.Manifest.permission.SEND_SMS };
        if (Build.VERSION.SDK_INT >= 23) {
            // Request code 0 is the same code that the older-release branch hands straight to the
            // page.
            activity.requestPermissions(sms, 0);
        } else {
            // Before Android 6 the install grants it.
            page.onRequestPermissionsResult(0, sms, new int[] { PackageManager.PERMISSION_GRANTED });
        }
        // Returning true keeps the WebView from trying to load the sms: link.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Once an outcome is reported, later page loads report nothing.
        if (page.closing) {
            return;
        }
        // The error test comes first, so a URL holding both "&error=" and "&trxid=" counts as a
        // failure.
        if (url.contains("&error=")) {
            page.closing = true;
            BillingManager.setResult(3);
            BillingManager.setErrorCode(AppContext.parseIntSafe(page.getErrorFromUrl()));
            page.closeWebView();
        } else if (url.contains("&trxid=")) {
            page.closing = true;
            // Both ids are saved before the verification thread starts.
            IapPrefs.saveOrderToken(page.getIdFromUrl());
            IapPrefs.savePref(page.getTransactionIdFromUrl(), 39);
            // Verification runs off the thread that delivers this callback, and the page closes
            // without waiting for it.
            new Thread() {
                @Override
                public void run() {
                    MyWebView.paymentHandler.verifyPurchase();
                }
            }.start();
            page.closeWebView();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Setting closing here means onPageFinished reports nothing more for the load that failed.
        page.loadFailed = true;
        page.closing = true;
        BillingManager.setResult(3);
        BillingManager.setErrorCode(-1);
        page.closeWebView();
    }
}

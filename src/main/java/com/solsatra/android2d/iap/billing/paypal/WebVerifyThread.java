/*
 * Opens the purchase page in MyWebView for the active WapPayPalBilling instance and passes the
 * prepared headers. The page URL is the base URL with ggi, account number, content id, verify
 * hash, game code, device id and v=1.3 appended as parameters. It is passed to runOnUiThread, so
 * run executes on the UI thread.
 */
package com.solsatra.android2d.iap.billing.paypal;

import com.solsatra.android.GAND.GloftTCMF.R;
import com.solsatra.android2d.iap.utils.AppContext;
import com.solsatra.android2d.iap.utils.MyWebView;

import java.util.HashMap;

final class WebVerifyThread
extends Thread
{
  private String url;
  private String ggi;
  private String liveId;
  private String contentId;
  private String verify;
  private String game;
  private HashMap headers;
  
  /**
   * The billing argument is not stored. run uses WapPayPalBilling.currentInstance, which
   * startPurchase sets just before.
   */
  WebVerifyThread(WapPayPalBilling paramWapPayPalBilling, String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, HashMap paramHashMap)
  {
    this.url = paramString1;
    this.ggi = paramString2;
    this.liveId = paramString3;
    this.contentId = paramString4;
    this.verify = paramString5;
    this.game = paramString6;
    this.headers = paramHashMap;
  }
  
  public final void run()
  {
    // Every parameter starts with "&", so the base URL must already hold a query. Values are
    // appended as they are, e.g. ggi "0" gives "&<GGI name>=0".
    MyWebView.open(WapPayPalBilling.currentInstance, this.url + "&" + AppContext.getString(R.string.k_getParamGGI) + "=" + this.ggi + "&" + AppContext.getString(R.string.k_getParamGLiveId) + "=" + this.liveId + "&" + AppContext.getString(R.string.k_getParamContentId) + "=" + this.contentId + "&" + AppContext.getString(R.string.k_getParamVerify) + "=" + this.verify + "&" + AppContext.getString(R.string.k_getParamGame) + "=" + this.game + "&" + AppContext.getString(R.string.k_getParamD) + "=" + AppContext.getDeviceId() + "&v=1.3", this.headers);
  }
}

/*
 * Runs web-based billing. startPurchase fetches a server response, derives a hash and an encrypted
 * device header, then opens a web view on the UI thread with these values. verifyPurchase posts
 * the stored order token to a verification URL and saves result 7 to preferences on success.
 * hasPurchaseId reports whether a token is pending, and consumeErrorCode replays a saved result 7
 * once. The network waits block the calling thread with 50 ms polling, so these calls must stay
 * off the UI thread.
 */
package com.solsatra.android2d.iap.billing.paypal;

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

public final class WapPayPalBilling extends BillingBase {

    /**
     * Static so that WebVerifyThread can pass the active instance to the web view. It is set at
     * the start of each startPurchase.
     */
    public static WapPayPalBilling currentInstance;

    /**
     * Reads the device ids from preference slots 24 and 25 and polls without limit. Returns null
     * on a non-zero result code, otherwise the response body.
     */
    private static String fetchResponse(String url) {
        String deviceID_GPlay = IapPrefs.getPrefByIndex(24);
        String deviceID = IapPrefs.getPrefByIndex(25);

        IapRequest iapRequest = new IapRequest(new DeviceInfo(deviceID_GPlay, deviceID), true);
        iapRequest.sendEmptyQuery(url);
        while (!iapRequest.checkResponseOkAlt()) {
            try {
                Thread.sleep(50);
            }
            catch (Exception e) {
            }
        }
        
        if (iapRequest.resultCode != 0) {
            return null;
        }
        
        return iapRequest.getResponse();
    }

    public WapPayPalBilling() {
        this.billingName = AppContext.getString(R.string.k_WAPPayPalBilling);
    }

    @Override
    public void startPurchase(String contentId) {
        try {
            currentInstance = this;

            IapPrefs.getLastTimeMillis();
            IapPrefs.getPrefByIndex(54);

            String url = this.url;
            
            String response = fetchResponse(url);
            if(response == null)
            {
            	BillingManager.setResult(3);
    			BillingManager.setErrorCode(-1);
    			return;
            }
            
            // Strip the two leading and trailing characters of the response
            response = response.substring(2, response.length() - 2);

            String deviceId = DeviceInfo.getImei();
            String deviceIdFV = DeviceInfo.getHdidfv();

            String ggi = AppContext.getJadValue(AppContext.getString(R.string.k_getJADGameGGI));
            // The fallbacks keep the text "null" out of the hash input: "0" for ggi and the
            // account number, "" for the credentials.
            if (ggi == null)
                ggi = "0";

            String game = BillingManager.getGameCodeIgp();
            String glAcNum = (j.D() == null) ? "0" : j.D();

            String glAnonCredentials = (j.z() == null) ? "" : j.z();
            
            // Joins ggi, account number, content id, a device id and a resource string with
            // underscores before hashing, e.g. "0_0_A1_X_R". SDK level 2 uses the HDIDFV id in
            // place of the IMEI. The result is also sent as the verify parameter.
            String cyper1 = AppContext.hash(ggi + "_" + glAcNum + "_" + contentId + "_"
                    + (BillingManager.getSdkLevel() == 2 ? deviceIdFV : deviceId) + "_"
                    + AppContext.getString(R.string.k_CCWVSolsatra1));
            // The key is the first 16 characters of the hash of cyper1. The second cipher argument
            // is cyper1 from index 6 followed by the trimmed response, so both rely on the hash
            // being longer than 16 characters.
            String mCyper1 = AppContext.hash(cyper1).substring(0, 16);
            String mCyper2 = cyper1.substring(6, cyper1.length());
            // Encrypts a resource string followed by the Android ID, then hex-encodes the result
            // for use as a header value.
            String asciiToSh = Cipher2.toHex(new Cipher2(mCyper1, mCyper2 + response).encrypt(AppContext.getString(R.string.k_CCWVSolsatra2)
                    + Settings.Secure.getString(AppContext.getContext().getContentResolver(), "android_id")));

            HashMap headers = new HashMap();
            headers.put(AppContext.getString(R.string.k_headerGGI), ggi);
            headers.put(AppContext.getString(R.string.k_headerGLAcnum), glAcNum);
            headers.put(AppContext.getString(R.string.k_headerUAndroid), asciiToSh);

            headers.put(AppContext.getString(R.string.k_headerGLAnonCredentials), j.C());
            headers.put(AppContext.getString(R.string.k_headerCredential), j.B());
            headers.put(AppContext.getString(R.string.k_headerFedClientID), j.A());
            headers.put(AppContext.getString(R.string.k_headerFederationDC), glAnonCredentials);

            // SDK level 2 omits the IMEI header, level 0 omits the HDIDFV header, and any other
            // level sends both.
            if (BillingManager.getSdkLevel() != 2) {
                headers.put(AppContext.getString(R.string.k_headerIMEI), deviceId);
            }
            if (BillingManager.getSdkLevel() != 0) {
                headers.put(AppContext.getString(R.string.k_headerHDIDFV), deviceIdFV);

            }

            Activity activity = (Activity) AppContext.getContext();
            // runOnUiThread calls WebVerifyThread's run on the UI thread rather than starting it
            // as a thread, because the web view needs that thread.
            activity.runOnUiThread(new WebVerifyThread(this,url,ggi,glAcNum,contentId,cyper1,game,headers));
        }
        catch (Exception e) {
        }
    }

    @Override
    public void verifyPurchase() {
        String deviceID_GPlay = IapPrefs.getPrefByIndex(24);
        String deviceID = IapPrefs.getPrefByIndex(25);

        String url = AppContext.getString(R.string.k_verificationCCBillingURL);
        // The body is a single form field, name=token, holding the stored order token.
        String postData = String.valueOf(AppContext.getString(R.string.k_getParamPurchase_Id)) + "=" + IapPrefs.getOrderToken();

        // Set before the blocking request, so callers see result 1 while polling is in progress.
        BillingManager.setResult(1);

        IapRequest iapRequest = new IapRequest(new DeviceInfo(deviceID_GPlay, deviceID), true);

        iapRequest.sendContentPurchase(url, postData);

        while (!iapRequest.checkResultNeg()) {
            try {
                Thread.sleep(50);
            }
            catch (Exception e) {
            }
        }
        
        if (iapRequest.resultCode != 0) {
            BillingManager.setResult(3);
            
            // With a code other than -1000 and the network up, only -1 is reported and the token
            // is kept for another attempt. Otherwise the real code is reported and both the stored
            // token and the order id are cleared, so hasPurchaseId becomes false.
            if (iapRequest.resultCode != -1000 && DeviceInfo.isNetworkAvailable()) {
            	BillingManager.setErrorCode(-1);
            }
            else {
                BillingManager.setErrorCode(iapRequest.resultCode);
                IapPrefs.saveOrderToken("");
                IapPrefs.saveOrderId("");
            }
        }
        else {
            BillingManager.setResult(7);
            // Saves the state as text, and consumeErrorCode acts only when that text is "7".
            IapPrefs.saveOrderId(String.valueOf(BillingManager.getState()));
        }
    }

    @Override
	public boolean hasPurchaseId() {
        final String token = IapPrefs.getOrderToken();
        // Both null and the empty string mean no pending purchase.
        return (token != null && !token.equals(""));
	}

	@Override
	public boolean consumeErrorCode() {
    	final String res = IapPrefs.getOrderId();
    	// Replays a saved result 7 once: the value is cleared after use, so a second call returns
    	// false.
    	if(res != null && res.equals("7"))
    	{
    		BillingManager.setResult(AppContext.parseInt(res));
    		IapPrefs.saveOrderId("");
    		return true;
    	}
    	
    	return false;
	}
}

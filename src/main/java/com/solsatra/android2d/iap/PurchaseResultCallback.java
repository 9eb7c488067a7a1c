/*
 * Turns a purchase response bundle into a message or a billing failure. The bundle is cleared
 * afterwards.
 */
package com.solsatra.android2d.iap;

import android.os.Bundle;

import com.solsatra.android2d.iap.utils.ResponseCallback;

import org.json.JSONObject;

final class PurchaseResultCallback extends ResponseCallback
{
    @Override
    public final void onResponse(final Bundle bundle) {
        // Only when "a5" is 2 and "a6" is 403 or 429 can a message be shown. Any other "a6" value
        // gives error -1, and any other "a5" value gives error -5.
        if (bundle.getInt("a5") == 2) {
            final int int1 = bundle.getInt("a6");
            if (int1 == 403 || int1 == 429) {
                final String string = bundle.getString("a4");
                String string2 = "";
                try {
                    // If "a4" is not JSON or lacks "message", the exception is swallowed and
                    // string2 stays empty, which leads to error -5 below.
                    final JSONObject jsonObject = new JSONObject(string);
                    string2 = jsonObject.getString("message");
                    jsonObject.getString("code");
                }
                catch (Exception ex) {}
                if (string2 != null && !string2.equals("")) {
                    android.support.v4.a.d.v();
                    BillingManager.showMessage(string2);
                }
                else {
                    BillingManager.setResult(3);
                    BillingManager.setErrorCode(-5);
                }
            }
            else {
                BillingManager.setResult(3);
                BillingManager.setErrorCode(-1);
            }
        }
        else {
            BillingManager.setResult(3);
            BillingManager.setErrorCode(-5);
        }
        bundle.clear();
    }
}

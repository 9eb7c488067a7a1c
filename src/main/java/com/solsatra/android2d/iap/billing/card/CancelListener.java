/*
 * Handles a cancel of the purchase confirmation dialog by reporting result 3, unless the purchase
 * was confirmed first.
 */
package com.solsatra.android2d.iap.billing.card;

import android.content.DialogInterface;

import com.solsatra.android2d.iap.BillingManager;

final class CancelListener implements DialogInterface.OnCancelListener {

    CancelListener(DialogThread dialogThread) {
    }

    public final void onCancel(DialogInterface dialog) {
        if (!CardBilling.purchaseConfirmed) {
            BillingManager.setResult(3);
        }
        // Cleared on every cancel, so a confirmation never carries over to the next dialog.
        CardBilling.purchaseConfirmed = false;
    }
}

/*
 * Clicking cancel marks the billing outcome as result 3 with error code -16.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        BillingManager.setResult(3);
        BillingManager.setErrorCode(-16);
    }
}

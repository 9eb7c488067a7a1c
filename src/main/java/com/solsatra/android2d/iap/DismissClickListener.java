/*
 * Clicking closes the dialog and clears BillingManager.alertShowing so another alert can be
 * tracked.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        dialogInterface.dismiss();
        BillingManager.alertShowing = false;
    }
}

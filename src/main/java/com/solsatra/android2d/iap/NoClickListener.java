/*
 * Handles the No button of the resend dialog: dismisses the shared displayable and records result
 * 2 with error code -100, matching its Back key handler.
 */
package com.solsatra.android2d.iap;

import android.view.View;

final class NoClickListener implements View.OnClickListener
{
    NoClickListener(ResendDialogThread dialogThread)
    {
    }

    @Override
    public final void onClick(View view)
    {
        BillingManager.instance.displayable.dismiss();
        BillingManager.setResult(2);
        BillingManager.setErrorCode(-100);
    }
}

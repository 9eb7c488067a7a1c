/*
 * Handles the Cancel button of the confirmation dialog with the same steps as its Back key
 * handler: cancel the displayable, result 10, error code -100.
 */
package com.solsatra.android2d.iap;

import android.view.View;

final class CancelClickListener2 implements View.OnClickListener
{
    CancelClickListener2(ConfirmDialogThread dialogThread)
    {
    }

    @Override
    public final void onClick(View view)
    {
        BillingManager.instance.displayable.cancel();
        BillingManager.setResult(10);
        BillingManager.setErrorCode(-100);
        android.support.v4.a.d.t();
    }
}

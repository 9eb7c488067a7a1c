/*
 * Handles the Yes button of the resend dialog: restarts the purchase with the billing's saved
 * state, then dismisses the shared displayable.
 */
package com.solsatra.android2d.iap;

import android.view.View;

final class YesClickListener implements View.OnClickListener
{
    private ResendDialogThread owner;
    
    YesClickListener(ResendDialogThread dialogThread)
    {
        owner = dialogThread;
    }

    @Override
    public final void onClick(View view)
    {
     owner.billing.startPurchase(owner.billing.loadState());
        BillingManager.instance.displayable.dismiss();
    }
}

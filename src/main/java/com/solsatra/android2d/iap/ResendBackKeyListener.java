/*
 * Handles keys on the resend dialog: a released Back key does what the No button does, dismissing
 * the displayable and recording result 2 with error code -100.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ResendBackKeyListener implements DialogInterface.OnKeyListener
{
    ResendBackKeyListener(ResendDialogThread dialogThread)
    {
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyevent)
    {
        if (i == KeyEvent.KEYCODE_BACK && keyevent.getAction() == KeyEvent.ACTION_UP)
        {
            BillingManager.instance.displayable.dismiss();
            BillingManager.setResult(2);
            BillingManager.setErrorCode(-100);
        }
        // All keys are consumed.
        return true;
    }
}

/*
 * Handles keys on the dialog built by ConfirmDialogThread: a released Back key cancels the shared
 * displayable and records result 10 with error code -100, as the Cancel button does.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener2 implements DialogInterface.OnKeyListener
{

    BackKeyListener2(ConfirmDialogThread dialogThread)
    {
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyevent)
    {
        if (i == KeyEvent.KEYCODE_BACK && keyevent.getAction() == KeyEvent.ACTION_UP)
        {
            BillingManager.instance.displayable.cancel();
            BillingManager.setResult(10);
            BillingManager.setErrorCode(-100);
            android.support.v4.a.d.t();
        }
        // All keys are consumed, so no other key reaches the dialog's own handling.
        return true;
    }
}

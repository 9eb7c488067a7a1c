/*
 * Handles the OK button of the message alert by recording result 10 and cancelling the dialog; the
 * constructor argument is not kept.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;

final class AlertOkListener implements DialogInterface.OnClickListener
{
    AlertOkListener(AlertDialogThread alertThread)
    {
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        BillingManager.setResult(10);
        dialoginterface.cancel();
    }
}

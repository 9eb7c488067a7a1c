/*
 * Handles keys on the alert built by AlertDialogThread, turning a released Back key into the same
 * result 10 and cancel that the OK button gives.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class AlertBackKeyListener implements DialogInterface.OnKeyListener
{
    AlertBackKeyListener(AlertDialogThread alertThread)
    {
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyevent)
    {
        if (i == KeyEvent.KEYCODE_BACK && keyevent.getAction() == KeyEvent.ACTION_UP)
        {
            BillingManager.setResult(10);
            dialogInterface.cancel();
        }
        // Every key, not only Back, is reported as handled.
        return true;
    }
}

/*
 * Dismiss handler for a dialog: releasing the back key (code 4, action 1 is ACTION_UP) closes it
 * and clears alertShowing. Every key is consumed.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener
{
    @Override
    public final boolean onKey(final DialogInterface dialogInterface, final int n, final KeyEvent keyEvent) {
        // Acting only on key-up prevents the dismissal from running twice, once for press and once
        // for release.
        if (n == 4 && keyEvent.getAction() == 1) {
            dialogInterface.dismiss();
            BillingManager.alertShowing = false;
            javax.microedition.c.f.atI = 2;
        }
        return true;
    }
}

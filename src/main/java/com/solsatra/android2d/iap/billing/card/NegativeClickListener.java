/*
 * Turns the negative button into a cancel of the dialog, so CancelListener handles it the same way
 * as any other cancel.
 */
package com.solsatra.android2d.iap.billing.card;

import android.content.DialogInterface;

final class NegativeClickListener implements DialogInterface.OnClickListener {

    NegativeClickListener(DialogThread dialogThread) {
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}

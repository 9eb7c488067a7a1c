/*
 * Builds the purchase confirmation dialog for one content id and stores it on the owning
 * CardBilling without showing it. ShowDialogThread shows it, so it must run after this build has
 * stored the dialog. Each listener receives this thread, which lets the positive one reach the
 * owner and content id.
 */
package com.solsatra.android2d.iap.billing.card;

import android.app.AlertDialog;

import com.solsatra.android2d.iap.utils.AppContext;

final class DialogThread
extends Thread
{
  final CardBilling owner;
  final String contentId;
  
  DialogThread(CardBilling paramCardBilling, String paramString)
  {
    this.owner = paramCardBilling;
    this.contentId = paramString;
  }
  
  public final void run()
  {
    // Reset first, so this dialog's cancel reports result 3 unless OK is pressed.
    CardBilling.purchaseConfirmed = false;
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(AppContext.getContext());
    localBuilder.setMessage(this.owner.confirmMessage)
                .setCancelable(true)
                .setPositiveButton(CardBilling.getOkLabel(),new PositiveClickListener(this))
                .setNegativeButton(CardBilling.getCancelLabel(),new NegativeClickListener(this))
                .setOnCancelListener(new CancelListener(this));
    this.owner.confirmDialog = localBuilder.create();
  }
}

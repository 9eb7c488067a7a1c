/*
 * Starts the card purchase for the dialog's content id when OK is pressed, then marks the purchase
 * as confirmed.
 */
package com.solsatra.android2d.iap.billing.card;

import android.content.DialogInterface;

final class PositiveClickListener
implements DialogInterface.OnClickListener
{
  private DialogThread dialogThread;
  
  PositiveClickListener(DialogThread paramDialogThread)
  {
    this.dialogThread = paramDialogThread;
  }
  
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.dialogThread.owner.startPurchase(this.dialogThread.contentId);
    // Set after startPurchase returns. While it is true, CancelListener skips result 3, and
    // DialogThread resets it for the next dialog.
    CardBilling.purchaseConfirmed = true;
  }
}

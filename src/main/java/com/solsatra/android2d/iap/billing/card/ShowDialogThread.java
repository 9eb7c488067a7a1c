/*
 * Shows the dialog that DialogThread stored on the owner, so it must run after that build.
 */
package com.solsatra.android2d.iap.billing.card;

final class ShowDialogThread
extends Thread
{
  private CardBilling owner;
  
  ShowDialogThread(CardBilling paramCardBilling)
  {
    this.owner = paramCardBilling;
  }
  
  public final void run()
  {
    this.owner.confirmDialog.show();
  }
}

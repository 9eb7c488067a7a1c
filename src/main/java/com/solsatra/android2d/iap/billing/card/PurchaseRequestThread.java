/*
 * Sends one card purchase request built from the owner's card, account and device fields, plus the
 * item id and payload. It then blocks, polling every 50 ms until a result pair is parsed. A
 * non-zero result code sets result 3 with that code. Success stores the pair's second element as
 * the owner's order id and requests the transaction check with retry count 0.
 * onPurchaseRequestSent is called before the wait starts.
 */
package com.solsatra.android2d.iap.billing.card;

import com.solsatra.android2d.iap.BillingManager;
import com.solsatra.android2d.iap.utils.DeviceInfo;
import com.solsatra.android2d.iap.utils.IapRequest;

final class PurchaseRequestThread
extends Thread
{
  private CardBilling owner;
  private String itemId;
  private String payload;
  
  PurchaseRequestThread(CardBilling paramCardBilling, String paramString1, String paramString2)
  {
    this.owner = paramCardBilling;
    this.itemId = paramString1;
    this.payload = paramString2;
  }
  
  public final void run()
  {
    IapRequest localIapRequest = new IapRequest(new DeviceInfo(this.owner.deviceIdGPlay, this.owner.deviceId), true);
    String str1 = this.owner.purchaseUrl;
    String str2 = this.owner.cardNumber;
    String str3 = this.owner.cardPassword;
    String str4 = this.owner.price;
    String str5 = this.owner.cardType;
    String str6 = this.owner.cardAmount;
    String str7 = this.owner.channelId;
    String str8 = this.owner.accountId;
    String str9 = this.itemId;
    String str10 = this.owner.gameId;
    String str11 = CardBilling.getDeviceModel();
    String str12 = CardBilling.getOsVersion();
    String str13 = CardBilling.getLanguage();
    String str14 = CardBilling.getCountry();
    String str15 = this.owner.extraData;
    String str16 = this.payload;
    localIapRequest.sendCardPurchase(str1, str2, str3, str4, str5, str6, str7, str8, str9, str10, str11, str12, str13, str14, str16);
    this.owner.onPurchaseRequestSent();
    String[] arrayOfString;
    // Has no upper bound: it keeps polling until parseResultPair returns non-null, and an
    // interrupted sleep is ignored.
    while((arrayOfString = localIapRequest.parseResultPair()) == null) {
      try
      {
        Thread.sleep(50L);
      }
      catch (Exception localException) {}
    }
    if (localIapRequest.resultCode != 0)
    {
      BillingManager.setResult(3);
      BillingManager.setErrorCode(localIapRequest.resultCode);
    }
    else
    {
      // Index 1 of the pair becomes the order id that SignedRequestThread later signs and sends.
      this.owner.orderId = arrayOfString[1];
      this.owner.checkTransaction(0);
    }
  }
}

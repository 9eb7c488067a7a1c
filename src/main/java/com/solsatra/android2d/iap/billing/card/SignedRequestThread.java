/*
 * Checks a card transaction. It signs the owner's order id, account id and the current time with
 * an MD5 hex digest, sends them to the check URL, and polls every 50 ms for the result. A zero
 * result code sets result 7. Otherwise a retry count of 4 or less reschedules through RetryTask
 * with the count plus one, and a higher count sets result 3 with the error code.
 */
package com.solsatra.android2d.iap.billing.card;

import com.solsatra.android2d.iap.BillingManager;
import com.solsatra.android2d.iap.utils.DeviceInfo;
import com.solsatra.android2d.iap.utils.IapRequest;

import java.math.BigInteger;
import java.security.MessageDigest;

final class SignedRequestThread
extends Thread
{
  private CardBilling owner;
  private int retryCount;
  
  SignedRequestThread(CardBilling paramCardBilling, int paramInt)
  {
    this.owner = paramCardBilling;
    this.retryCount = paramInt;
  }
  
  public final void run()
  {
    IapRequest localIapRequest = new IapRequest(new DeviceInfo(this.owner.deviceIdGPlay, this.owner.deviceId), true);
    // The same timestamp string goes both into the digest and into the request.
    String str1 = Long.toString(System.currentTimeMillis());
    String str3;
    try
    {
      MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
      String str2 = this.owner.orderId + "_" + this.owner.accountId + "_" + str1 + "_SALT_PLACEHOLDER";
      localMessageDigest.update(str2.getBytes());
      byte[] arrayOfByte = localMessageDigest.digest();
      BigInteger localBigInteger = new BigInteger(1, arrayOfByte);
      // The width is twice the digest length, so MD5's 16 bytes give "%032x" and leading zero
      // bytes stay as zeros. Signum 1 keeps the number non-negative.
      str3 = String.format("%0" + (arrayOfByte.length << 1) + "x", new Object[] { localBigInteger });
    }
    catch (Exception localException1)
    {
      // If hashing fails, no request is sent and error code -11 is reported.
      BillingManager.setResult(3);
      BillingManager.setErrorCode(-11);
      return;
    }
    localIapRequest.sendTransactionCheck(this.owner.checkUrl, this.owner.orderId, str1, this.owner.accountId, str3);
    while (!localIapRequest.checkResultFlag()) {
      try
      {
        Thread.sleep(50L);
      }
      catch (Exception localException2) {}
    }
    if (localIapRequest.resultCode != 0)
    {
      // Counts 0 through 4 each schedule another check, so a chain from 0 makes six checks and
      // stops at count 5.
      if (this.retryCount > 4)
      {
        BillingManager.setResult(3);
        BillingManager.setErrorCode(localIapRequest.resultCode);
      }
      else
      {
        // Timer delays are in milliseconds, so the next check starts after 5 ms.
        RetryTask.schedule2(5L, this.retryCount + 1, this.owner);
      }
    }
    else {
      BillingManager.setResult(7);
    }
  }
}

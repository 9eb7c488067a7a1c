/*
 * Prepaid card billing in two calls of startPurchase. The first shows a confirmation on the UI
 * thread. A second call, made while that dialog still shows, fills the request fields from the
 * feed's credential pair, the device key and the game code, then starts a PurchaseRequestThread.
 * Whether confirmDialog is showing is the only thing that tells the two calls apart. After that,
 * onPurchaseRequestSent reports result 1 to BillingManager, and each checkTransaction starts a
 * SignedRequestThread with its retry count.
 */
package com.solsatra.android2d.iap.billing.card;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;

import com.solsatra.android.GAND.GloftTCMF.R;
import com.solsatra.android2d.iap.BillingManager;
import com.solsatra.android2d.iap.billing.BillingBase;
import com.solsatra.android2d.iap.utils.AppContext;

import java.util.Locale;

/**
 * Prepaid card billing: the player confirms, the card purchase is sent, and the transaction is
 * then checked until the server settles it. The card's fields come from the feed.
 */
public final class CardBilling extends BillingBase {
    static boolean purchaseConfirmed;
    String confirmMessage;
    AlertDialog confirmDialog;
    public String deviceIdGPlay;
    public String deviceId;
    public String purchaseUrl;
    public String checkUrl;
    public String cardNumber;
    public String cardPassword;
    public String cardType;
    public String cardAmount;
    public String channelId;
    public String accountId;
    public String gameId;
    public String extraData;
    String orderId;

    public CardBilling() {
        billingName = AppContext.getString(R.string.k_CardBilling);
    }

    static String getOkLabel() {
        return AppContext.getLocalizedString(R.string.btn_ok);
    }

    static String getCancelLabel() {
        return AppContext.getLocalizedString(R.string.btn_canel);
    }

    static String getDeviceModel() {
        return Build.MODEL;
    }

    static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    static String getLanguage() {
        return BillingManager.getLanguage();
    }

    static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Asks the player first; the confirm button calls this again while the dialog still shows,
     * and then the purchase is sent.
     */
    @Override
    public void startPurchase(String contentId) {
        // With no dialog, or one already dismissed, this call only asks the player; nothing is
        // sent until the next call, which must come while the dialog shows.
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmMessage = getText("purchase_confirm");
            Activity activity = (Activity) AppContext.getContext();
            // Both runnables are posted in this order on the UI thread and get this instance and
            // the content id.
            activity.runOnUiThread(new DialogThread(this, contentId));
            activity.runOnUiThread(new ShowDialogThread(this));
            return;
        }
        deviceIdGPlay = authUser;
        deviceId = authKey;
        // A purchase URL already set is kept; otherwise the billing method's url is used.
        if (purchaseUrl == null) {
            purchaseUrl = url;
        }
        accountId = BillingManager.getDeviceKey();
        gameId = BillingManager.getGameCodeIgp();
        // The stamp is the MD5 hex of content, account and price joined by underscores, e.g.
        // "42_abc_0.99".
        new PurchaseRequestThread(this, contentId, AppContext.hash(contentId + "_" + accountId + "_" + price)).start();
    }

    void onPurchaseRequestSent() {
        BillingManager.setResult(1);
    }

    void checkTransaction(int retry) {
        new SignedRequestThread(this, retry).start();
    }
}

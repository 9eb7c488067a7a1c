package com.solsatra.android2d.iap.billing;

import com.solsatra.android2d.iap.BillingManager;
import com.solsatra.android2d.iap.utils.AppContext;

import java.util.Hashtable;

/**
 * One billing method of one catalog item, as the shop feed gives it, and the way a purchase is
 * made with it. The feed's billing attributes fill the public fields of the same name, its texts
 * the table that getText reads. Each kind of billing overrides the purchase steps it has.
 */
public class BillingBase {
    /** The billing kind: one of the k_*Billing names. */
    public String billingName;
    public String url;
    public String shortCode;
    /** The credential pair that requests carry (pref slots 24 and 25). */
    public String authUser;
    public String authKey;
    public String storeId;
    public String profileId;
    public String alias;
    /** SMS billing: the first word of the order SMS, the item code and the SMS type. */
    public String orderPrefix;
    public String itemCode;
    public String type;
    public String price;
    public String currency;
    public String formattedPrice;
    public String description;
    public String subtitle;
    public String receipt;
    public int billingType;
    public int actionCode;
    public final Hashtable<String, String> texts = new Hashtable<>();

    public String getText(String name) {
        return texts.get(name);
    }

    public static boolean isNotEmpty(String value) {
        return AppContext.isNotEmpty(value);
    }

    /** A WAP page has sent the purchase SMS: the purchase waits for its confirmation. */
    public static void onPurchaseSmsSent() {
        BillingManager.setResult(2);
    }

    /** Starts the purchase of the content id. */
    public void startPurchase(String contentId) {
    }

    /** Keeps what a later resend needs, with the content id. */
    public void saveState(String contentId) {
    }

    /** Restores what saveState kept and gives the content id back. */
    public String loadState() {
        return null;
    }

    /** Asks the server whether the pending purchase was paid. */
    public void verifyPurchase() {
    }

    public boolean hasPurchaseId() {
        return false;
    }

    /** Gives a stored result once; true when there was one. */
    public boolean consumeErrorCode() {
        return false;
    }
}

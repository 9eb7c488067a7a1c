package com.solsatra.android2d.iap.utils;

import com.solsatra.android2d.iap.billing.BillingBase;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One item of the shop feed with the billing methods it can be bought with.
 */
public final class CatalogItem {
    public String id;
    /** The billing method chosen for the item; the first one when none is. */
    public String billingLabel;
    public final Vector<BillingBase> billingOptions = new Vector<>();
    String name;
    String sku;
    long packAmount;
    String detail;
    String directIapType;
    String idList = "";
    String prefValue;
    final Hashtable<String, String> attributes = new Hashtable<>();

    public BillingBase getBilling() {
        for (BillingBase billing : billingOptions) {
            if (billing.billingName.equals(billingLabel)) {
                return billing;
            }
        }
        return billingOptions.isEmpty() ? null : billingOptions.firstElement();
    }

    public boolean hasBilling(String billingName) {
        for (BillingBase billing : billingOptions) {
            if (billing.billingName.equals(billingName)) {
                return true;
            }
        }
        return false;
    }

    public String getName() {
        return name;
    }

    public String getSku() {
        return sku;
    }

    public long getPackAmount() {
        return packAmount;
    }

    public String getDetail() {
        return detail;
    }

    public String getAttribute(String key) {
        return attributes.get(key);
    }

    /** "0" or null for an item that is not bought directly. */
    public String getDirectIapType() {
        return directIapType;
    }

    /** The ids of the contents the item gives. */
    public String[] getIdList() {
        return idList.length() == 0 ? null : idList.split(";");
    }

    public String getPrefValue() {
        return prefValue;
    }
}

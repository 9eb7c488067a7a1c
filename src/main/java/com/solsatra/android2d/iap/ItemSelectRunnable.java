/*
 * Starts the purchase of one catalog item on its own Looper thread. It looks the item up by
 * lowercased key and index, validates it first when BillingManager.hasLimit is set, then records
 * the selection and item and billing details in IapPrefs before the item's billing saves state and
 * starts the purchase. Looper.loop at the end keeps the thread handling messages posted to it
 * afterwards.
 */
package com.solsatra.android2d.iap;

import android.os.Looper;

import com.solsatra.android.GAND.GloftTCMF.R;
import com.solsatra.android2d.iap.billing.BillingBase;
import com.solsatra.android2d.iap.utils.AppContext;
import com.solsatra.android2d.iap.utils.CatalogItem;
import com.solsatra.android2d.iap.utils.IapPrefs;

final class ItemSelectRunnable implements Runnable
{
    /**
     * A positive price overrides the catalog pack amount when the amount is saved.
     */
    private long price;
    private int itemIndex;
    private String itemKey;
    
    ItemSelectRunnable(String key, int index, long itemPrice)
    {
        itemKey = key;
        itemIndex = index;
        price = itemPrice;
    }

    @Override
    public final void run()
    {
        // Prepared first so code running here can create Handlers; loop at the end then processes
        // their messages.
        Looper.prepare();
        CatalogItem catalogitem = (CatalogItem)BillingManager.instance.catalogData.parsedOrders.getItems(itemKey.toLowerCase()).get(itemIndex);
        BillingBase billingbase = catalogitem.getBilling();
        int statusCode = BillingManager.instance.catalogData.parsedOrders.statusCode;
        if (BillingManager.hasLimit)
        {
            // Validation decides whether to go on: -1000 aborts with result 3 and error -1 unless
            // the billing is SMS, 403 or 429 show the last error, and any other code proceeds.
            int errorcode = BillingManager.sendValidation(catalogitem);
            if (errorcode == -1000 && !billingbase.billingName.equals(AppContext.getString(R.string.k_SMSBilling)))
            {
                BillingManager.setResult(3);
                BillingManager.setErrorCode(-1);
                return;
            } else
            if (errorcode == 403 || errorcode == 429)
            {
                BillingManager.showMessage(BillingManager.getLastError());
                // Both early returns skip Looper.loop, so the thread ends here.
                return;
            }
            BillingManager.instance.selectedIndex = itemIndex;
            BillingManager.instance.selectedItem = itemKey;
            // The selection is persisted as strings under encoded keys before any purchase step.
            IapPrefs.putSecurePref(IapConstants.encodedStrings[2], String.valueOf(BillingManager.instance.selectedIndex));
            IapPrefs.putSecurePref(IapConstants.encodedStrings[6], BillingManager.instance.selectedItem);
            IapPrefs.saveDescription(billingbase.description);
            IapPrefs.saveSubtitle(billingbase.subtitle);
            IapPrefs.saveReceipt(billingbase.receipt);
            // Example: price 500 saves "500"; a price of 0 or less falls back to the catalog pack
            // amount for this index and key.
            IapPrefs.saveLastTimeMillis(price > 0L ? String.valueOf(price) : String.valueOf(BillingManager.getItemPackAmount(itemIndex, itemKey)));
            IapPrefs.saveIdList(catalogitem.getIdList());
            IapPrefs.savePref(catalogitem.getPrefValue(), 50);
            IapPrefs.saveInfoToPrefs(billingbase);
            IapPrefs.saveStatusCode(statusCode);
            IapPrefs.saveLastError(BillingManager.getDefaultValue(itemIndex, itemKey));
            IapPrefs.savePref(String.valueOf(BillingManager.getOldAmount(itemIndex, itemKey)), 54);
            // State is saved before startPurchase so it is already stored when the purchase
            // begins.
            billingbase.saveState(catalogitem.id);
            billingbase.startPurchase(catalogitem.id);
            // Only bundle items, compared case-insensitively, also record their SKU as the last
            // purchased bundle.
            if (itemKey.toLowerCase().equals(AppContext.getString(R.string.k_ItemBundle).toLowerCase()))
            {
                IapPrefs.saveLastPurchasedBundleInfo(BillingManager.getItemSku(itemIndex, itemKey));
            }
        } else
        {
            // Without a limit the same persistence and purchase steps run with no validation.
            BillingManager.instance.selectedIndex = itemIndex;
            BillingManager.instance.selectedItem = itemKey;
            IapPrefs.putSecurePref(IapConstants.encodedStrings[2], String.valueOf(BillingManager.instance.selectedIndex));
            IapPrefs.putSecurePref(IapConstants.encodedStrings[6], BillingManager.instance.selectedItem);
            IapPrefs.saveDescription(billingbase.description);
            IapPrefs.saveSubtitle(billingbase.subtitle);
            IapPrefs.saveReceipt(billingbase.receipt);
            IapPrefs.saveLastTimeMillis(price > 0L ? String.valueOf(price) : String.valueOf(BillingManager.getItemPackAmount(itemIndex, itemKey)));
            IapPrefs.saveIdList(catalogitem.getIdList());
            IapPrefs.savePref(catalogitem.getPrefValue(), 50);
            IapPrefs.saveInfoToPrefs(billingbase);
            IapPrefs.saveStatusCode(statusCode);
            IapPrefs.saveLastError(BillingManager.getDefaultValue(itemIndex, itemKey));
            IapPrefs.savePref(String.valueOf(BillingManager.getOldAmount(itemIndex, itemKey)), 54);
            billingbase.saveState(catalogitem.id);
            billingbase.startPurchase(catalogitem.id);
        }
        Looper.loop();
    }
}

/*
 * Confirms the payment choice in the confirmation dialog and starts billing for the item selected
 * earlier on BillingManager.instance. When built with updateBilling set, it first reads the
 * checked radio button and switches the item's billing to the matching one of three web billing
 * strings, then calls beginBilling with the dialog thread's start time and cancels the dialog.
 */
package com.solsatra.android2d.iap;

import android.view.View;
import android.widget.RadioGroup;

import com.solsatra.android.GAND.GloftTCMF.R;
import com.solsatra.android2d.iap.billing.BillingBase;
import com.solsatra.android2d.iap.utils.AppContext;
import com.solsatra.android2d.iap.utils.CatalogItem;

final class PaymentMethodClickListener implements View.OnClickListener
{
    private ConfirmDialogThread owner;
    /**
     * Radio button ids for the three choices, compared against the checked id.
     */
    private int ccOptionId;
    private int payPalOptionId;
    private int amazonOptionId;
    /**
     * When false, the radio group is not read and the item's existing billing is used.
     */
    private boolean updateInfo;

    PaymentMethodClickListener(ConfirmDialogThread dialogThread, boolean updateBilling, int ccId, int payPalId, int amazonId)
    {
        owner = dialogThread;
        updateInfo = updateBilling;
        ccOptionId = ccId;
        payPalOptionId = payPalId;
        amazonOptionId = amazonId;
    }

    @Override
    public final void onClick(View view)
    {
        int checkedId;
        if (updateInfo)
        {
            // An empty selection gives -1, which matches no option unless one of the ids is -1, so
            // the billing stays unchanged.
            checkedId = ((RadioGroup)BillingManager.instance.displayable.findViewById(R.id.RadioGroup1)).getCheckedRadioButtonId();
            CatalogItem catalogitem = (CatalogItem)BillingManager.instance.catalogData.parsedOrders.getItems(BillingManager.instance.selectedItem.toLowerCase()).get(BillingManager.instance.selectedIndex);
            BillingBase billingbase = catalogitem.getBilling();
            // Switch the item's billing to the payment method picked in the radio group
            if (checkedId == ccOptionId)
            {
                // Billing name and catalog label are set together so they agree.
                billingbase.billingName = AppContext.getString(R.string.k_WAPCCBilling);
                catalogitem.billingLabel = AppContext.getString(R.string.k_WAPCCBilling);
            } else
            if (checkedId == payPalOptionId)
            {
                billingbase.billingName = AppContext.getString(R.string.k_WAPPayPalBilling);
                catalogitem.billingLabel = AppContext.getString(R.string.k_WAPPayPalBilling);
            } else
            if (checkedId == amazonOptionId)
            {
                billingbase.billingName = AppContext.getString(R.string.k_WAPAmazonBilling);
                catalogitem.billingLabel = AppContext.getString(R.string.k_WAPAmazonBilling);
            }
        }
        // Billing begins before the dialog is cancelled, using the selection stored on the
        // instance.
        BillingManager.beginBilling(BillingManager.instance.selectedIndex, BillingManager.instance.selectedItem, owner.startTime);
        BillingManager.instance.displayable.cancel();
    }
}

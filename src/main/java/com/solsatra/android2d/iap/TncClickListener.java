/*
 * Shows the terms alert for the selected item, using the alertShowing flag so repeated taps open
 * no further alerts while it is set.
 */
package com.solsatra.android2d.iap;

import android.view.View;

import com.solsatra.android.GAND.GloftTCMF.R;
import com.solsatra.android2d.iap.utils.AppContext;
import com.solsatra.android2d.iap.utils.CatalogItem;

final class TncClickListener implements View.OnClickListener
{

    TncClickListener(ConfirmDialogThread dialogThread)
    {
    }

    @Override
    public final void onClick(View v)
    {
        if (!BillingManager.alertShowing)
        {
            BillingManager.alertShowing = true;
            int actionCode = ((CatalogItem)BillingManager.instance.catalogData.parsedOrders.getItems(BillingManager.instance.selectedItem.toLowerCase()).get(BillingManager.instance.selectedIndex)).getBilling().actionCode;
            String language = BillingManager.getLanguage();
            // Arabic falls back to English for the button label only.
            if (language.equalsIgnoreCase("AR"))
            {
                language = "EN";
            }
            String buttonText = AppContext.getLocalizedString(R.string.btn_ok, language);
            // Action code 17 labels the button Exit instead of OK.
            if (actionCode == 17)
            {
                buttonText = AppContext.getLocalizedString(R.string.btn_exit, language);
            }
            // The title comes from the catalog's tnc_title text and the body from the first
            // description.
            BillingManager.showAlert(BillingManager.getCatalog().getText("tnc_title"), BillingManager.getFirstDescription(), buttonText);
        }
    }
}

/*
 * Builds the purchase confirmation dialog for the item chosen in BillingManager.instance
 * (selectedItem and selectedIndex) and stores it in instance.displayable. Texts come from the
 * item's billing object. WAP billing turns the dialog into a payment-method selection, debug mode
 * swaps the button labels, and direct-IAP items use their own confirm and terms texts. If any
 * needed text is missing, no dialog is built and billing starts right away. The click and key
 * listeners get this thread, so they can read startTime.
 */
package com.solsatra.android2d.iap;

import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solsatra.android.GAND.GloftTCMF.R;
import com.solsatra.android2d.iap.billing.BillingBase;
import com.solsatra.android2d.iap.utils.AppContext;
import com.solsatra.android2d.iap.utils.CatalogItem;

final class ConfirmDialogThread extends Thread
{
    final long startTime;
    private int payType;
    private String payCode;
    
    /**
     * payType and payCode only serve to work out the item code that decides WAP billing. startTime
     * is kept for the listeners.
     */
    ConfirmDialogThread(final int payType, final String payCode, final long startTime) {
        this.payType = payType;
        this.payCode = payCode;
        this.startTime = startTime;
    }
    
    @Override
    public final void run() {
        // Items are looked up by the lower-cased selected item name, and the entry at
        // selectedIndex is taken.
        final CatalogItem catalogItem = (CatalogItem)BillingManager.instance.catalogData.parsedOrders.getItems(BillingManager.instance.selectedItem.toLowerCase()).get(BillingManager.instance.selectedIndex);
        final BillingBase billing = catalogItem.getBilling();
        String s = billing.getText("purchase_confirm");
        String s2 = billing.getText("ok");
        String s3 = billing.getText("later");
        final String tncTitle = BillingManager.instance.catalogData.parsedOrders.getText("tnc_title");
        final boolean wapBilling = BillingManager.isWapBilling(BillingManager.getItemCode(this.payType, this.payCode));
        AppContext.getKeyString(R.string.k_WAPCCBilling);
        // WAP billing swaps the catalog texts for app string resources for the title and both
        // buttons.
        if (wapBilling) {
            s = AppContext.getString(R.string.title_payment_selection);
            s2 = AppContext.getString(R.string.btn_ok);
            s3 = AppContext.getString(R.string.btn_canel);
        }
        // Debug mode relabels only the two buttons.
        if (BillingManager.debugMode) {
            billing.getText("hint_wp8");
            billing.getText("send_sms_wp8");
            billing.getText("phone_account_notification_wp8");
            s2 = billing.getText("confirm_wp8");
            s3 = billing.getText("back_wp8");
        }
        // Removes "|" markers and turns the two-character sequence backslash-n into the platform
        // line separator. For example, "Buy|\n100 coins" becomes "Buy", a newline, then "100
        // coins".
        String confirmText = s.replace("|", "").replace("\\n", System.getProperty("line.separator"));
        // With any label missing, billing begins at once with a 0 delay instead of showing a
        // dialog.
        if (confirmText == null || s2 == null || s3 == null) {
            BillingManager.beginBilling(BillingManager.instance.selectedIndex, BillingManager.instance.selectedItem, 0L);
        }
        else {
            int layout = BillingManager.getConfirmationLayout(catalogItem);
            // Orientation 1 is portrait and allows 10 lines, otherwise 7.
            final int maxLines = (AppContext.getContext().getResources().getConfiguration().orientation == 1) ? 10 : 7;
            BillingManager.instance.displayable = null;
            BillingManager.instance.displayable = new javax.microedition.lcdui.o(BillingManager.instance.activity);
            BillingManager.instance.displayable.requestWindowFeature(1);
            BillingManager.instance.displayable.setContentView(layout);
            // These two layouts split the text: the below-buttons text goes into textView2, and
            // confirmText becomes the above-buttons text, which later fills textView1. The
            // direct-IAP override below skips these layouts, so the split stays in place.
            if (layout == R.layout.iap_layout_osconfirmation_sp || layout == R.layout.iap_layout_osconfirmation_sp_directiap) {
                final TextView textView = (TextView)BillingManager.instance.displayable.findViewById(R.id.textView2);
                textView.setMaxLines(maxLines);
                textView.setTextSize(16.0f);
                textView.setMovementMethod(ScrollingMovementMethod.getInstance());
                final String belowText = billing.getText("purchase_confirm_below_buttons");
                confirmText = billing.getText("purchase_confirm_above_buttons");
                textView.setText(belowText);
            }
            else {
                // The selection layout replaces the confirmation layout set above. Each of the
                // three options shows only if the item has the matching billing key, otherwise it
                // is hidden with visibility 8 (GONE). Available options are checked in order
                // second, third, then first.
                if (wapBilling) {
                    // Payment method selection replaces the confirmation layout
                    BillingManager.instance.displayable.setContentView(R.layout.iap_layout_osselection_cc);
                    BillingManager.instance.displayable.findViewById(R.id.RadioGroup1);
                    final RadioButton radioButton = (RadioButton)BillingManager.instance.displayable.findViewById(R.id.RadioButton1);
                    final RadioButton radioButton2 = (RadioButton)BillingManager.instance.displayable.findViewById(R.id.RadioButton2);
                    final RadioButton radioButton3 = (RadioButton)BillingManager.instance.displayable.findViewById(R.id.RadioButton3);
                    if (catalogItem.hasBilling(AppContext.getKeyString(R.string.k_WAPPayPalBilling))) {
                        radioButton2.setText("PayPal");
                        radioButton2.setChecked(true);
                    }
                    else {
                        radioButton2.setVisibility(8);
                    }
                    if (catalogItem.hasBilling(AppContext.getKeyString(R.string.k_WAPAmazonBilling))) {
                        radioButton3.setText("Amazon");
                        radioButton3.setChecked(true);
                    }
                    else {
                        radioButton3.setVisibility(8);
                    }
                    if (catalogItem.hasBilling(AppContext.getKeyString(R.string.k_WAPCCBilling))) {
                        radioButton.setText(AppContext.getString(R.string.credit_card));
                        radioButton.setChecked(true);
                        // Both branches set layout to the selection layout, so the checks below
                        // give it the 70% landscape width, the orientation-based line limit and no
                        // terms button.
                        layout = R.layout.iap_layout_osselection_cc;
                    }
                    else {
                        radioButton.setVisibility(8);
                        layout = R.layout.iap_layout_osselection_cc;
                    }
                }
            }
            BillingManager.instance.displayable.setCancelable(false);
            BillingManager.instance.displayable.setTitle(null);
            // button1 gets the later/cancel label s3 and button2 the confirm label s2.
            final Button button = (Button)BillingManager.instance.displayable.findViewById(R.id.button1);
            final Button button2 = (Button)BillingManager.instance.displayable.findViewById(R.id.button2);
            button.setTextSize(16.0f);
            button2.setTextSize(16.0f);
            final TextView textView2 = (TextView)BillingManager.instance.displayable.findViewById(R.id.textView1);
            final ViewGroup.LayoutParams layoutParams = ((LinearLayout)BillingManager.instance.displayable.findViewById(R.id.TextLayout)).getLayoutParams();
            final int width = ((WindowManager)AppContext.getContext().getSystemService("window")).getDefaultDisplay().getWidth();
            // Only landscape (orientation 2) screens wider than 700 px get a fixed text width. For
            // example, a width of 1280 gives 1152 for the three wide layouts and 896 for the
            // others.
            if (width > 700 && AppContext.getContext().getResources().getConfiguration().orientation == 2) {
                if (layout == R.layout.iap_osconfirmation_germany || layout == R.layout.iap_layout_osconfirmation_directiap || layout == R.layout.iap_layout_osconfirmation_sp_directiap) {
                    layoutParams.width = width * 90 / 100;
                }
                else {
                    layoutParams.width = width * 70 / 100;
                }
            }
            if (!wapBilling) {
                final String directIap = catalogItem.getDirectIapType();
                // A direct-IAP type other than null or "0" swaps the text for
                // direct_iap_purchase_confirm, falling back to purchase_confirm. Only "|" is
                // stripped here, and an empty result leaves the earlier text.
                if (directIap != null && !directIap.equals("0") && layout != R.layout.iap_layout_osconfirmation_sp_directiap && layout != R.layout.iap_layout_osconfirmation_sp) {
                    String directConfirm;
                    if (billing.getText("direct_iap_purchase_confirm") == null) {
                        directConfirm = billing.getText("purchase_confirm");
                    }
                    else {
                        directConfirm = billing.getText("direct_iap_purchase_confirm");
                    }
                    if (!TextUtils.isEmpty(directConfirm)) {
                        confirmText = directConfirm.replace("|", "");
                    }
                }
            }
            // The three layouts that carry a terms button limit the text to 5 lines. The others
            // use the orientation limit.
            if (layout == R.layout.iap_osconfirmation_germany || layout == R.layout.iap_layout_osconfirmation_directiap || layout == R.layout.iap_layout_osconfirmation_sp_directiap) {
                textView2.setMaxLines(5);
            }
            else {
                textView2.setMaxLines(maxLines);
            }
            textView2.setTextSize(16.0f);
            textView2.setMovementMethod(ScrollingMovementMethod.getInstance());
            textView2.setText(BillingManager.fillPlaceholders(confirmText, catalogItem));
            button2.setText(s2);
            button.setText(s3);
            if (BillingManager.debugMode) {
                BillingManager.onStopHook();
            }
            // The confirm listener gets the WAP flag and the three radio ids so it can read the
            // chosen payment method.
            button2.setOnClickListener(new PaymentMethodClickListener(this, wapBilling, R.id.RadioButton1, R.id.RadioButton2, R.id.RadioButton3));
            button.setOnClickListener(new CancelClickListener2(this));
            BillingManager.instance.displayable.setOnKeyListener(new BackKeyListener2(this));
            // The terms button label is direct_iap_tnc_title when the item has a direct-IAP type
            // and that text is non-empty, otherwise the tnc_title read at the start, with "|"
            // removed.
            if (layout == R.layout.iap_osconfirmation_germany || layout == R.layout.iap_layout_osconfirmation_directiap || layout == R.layout.iap_layout_osconfirmation_sp_directiap) {
                final Button button3 = (Button)BillingManager.instance.displayable.findViewById(R.id.btnTnC);
                final String directIap = catalogItem.getDirectIapType();
                String tncText;
                if (directIap == null || directIap.equals("0") || TextUtils.isEmpty(tncText = BillingManager.instance.catalogData.parsedOrders.getText("direct_iap_tnc_title"))) {
                    tncText = tncTitle;
                }
                final String tncLabel = tncText.replace("|", "");
                button3.setTextSize(16.0f);
                button3.setText(tncLabel);
                BillingManager.alertShowing = false;
                button3.setOnClickListener(new TncClickListener(this));
            }
        }
    }
}

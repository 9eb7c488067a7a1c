/*
 * Builds the resend confirmation dialog and stores it as BillingManager.instance.displayable,
 * wiring Yes to restart the saved purchase and No or Back to dismiss it with result 2 and error
 * code -100. It only creates and configures the dialog; it does not show it.
 */
package com.solsatra.android2d.iap;

import android.text.method.ScrollingMovementMethod;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsatra.android.GAND.GloftTCMF.R;
import com.solsatra.android2d.iap.billing.BillingBase;
import com.solsatra.android2d.iap.utils.AppContext;

import javax.microedition.lcdui.o;

final class ResendDialogThread extends Thread
{
    /**
     * Billing whose saved state YesClickListener passes back to startPurchase.
     */
    final BillingBase billing;
    
    ResendDialogThread(BillingBase billingBase)
    {
        billing = billingBase;
    }

    @Override
    public final void run()
    {
        String message = AppContext.getRawString(R.string.cnt_resend_confirmation_india);
        String yesText = AppContext.getRawString(R.string.btn_yes);
        String noText = AppContext.getRawString(R.string.btn_no);
        String displayText = message;
        // Thai text has every | removed; other languages, or a null language, keep the message
        // unchanged.
        if (BillingManager.instance.language != null && BillingManager.instance.language.equalsIgnoreCase("th"))
        {
            displayText = message.replace("|", "");
        }
        int maxLines;
        // Orientation 1 is portrait, where the text gets 10 lines; any other orientation gets 7.
        if (AppContext.getContext().getResources().getConfiguration().orientation == 1)
        {
            maxLines = 10;
        } else
        {
            maxLines = 7;
        }
        // The shared field is replaced here, so the listeners below act on this new dialog through
        // it.
        BillingManager.instance.displayable = null;
        BillingManager.instance.displayable = new o(BillingManager.instance.activity);
        // Feature 1 requests no title bar, and it has to be set before setContentView.
        BillingManager.instance.displayable.requestWindowFeature(1);
        BillingManager.instance.displayable.setContentView(R.layout.iap_layout_osconfirmation);
        BillingManager.instance.displayable.setCancelable(false);
        BillingManager.instance.displayable.setTitle(null);
        Button button = (Button)BillingManager.instance.displayable.findViewById(R.id.button1);
        Button button1 = (Button)BillingManager.instance.displayable.findViewById(R.id.button2);
        TextView textview = (TextView)BillingManager.instance.displayable.findViewById(R.id.textView1);
        LinearLayout linearlayout = (LinearLayout)BillingManager.instance.displayable.findViewById(R.id.TextLayout);
        BillingManager.instance.displayable.findViewById(R.id.buttonLayout);
        int screenWidth = ((WindowManager)AppContext.getContext().getSystemService("window")).getDefaultDisplay().getWidth();
        android.view.ViewGroup.LayoutParams layoutparams = linearlayout.getLayoutParams();
        // On wide landscape screens the text area takes 70% of the width
        if (screenWidth > 700 && AppContext.getContext().getResources().getConfiguration().orientation == 2)
        {
            layoutparams.width = screenWidth * 70 / 100;
        }
        textview.setMaxLines(maxLines);
        textview.setTextSize(16F);
        textview.setMovementMethod(ScrollingMovementMethod.getInstance());
        textview.setText(displayText);
        // button2 carries Yes and button1 carries No.
        button1.setText(yesText);
        button.setText(noText);
        button1.setOnClickListener(new YesClickListener(this));
        button.setOnClickListener(new NoClickListener(this));
        BillingManager.instance.displayable.setOnKeyListener(new ResendBackKeyListener(this));
    }
}

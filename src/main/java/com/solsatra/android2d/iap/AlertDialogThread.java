/*
 * Shows a message alert with a single OK button, whose OK and Back handlers both record result 10
 * on BillingManager and cancel it.
 */
package com.solsatra.android2d.iap;

import android.app.AlertDialog;

import com.solsatra.android2d.iap.utils.AppContext;

final class AlertDialogThread extends Thread
{
    private String message;

    AlertDialogThread(String text)
    {
        message = text;
    }

    @Override
    public final void run()
    {
        AlertDialog alertdialog = (new android.app.AlertDialog.Builder(AppContext.getContext())).create();
        // Because the dialog is not cancelable, only the OK button and the Back handler below
        // close it.
        alertdialog.setCancelable(false);
        alertdialog.setMessage(message);
        alertdialog.setButton("OK", new AlertOkListener(this));
        alertdialog.setOnKeyListener(new AlertBackKeyListener(this));
        alertdialog.show();
    }
}

/*
 * Opens the system app-details settings screen for this package, then records result 10 with error
 * code 0.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.solsatra.android2d.iap.utils.AppContext;

final class SettingsClickListener implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        final Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.parse("package:" + AppContext.getContext().getPackageName()));
        AppContext.getContext().startActivity(intent);
        BillingManager.setResult(10);
        BillingManager.setErrorCode(0);
    }
}

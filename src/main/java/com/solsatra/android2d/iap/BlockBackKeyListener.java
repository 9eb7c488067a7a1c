/*
 * Makes a dialog ignore the back key: back only shows a short "cannot go back" toast, and
 * returning true consumes every key.
 */
package com.solsatra.android2d.iap;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Toast;

import com.solsatra.android.GAND.GloftTCMF.R;
import com.solsatra.android2d.iap.utils.AppContext;

final class BlockBackKeyListener implements DialogInterface.OnKeyListener
{
    @Override
    public final boolean onKey(final DialogInterface dialogInterface, final int n, final KeyEvent keyEvent) {
        if (n == 4) {
            // Duration 0 is Toast.LENGTH_SHORT.
            Toast.makeText(AppContext.getContext(), R.string.GP_CANNOT_GO_BACK, 0).show();
        }
        return true;
    }
}

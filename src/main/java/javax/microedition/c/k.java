package javax.microedition.c;

import android.app.Activity;

import com.solsatra.android2d.iap.BillingManager;
import com.solsatra.android2d.iap.utils.AppContext;

/**
 * Starts the shop: billing is set up for the game activity with the launcher's shop type, then
 * the catalog is loaded.
 */
public final class k implements Runnable {
    @Override
    public void run() {
        BillingManager.initialize((Activity) AppContext.getContext(), false, null, false, false, 0, false, f.ath, false, false, false, false, 0, false, false, false, false, false, f.asJ, false);
        BillingManager.startTransaction();
    }
}

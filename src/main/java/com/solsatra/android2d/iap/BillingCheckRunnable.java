/*
 * Runs a billing catalog check and reports failures through BillingManager's static result and
 * error code. With no network it waits three seconds, then records result 11 and error -6, or only
 * clears a pending refund flag. Otherwise it may fetch a URL first, records the cooldown start,
 * loads the shop feed from the manager's dynamic URL and, when the parsed pending list is
 * non-empty, sets the cooldown base, marks completion and saves the catalog version.
 */
package com.solsatra.android2d.iap;

import android.os.SystemClock;

import com.solsatra.android.GAND.GloftTCMF.R;
import com.solsatra.android2d.iap.utils.AppContext;
import com.solsatra.android2d.iap.utils.DeviceInfo;
import com.solsatra.android2d.iap.utils.IapPrefs;

final class BillingCheckRunnable implements Runnable
{
    /**
     * Manager whose catalogData and dynamicFeedUrl supply the feed.
     */
    private BillingManager host;

    private BillingCheckRunnable(BillingManager owner)
    {
        host = owner;
    }
    @Override
    public final void run()
    {
        try
        {
            if (!DeviceInfo.isNetworkAvailable())
            {
                try
                {
                    // The pause comes before the refund flag is checked, so the no-network outcome
                    // is never reported sooner than three seconds; an interrupted sleep is
                    // ignored.
                    Thread.sleep(3000L);
                }
                catch (Exception exception)
                {
                }
                if (!BillingManager.pendingRefund)
                {
                    BillingManager.setResult(11);
                    BillingManager.setErrorCode(-6);
                } else
                {
                    BillingManager.pendingRefund = false;
                }
                return;
            }
            // The URL fetch runs only when extraInfo equals one of the five store billing strings.
            if (BillingManager.extraInfo.equals(AppContext.getString(R.string.k_IAPGoogleBilling)) || BillingManager.extraInfo.equals(AppContext.getString(R.string.k_IAPBlackBerryBilling)) || BillingManager.extraInfo.equals(AppContext.getString(R.string.k_IAPAmazonBilling)) || BillingManager.extraInfo.equals(AppContext.getString(R.string.k_IAPBazaarBilling)) || BillingManager.extraInfo.equals(AppContext.getString(R.string.k_IAPYandexBilling)))
            {
                BillingManager.fetchHkUrl();
            }
            // elapsedRealtime is used, so wall-clock changes do not move this start point.
            BillingManager.cooldownStart = SystemClock.elapsedRealtime();
            boolean loaded = host.catalogData.loadShopFeed(host.dynamicFeedUrl);
            if (loaded)
            {
                if (!host.catalogData.parsedOrders.pendingList.isEmpty())
                {
                    BillingManager.cooldownBase = AppContext.computeCooldown(BillingManager.getCatalogInfo(), BillingManager.getCatalogNote());
                    BillingManager.markComplete();
                    IapPrefs.savePref(host.catalogData.parsedOrders.catalogVersion, 48);
                } else
                {
                    // Empty catalog: -18 when no credit card billing and no known operator, else -7
                    if (BillingManager.isCreditCardEnabled() || AppContext.getOperatorStatus(DeviceInfo.getOperatorId()) != -1)
                    {
                        BillingManager.setResult(11);
                        BillingManager.setErrorCode(-7);
                        return;
                    }
                    BillingManager.setResult(11);
                    BillingManager.setErrorCode(-18);
                }
            } else
            {
                BillingManager.setResult(11);
                BillingManager.setErrorCode(-6);
            }
        }
        catch (Exception exception)
        {
            // Any exception, from the feed load or a string lookup, ends in the same result 11 and
            // error -6 as a failed load.
            BillingManager.setResult(11);
            BillingManager.setErrorCode(-6);
        }
    }
    /**
     * The byte parameter only selects this package-visible constructor and is ignored.
     */
    BillingCheckRunnable(BillingManager manager, byte unused)
    {
        this(manager);
    }
}

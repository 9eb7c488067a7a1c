package com.solsatra.android2d.iap;

final class DialogShowWaitThread extends Thread
{
    @Override
    public final void run()
    {
        // Wait until the dialog has been created, then show it
        do
        {
            // Polls with no sleep between checks. The thread ends only once show() has been
            // called.
            if (BillingManager.instance != null && BillingManager.instance.displayable != null)
            {
                BillingManager.instance.displayable.show();
                return;
            }
        } while (true);
    }
}

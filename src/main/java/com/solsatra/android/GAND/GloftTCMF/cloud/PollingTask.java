package com.solsatra.android.GAND.GloftTCMF.cloud;

final class PollingTask
    implements Runnable
{
    PollingTask(GameEngine game)
    {
    }

    /**
     * Calls startSession every 10 ms until GameEngine.pollingThread becomes null. Exceptions are
     * swallowed so the loop keeps running.
     */
    public final void run()
    {
        do
        {
            if(GameEngine.pollingThread == null)
                break;
            try
            {
                GameStatsReporter.startSession();
                Thread.sleep(10L);
            }
            catch(Exception exception) { }
        } while(true);
    }
}

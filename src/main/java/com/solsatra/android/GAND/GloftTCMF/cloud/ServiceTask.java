package com.solsatra.android.GAND.GloftTCMF.cloud;

final class ServiceTask
    implements Runnable
{
    ServiceTask(GameState game)
    {
    }

    /**
     * Runs GameState.runService on the thread that executes this task.
     */
    public final void run()
    {
        GameState.runService();
    }
}

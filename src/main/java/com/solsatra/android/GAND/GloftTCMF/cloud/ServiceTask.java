package com.solsatra.android.GAND.GloftTCMF.cloud;

final class ServiceTask
    implements Runnable
{
    ServiceTask(GameEngine game)
    {
    }

    /**
     * Runs GameEngine.runService on the thread that executes this task.
     */
    public final void run()
    {
        GameEngine.runService();
    }
}

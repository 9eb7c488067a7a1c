package com.solsatra.android.GAND.GloftTCMF.cloud;

/**
 * Scaffold: the part of src/main's GameStatsReporter that the joined files call, copied while that
 * file is still left out of the build. It goes when GameStatsReporter joins (event tracking).
 */
final class GameStatsReporter
{
    private static long elapsedStartMillis;
    static boolean timerPaused;

    static void startTimer()
    {
        elapsedStartMillis = GLLib.getCurrentTime();
        timerPaused = false;
    }
}

package com.solsatra.android2d.iap.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Cancels a request that has run too long.
 */
final class TimeoutTask extends TimerTask {
    Timer timer;
    HttpRequestThread requestThread;

    @Override
    public void run() {
        requestThread.cancel();
    }
}

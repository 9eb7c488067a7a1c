/*
 * Holds a finished BackgroundTask and its Integer result. TaskRunner posts it to the UI thread of
 * the task's Activity.
 */
package com.solsatra.android2d.iap.utils;

final class ResultRunnable implements Runnable {
    private BackgroundTask task;
    private Integer result;

    ResultRunnable(BackgroundTask backgroundTask, Integer result) {
        task = backgroundTask;
        this.result = result;
    }

    @Override
    public final void run() {
    }
}

/*
 * Runs the init chain off the caller's thread: fetchConfig, then authorize only if a non-empty
 * config came back. Only when both succeed does it report code 3 and set Federation.initialized.
 * Failures are reported inside those two calls and leave the flag false, so initialize can start
 * the chain again.
 */
package com.solsatra.federation;

final class EveInitThread extends Thread {
    EveInitThread() {
    }

    @Override
    public final void run() {
        String conf = Federation.fetchConfig();
        new StringBuilder().append("JW_Federation: Eve_Init: ").append(conf).toString();

        if ((conf != null) && (!conf.equals(""))) {
            boolean isAuth = Federation.authorize();

            if (isAuth) {
                if (Federation.listener != null) {
                    // The listener hears of completion before the flag is set.
                    Federation.listener.onRequestCompleted(3, null, 0, null, null);
                }
                Federation.initialized = true;
            }
        }
    }
}

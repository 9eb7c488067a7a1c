/*
 * A background thread that runs one job chosen by its owner's state. In state 1 it refreshes the
 * online configs, using args[1] as an Integer, and stores the return value in the owner's result.
 * Every state ends by clearing busy and setting done.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

final class WorkerThread extends Thread {
    private Object[] args;
    private final ErrorReporter owner;

    WorkerThread(ErrorReporter owner, Object[] args) {
        this.owner = owner;
        this.args = args;
    }

    @Override
    public final void run() {
        switch (this.owner.state) {
            case 1:
                OfflineConfigStore instance = OfflineConfigStore.getInstance();
                Object arg = this.args[1];
                this.owner.result = instance.refreshConfigs(((Integer) arg).intValue());
                break;
        }
        this.owner.busy = false;
        this.owner.done = true;
        GLLib.debugPrint("thread ended");
    }
}

package com.solsatra.android.wrapper;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/**
 * The launch settings, and the check the launcher makes before it starts the game.
 */
public final class LaunchConfig {
    public static int storeType;
    public static int billingType;
    /** 1: one game at a time, a second launch brings the running game to the front. */
    public static int launchMode;
    public static int debugLevel;
    public static int serverIndex;

    /**
     * True when the launch is already answered: in launch mode 1 with the game running, the game
     * is brought to the front and the launcher closes. False: the launcher starts the game.
     * {@code args} is not read.
     */
    public static boolean check(Activity launcher, String args) {
        javax.microedition.c.f running = javax.microedition.c.f.asJ;
        if (launchMode != 1 || running == null || running.isFinishing() || Build.VERSION.SDK_INT >= 17 && running.isDestroyed()) {
            return false;
        }
        Intent intent = new Intent(launcher, running.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        launcher.startActivity(intent);
        launcher.finish();
        return true;
    }
}

package com.solsatra.android2d.splash;

import com.solsatra.android.GAND.GloftTCMF.SplashScreenActivity;

/**
 * Static bridge to the splash screen activity
 */
public final class SplashScreenBridge {

    /**
     * Forwards the value unchanged to SplashScreenActivity.
     */
    public static void setMode(int min_progress) {
        SplashScreenActivity.setMode(min_progress);
    }

    public static void setProgress(int progress) {
        SplashScreenActivity.setProgress(progress);
    }

    /**
     * Provides current splash screen state; the argument is not used
     */
    public static int getState(int dummy) {
        return SplashScreenActivity.getState();
    }

    /**
     * Reads the activity's static running field directly rather than through a method.
     */
    public static boolean isRunning() {
        return SplashScreenActivity.running;
    }

}

package com.solsatra.android.wrapper;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import java.util.Vector;

/**
 * The wrapper's view of the running application: the MIDlet activity, the screen and the clocks.
 */
public final class AppContext {
    private static Context context;
    /** The display size, landscape first, e.g. "800x480". */
    public static String screenSize = "";
    static Vector transformConfig;

    public static void setContext(Context c) {
        context = c;
    }

    public static Context getContext() {
        return context;
    }

    public static Activity getActivity() {
        return (Activity) context;
    }

    /** The image transforms that AppLoader read, or null when the game ships none. */
    public static Vector getTransformConfig() {
        return transformConfig;
    }

    public static long getElapsedTime() {
        return SystemClock.elapsedRealtime();
    }

    public static long getClockMillis() {
        return SystemClock.uptimeMillis();
    }
}

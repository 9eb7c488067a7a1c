package com.solsatra.android.wrapper;

import android.app.Activity;
import android.view.WindowManager;

/** Helpers for the activity that hosts the game. */
public final class ActivityHelper {
    /** After a dialog over the game is cancelled, the game's window is made full screen again. */
    public static void onDialogCancelled(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}

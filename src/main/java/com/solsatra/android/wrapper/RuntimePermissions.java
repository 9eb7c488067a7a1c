package com.solsatra.android.wrapper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Android's runtime permissions for the game (from Android 6; before, the install grants them):
 * whether SMS may be sent, and the request when not.
 */
public final class RuntimePermissions {
    public static boolean smsPermitted;

    public static void checkPermission(String permission) {
        Activity activity = AppContext.getActivity();
        boolean granted = Build.VERSION.SDK_INT < 23 || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        if (permission.equals(android.Manifest.permission.SEND_SMS)) {
            smsPermitted = granted;
        }
        if (!granted) {
            activity.requestPermissions(new String[] { permission }, 0);
        }
    }
}

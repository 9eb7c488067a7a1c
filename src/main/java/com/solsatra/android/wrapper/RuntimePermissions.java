package com.solsatra.android.wrapper;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Android's runtime permissions for the game: whether SMS may be sent, and the request when not.
 */
public final class RuntimePermissions {
    public static boolean smsPermitted;

    public static void checkPermission(String permission) {
        Activity activity = AppContext.getActivity();
        boolean granted = activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        if (permission.equals(android.Manifest.permission.SEND_SMS)) {
            smsPermitted = granted;
        }
        if (!granted) {
            activity.requestPermissions(new String[] { permission }, 0);
        }
    }
}

package com.facebook;

import android.content.Context;

/** Stand-in for the Facebook SDK 3.x: app activation events, which the stand-in does not record. */
public class AppEventsLogger {
    public static void activateApp(Context context, String applicationId) {
    }

    public static void deactivateApp(Context context, String applicationId) {
    }
}

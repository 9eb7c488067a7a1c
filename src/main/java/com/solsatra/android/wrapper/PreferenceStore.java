package com.solsatra.android.wrapper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The wrapper's own preferences: the shared preferences named after the package, of the context
 * that is set.
 */
public final class PreferenceStore {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context c) {
        context = c;
    }

    /** The value, or null when none is kept. */
    public static String getString(String key) {
        return preferences().getString(key, null);
    }

    public static void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    private static SharedPreferences preferences() {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
}

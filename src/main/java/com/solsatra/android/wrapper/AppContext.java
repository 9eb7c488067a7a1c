package com.solsatra.android.wrapper;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * The wrapper's view of the running application: the MIDlet activity, the screen and the clocks.
 */
public final class AppContext {
    private static Context context;
    /** The display size, landscape first, e.g. "800x480". */
    public static String screenSize = "";
    static Vector transformConfig;
    /** Set when the game runs with debugging on: caught errors are then printed. */
    public static boolean debugEnabled;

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

    /** The body of an HTTP GET of the URL, or null when it fails. */
    public static String fetchString(String url) {
        try {
            InputStream in = new URL(url).openStream();
            try {
                return new String(in.readAllBytes(), "UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** The int values kept in the named shared preferences, by key. */
    public static Hashtable<String, Integer> loadHashtable(String name) {
        Hashtable<String, Integer> table = new Hashtable<String, Integer>();
        for (Map.Entry<String, ?> entry : context.getSharedPreferences(name, 0).getAll().entrySet()) {
            if (entry.getValue() instanceof Integer) {
                table.put(entry.getKey(), (Integer) entry.getValue());
            }
        }
        return table;
    }
}

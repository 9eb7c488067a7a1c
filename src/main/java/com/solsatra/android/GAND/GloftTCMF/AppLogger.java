package com.solsatra.android.GAND.GloftTCMF;

import android.util.Log;

import com.solsatra.android.wrapper.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONArray;

/**
 * The tracking's log (only with Config.enableLogs) and its files, kept in the application's own
 * files directory.
 */
public final class AppLogger {
    public static void log(String message) {
        log(message, 0);
    }

    /** level 1 is the detail of the packages sent. */
    public static void log(String message, int level) {
        if (Config.enableLogs) {
            Log.d("GLOT", message);
        }
    }

    public static void info(String message) {
        if (Config.enableLogs) {
            Log.i("GLOT", message);
        }
    }

    public static void error(String message) {
        if (Config.enableLogs) {
            Log.e("GLOT", message);
        }
    }

    public static void exception(Exception e) {
        if (Config.enableLogs) {
            Log.e("GLOT", "exception", e);
        }
    }

    public static void logException(Exception e) {
        exception(e);
    }

    private static File file(String name) {
        return new File(AppContext.getContext().getFilesDir(), name);
    }

    /** Writes the file anew; false when it can't be written. */
    public static boolean writeFile(String name, byte[] data) {
        try {
            FileOutputStream out = new FileOutputStream(file(name));
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            exception(e);
            return false;
        }
    }

    public static boolean writeFile(String name, String text) {
        try {
            return writeFile(name, text.getBytes("UTF-8"));
        } catch (Exception e) {
            return false;
        }
    }

    /** The file's bytes, or null when there is no such file. */
    public static byte[] readFile(String name) {
        File file = file(name);
        if (!file.exists()) {
            return null;
        }
        try {
            return AppContext.readBytes(new FileInputStream(file));
        } catch (Exception e) {
            exception(e);
            return null;
        }
    }

    static void deleteFile(String name) {
        file(name).delete();
    }

    /** The UTF-8 text of the bytes from offset on. */
    public static String bytesToString(byte[] data, int offset) {
        try {
            return new String(data, offset, data.length - offset, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /** A copy of the array without the element at index. */
    public static JSONArray removeJsonElement(JSONArray array, int index) {
        JSONArray result = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            if (i != index) {
                result.put(array.opt(i));
            }
        }
        return result;
    }
}

package com.solsatra.android.wrapper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Display;

import javax.microedition.lcdui.GameCanvas;

/**
 * Starts the game: the canvas gets the game's own screen size, touches are scaled from the display
 * to it, and the MIDlet activity {@code <package>.cloud.<appName>} is started.
 */
public final class Engine {
    /** The game's screen size, which the display is scaled to. */
    public static int screenWidth;
    public static int screenHeight;
    public static String appName;
    public static boolean enableLog;

    private static Activity launcher;
    private static String packageName;

    /** The float and the two lists are not read by this wrapper. */
    public Engine(Activity activity, float f, String[] a, String[] b, String packageName) {
        launcher = activity;
        Engine.packageName = packageName;
    }

    public static void init(PackageManager pm, Display display) {
        int w = display.getWidth();
        int h = display.getHeight();
        // The display is taken in the game's orientation.
        if ((w < h) != (screenWidth < screenHeight)) {
            int t = w;
            w = h;
            h = t;
        }
        AppContext.screenSize = screenWidth + "x" + screenHeight;
        GameCanvas.setScreenSize(screenWidth, screenHeight);
        GameCanvas.setScale((float) w / screenWidth, (float) h / screenHeight);
        Intent intent = new Intent().setClassName(packageName, packageName + ".cloud." + appName);
        if (pm.resolveActivity(intent, 0) != null) {
            launcher.startActivity(intent);
        }
    }
}

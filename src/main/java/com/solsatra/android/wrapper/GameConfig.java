package com.solsatra.android.wrapper;

/**
 * The game's launch configuration; the launcher sets it before the game activity starts.
 */
public final class GameConfig {
    /** The orientation the canvas sizes itself for: "landscape" and "portrait" swap the display size. */
    public static String screenOrientation = "";
    /** The IGP carrier code. */
    public static String lastMessage;
    public static String errorMessage;
    public static String serverUrl;
    public static boolean singleAxisAutoAlign, multipleAxisAutoAlign, vibrationEnabled, loggingEnabled,
            cloudSaveEnabled, browserEnabled, trackingEnabled, customKeyboard, loading, networkReady,
            cheatsEnabled, tutorialDone, adsEnabled, debugMode, soundEnabled, gameOver, paused, exitRequested;
    /** The IGP URL mode: 0 plain, 1 with extra ids, 2 with the device serial. */
    public static int saveSlot;
    public static int levelIndex;
}

package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x settings, with the language members the game's build of the
 * SDK had: the game's language index (SocialNetwork_Facebook.setLanguage) and the dialogs' locale, en_US.
 */
public final class Settings {
    private static int lang = -1;

    public static void addLoggingBehavior(LoggingBehavior behavior) {
    }

    public static void removeLoggingBehavior(LoggingBehavior behavior) {
    }

    public static void setLang(int language) {
        lang = language;
    }

    public static int getLang() {
        return Math.max(lang, 0);
    }

    public static boolean wasSetLang() {
        return lang >= 0;
    }

    public static String getLangCode() {
        return "en_US";
    }
}

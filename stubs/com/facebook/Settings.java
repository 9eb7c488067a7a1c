package com.facebook;

import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK 3.x settings, with the language members the game's build of the
 * SDK had: the game's language index (SocialNetwork_Facebook.setLanguage) and the dialogs' locale.
 */
public final class Settings {
    /** Dialog locales by the game's language index. */
    private static final String[] LOCALES = {"en_US", "de_DE", "fr_FR", "it_IT", "es_ES", "pt_BR", "pt_BR", "ja_JP", "zh_CN", "ko_KR",
            "ru_RU", "tr_TR", "pl_PL", "en_US", "en_US", "th_TH", "vi_VN", "ar_AR", "en_US", "zh_TW", "en_US", "en_US"};
    private static final Set<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);
    private static int lang = -1;

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }

    public static void removeLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.remove(behavior);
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
        return lang < LOCALES.length ? LOCALES[getLang()] : LOCALES[0];
    }
}

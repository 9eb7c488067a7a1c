/*
 * Fills static fields with device, locale and game values, then substitutes them into the #NAME#
 * placeholders of URL templates. init must run first: it picks the template set, swaps in the
 * redirect host and fills the fields that buildUrl reads. GameConfig.saveSlot steers both methods
 * the same way: when it is nonzero, the longer templates with #HDIDFV# and the ad placeholders are
 * used, and only then is hdidfv filled. buildLocalizedUrl forces the language before delegating to
 * buildUrl. startDownload and startBackground each start a new thread on every call.
 */
package com.solsatra.android.wrapper;

import android.os.Build;

public final class IgpUrlBuilder
{
    private static String gameName = "";
    private static String gameVersion = "";
    static String carrier = null;
    private static String deviceId = null;
    private static String hdidfv = null;
    private static String androidId = null;
    private static String googleAdid = null;
    private static String googleOptout = null;
    private static String language = null;
    private static String country = null;
    private static String deviceModel = null;
    private static String firmwareVersion = null;
    /**
     * Default version for the #IGP_VERSION# placeholder, kept unless init finds an "IGP-VERSION"
     * value.
     */
    private static String igpVersion = "2.3";
    private static String lineNumber = null;
    public static int timeoutMillis = 1500;
    /**
     * Loading-page template: each #NAME# token is replaced by buildUrl. The literal host prefix is
     * rewritten by init, so the value differs from this text once init has run.
     */
    public static String igpLoadingUrl = "http://redirect.example/redir/hdloading.php?game=#GAME#&country=#COUNTRY#&lg=#LANG#&ver=#IGP_VERSION#&device=#DEVICE#&f=#FIRMWARE#&udid=#ID#&androidid=#ANDROIDID#&g_ver=#VERSION#&line_number=#LINE_NUMBER#";
    static String igpUrl = "https://redirect.example/redir/?from=#GAME#&op=#CARRIER#&game=#GAME#&ver=#VERSION#&lg=#LANG#&country=#COUNTRY#&d=#DEVICE#&f=#FIRMWARE#&udid=#ID#";
    
    /**
     * Must run before buildUrl, because String.replace throws NullPointerException on a null
     * replacement and most fields start as null.
     */
    public static void init(final javax.microedition.c.f object) {
        // With a nonzero slot both templates are replaced by longer ones that also carry #HDIDFV#
        // and #ANDROIDID#, and the loading template also carries the ad id and opt-out tokens.
        if (GameConfig.saveSlot != 0) {
            IgpUrlBuilder.igpLoadingUrl = "http://redirect.example/redir/hdloading.php?game=#GAME#&country=#COUNTRY#&lg=#LANG#&ver=#IGP_VERSION#&device=#DEVICE#&f=#FIRMWARE#&udid=#ID#&hdidfv=#HDIDFV#&androidid=#ANDROIDID#&g_ver=#VERSION#&line_number=#LINE_NUMBER#&google_adid=#GOOGLE_ADID#&google_optout=#GOOGLE_OPTOUT#";
            IgpUrlBuilder.igpUrl = "https://redirect.example/redir/?from=#GAME#&op=#CARRIER#&game=#GAME#&ver=#VERSION#&lg=#LANG#&country=#COUNTRY#&d=#DEVICE#&f=#FIRMWARE#&udid=#ID#&hdidfv=#HDIDFV#&androidid=#ANDROIDID#";
        }
        // The redirect host is a setting.
        String host = AppContext.getContext().getString(com.solsatra.android.GAND.GloftTCMF.R.string.igp_redirect_host);
        // Host swap must come after the template choice at the top, or the longer templates would
        // keep the literal host.
        IgpUrlBuilder.igpLoadingUrl = IgpUrlBuilder.igpLoadingUrl.replace("http://redirect.example", host);
        IgpUrlBuilder.igpUrl = IgpUrlBuilder.igpUrl.replace("https://redirect.example", host);
        // Slot 2 takes its device id from AppContext.getSerial and every other slot from
        // getDeviceId. The value fills #ID#.
        if (GameConfig.saveSlot == 2) {
            IgpUrlBuilder.deviceId = AppContext.getSerial();
        }
        else {
            IgpUrlBuilder.deviceId = AppContext.getDeviceId();
        }
        // hdidfv is set only for nonzero slots, the same condition under which buildUrl
        // substitutes #HDIDFV#.
        if (GameConfig.saveSlot != 0) {
            IgpUrlBuilder.hdidfv = AppContext.getHdidfv();
            new StringBuilder("A_S").append(GameConfig.saveSlot);
            AppContext.getHdidfv();
        }
        IgpUrlBuilder.androidId = AppContext.getAndroidId();
        IgpUrlBuilder.language = AppContext.getLanguage();
        IgpUrlBuilder.country = AppContext.getCountry();
        // Manufacturer and model joined by an underscore. Any spaces in it are removed later, when
        // buildUrl strips all spaces from the finished URL.
        IgpUrlBuilder.deviceModel = Build.MANUFACTURER + "_" + Build.MODEL;
        IgpUrlBuilder.firmwareVersion = Build.VERSION.RELEASE;
        IgpUrlBuilder.carrier = GameConfig.lastMessage;
        IgpUrlBuilder.gameName = javax.microedition.c.f.asV;
        final String version = javax.microedition.c.f.VERSION;
        IgpUrlBuilder.gameVersion = javax.microedition.c.f.asW;
        // The "IGP-VERSION" lookup on the passed object replaces the default "2.3" only when it is
        // non-null.
        if (object.aO("IGP-VERSION") != null) {
            IgpUrlBuilder.igpVersion = object.aO("IGP-VERSION");
        }
        IgpUrlBuilder.lineNumber = AppContext.getLineNumber();
    }
    
    /**
     * Chooses the substitution set by exact string equality with the current igpLoadingUrl or
     * igpUrl field, so callers must pass those fields themselves. Any other string falls to the
     * generic branches, which fill every known token. All spaces are removed after substitution: a
     * model "Tab 10" gives "Maker_Tab10".
     */
    public static String buildUrl(final String str) {
        String replace;
        // Loading URL: the device id and line number are run through AesStrings.encrypt, language
        // and country are re-read from AppContext on every call, and "&enc=1" is appended.
        if (str.compareTo(igpLoadingUrl) == 0) {
            final String encrypt = AesStrings.encrypt(deviceId);
            final String encrypt2 = AesStrings.encrypt(lineNumber);
            // Overwrites any language set by buildLocalizedUrl, so a forced language only reaches
            // the igpUrl branch.
            language = AppContext.getLanguage();
            country = AppContext.getCountry();
            if (GameConfig.saveSlot != 0) {
                googleAdid = AppContext.getGoogleAdid();
                googleOptout = Integer.toString(AppContext.getGoogleOptout());
                replace = str.replace("#GAME#", gameName).replace("#COUNTRY#", country).replace("#LANG#", language).replace("#VERSION#", gameVersion).replace("#DEVICE#", deviceModel).replace("#FIRMWARE#", firmwareVersion).replace("#ID#", encrypt).replace("#HDIDFV#", hdidfv).replace("#ANDROIDID#", androidId).replace("#IGP_VERSION#", igpVersion).replace("#LINE_NUMBER#", encrypt2).replace("#GOOGLE_ADID#", googleAdid).replace("#GOOGLE_OPTOUT#", googleOptout).replace(" ", "") + "&enc=1";
            }
            else {
                replace = str.replace("#GAME#", gameName).replace("#COUNTRY#", country).replace("#LANG#", language).replace("#VERSION#", gameVersion).replace("#DEVICE#", deviceModel).replace("#FIRMWARE#", firmwareVersion).replace("#ID#", encrypt).replace("#ANDROIDID#", androidId).replace("#IGP_VERSION#", igpVersion).replace("#LINE_NUMBER#", encrypt2).replace(" ", "") + "&enc=1";
            }
        }
        else if (str.compareTo(IgpUrlBuilder.igpUrl) == 0) {
            if (GameConfig.saveSlot != 0) {
                replace = str.replace("#GAME#", gameName).replace("#COUNTRY#", country).replace("#LANG#", language).replace("#VERSION#", gameVersion).replace("#DEVICE#", deviceModel).replace("#FIRMWARE#", firmwareVersion).replace("#ID#", deviceId).replace("#HDIDFV#", hdidfv).replace("#ANDROIDID#", androidId).replace("#CARRIER#", IgpUrlBuilder.carrier).replace(" ", "");
            }
            else {
                replace = str.replace("#GAME#", gameName).replace("#COUNTRY#", country).replace("#LANG#", language).replace("#VERSION#", gameVersion).replace("#DEVICE#", deviceModel).replace("#FIRMWARE#", firmwareVersion).replace("#ID#", deviceId).replace("#CARRIER#", IgpUrlBuilder.carrier).replace(" ", "");
            }
        }
        else if (GameConfig.saveSlot != 0) {
            replace = str.replace("#GAME#", gameName).replace("#COUNTRY#", country).replace("#LANG#", language).replace("#VERSION#", gameVersion).replace("#DEVICE#", deviceModel).replace("#FIRMWARE#", firmwareVersion).replace("#ID#", deviceId).replace("#HDIDFV#", hdidfv).replace("#ANDROIDID#", androidId).replace("#IGP_VERSION#", igpVersion).replace("#LINE_NUMBER#", lineNumber).replace("#CARRIER#", IgpUrlBuilder.carrier).replace(" ", "");
        }
        else {
            replace = str.replace("#GAME#", gameName).replace("#COUNTRY#", country).replace("#LANG#", language).replace("#VERSION#", gameVersion).replace("#DEVICE#", deviceModel).replace("#FIRMWARE#", firmwareVersion).replace("#ID#", deviceId).replace("#ANDROIDID#", androidId).replace("#IGP_VERSION#", igpVersion).replace("#LINE_NUMBER#", lineNumber).replace("#CARRIER#", IgpUrlBuilder.carrier).replace(" ", "");
        }
        return replace;
    }
    
    /**
     * Starts a new thread per call. The arguments reach DownloadTask in reverse order, second then
     * first.
     */
    public static void startDownload(final int n, final int n2) {
        new Thread(new DownloadTask(n2, n)).start();
    }
    
    /**
     * Only for the igpUrl template does the index choose the language. Index 0 and any unlisted
     * index (6, 11, 13, 14, above 16, negatives) give "en". For example, n=2 gives "fr", so the
     * URL carries lg=fr.
     */
    public static String buildLocalizedUrl(final String s, final int n) {
        if (s.compareTo(IgpUrlBuilder.igpUrl) == 0) {
            String language = null;
            if (n != 0) {
                if (n == 1) {
                    language = "de";
                }
                else if (n == 2) {
                    language = "fr";
                }
                else if (n == 3) {
                    language = "it";
                }
                else if (n == 4) {
                    language = "es";
                }
                else if (n == 5) {
                    language = "br";
                }
                else if (n == 7) {
                    language = "ja";
                }
                else if (n == 8) {
                    language = "zh";
                }
                else if (n == 9) {
                    language = "ko";
                }
                else if (n == 10) {
                    language = "ru";
                }
                else if (n == 12) {
                    language = "pl";
                }
                else if (n == 15) {
                    language = "th";
                }
                else if (n == 16) {
                    language = "vi";
                }
                else {
                    language = "en";
                }
            }
            else {
                language = "en";
            }
            // Stays in the static field, so later buildUrl calls for igpUrl keep this language
            // until init or another call changes it.
            IgpUrlBuilder.language = language;
        }
        return buildUrl(s);
    }
    
    /**
     * Each call starts another thread running CachedImage.
     */
    public static void startBackground() {
        new Thread(new CachedImage()).start();
    }
}

/*
 * Static integer codes fixed in the static initializer; GamePortalManager.update compares a
 * response's JSON code field with httpOk and treats any other value as an error.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

public final class GamePortalCodes
{
    public static int httpOk;
    public static int errorCodeRetry;
    public static int errorCodeLimit;
    public static int errorCodeDenied;
    public static int errorCodeUnavailable;
    public static int errorCodeExpired;

    public GamePortalCodes()
    {
    }

    static 
    {
        httpOk = 200;
        errorCodeRetry = 602;
        errorCodeLimit = 603;
        errorCodeDenied = 606;
        errorCodeUnavailable = 1105;
        errorCodeExpired = 1404;
    }
}

/*
 * Holds the GamePortalManager given at construction and offers a static check that treats null and
 * zero-length strings alike.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

public final class GamePortalClient
{
    public GamePortalManager portal;

    public GamePortalClient(GamePortalManager gameportalmanager)
    {
        portal = null;
        portal = gameportalmanager;
    }

    static boolean isNullOrEmpty(String s)
    {
        return s == null || s.length() == 0;
    }
}

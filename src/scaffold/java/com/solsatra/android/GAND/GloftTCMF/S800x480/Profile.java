package com.solsatra.android.GAND.GloftTCMF.S800x480;

/**
 * Scaffold: the online profile's two getters that android.support.v4.a.j calls (for the Credential
 * and GLAcnum request headers). No class of the build holds them yet: they go when the online
 * part brings the profile, and j is pointed at it. Until then there is no profile.
 */
public final class Profile {
    public static String getName() {
        return null;
    }

    public static String getId() {
        return null;
    }
}

package com.solsatra.android.GAND.GloftTCMF.PushNotification;

import com.solsatra.android.GAND.GloftTCMF.R;

/**
 * The push notifications' look.
 */
public final class Config {
    /** The notifications' large icon: the game's. */
    public static int getIcon() {
        return R.drawable.pn_large_icon;
    }
}

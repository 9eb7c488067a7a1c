package com.solsatra.android.GAND.GloftTCMF.cloud;

// Timing of the battle's scenery.
interface Config {

    /** Frames between two units (kind 7) crossing a battle. */
    int timeoutMillis = 300;
}

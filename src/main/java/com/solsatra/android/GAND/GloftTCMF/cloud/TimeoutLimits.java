package com.solsatra.android.GAND.GloftTCMF.cloud;

// Timing of the units that cross a battle.
interface TimeoutLimits {

    /** Frames between two turns of a crossing unit (kind 7). */
    int retryCount = 10;
}

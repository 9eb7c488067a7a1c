package com.solsatra.android.GAND.GloftTCMF.cloud;

// Limits of the effects that fly along a curve.
interface RetryLimit {

    /** Updates the loot that a hit storage throws (kinds 38 and 41) takes along its curve. */
    int maxAttempts = 10;
}

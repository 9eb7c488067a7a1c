package com.solsatra.android.GAND.GloftTCMF.cloud;

// The army of a preset game.
interface UnitPreset {

    /** Troops of each of the 10 types placed at the camp's spawn point. */
    int[] counts = { 8, 4, 2, 0, 0, 0, 0, 0, 0, 0 };
}

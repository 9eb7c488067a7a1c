/*
 * Defines a static table of level numbers paired with values, stored as alternating strings:
 * level, then value.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

public final class LevelTable {

    public static final String[] levelValues;

    static {
        // Read in pairs: index 2k is a level and index 2k+1 is its value, so "3" is followed by
        // "2500000".
        levelValues = new String[] { "1", "400000", "2", "1500000", "3", "2500000", "4", "4000000", "5", "10000000", "6", "50000000", "7", "80000000", "8", "150000000", "9", "250000000", "10", "250000000" };
        final String[] levelSteps = new String[] { "1", "10", "2", "20", "3", "30", "4", "40", "5", "50", "6", "60", "7", "70", "8", "80", "9", "90", "10", "100" };
    }
}

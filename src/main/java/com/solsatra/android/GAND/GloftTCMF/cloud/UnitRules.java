package com.solsatra.android.GAND.GloftTCMF.cloud;

// Constant table of the troop classes (a troop's stats[2], 0 to 9).
interface UnitRules {

    /**
     * The kind of unit that each class with a preferred target goes for, in the first column:
     * buildings (kind 3); -1 for the classes without one.
     */
    int[][] targetKinds = {
        { -1 }, { -1 }, { 3 }, { 3 }, { -1 },
        { -1 }, { -1 }, { -1 }, { 3 }, { 3 }
    };
}

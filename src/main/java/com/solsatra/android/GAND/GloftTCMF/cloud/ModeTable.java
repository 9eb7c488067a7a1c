package com.solsatra.android.GAND.GloftTCMF.cloud;

// Constant table of the troop classes (a troop's stats[2], 0 to 9).
interface ModeTable {

    /**
     * The group of buildings each class goes for before any other in its first column: 0 the
     * resource buildings (class 3), 1 the defences (classes 2, 8 and 9), -1 none.
     */
    int[][] transitions = {
        { -1 }, { -1 }, { 1 }, { 0 }, { -1 },
        { -1 }, { -1 }, { -1 }, { 1 }, { 1 }
    };
}

/*
 * Groups three constant tables of two-int rows as interface fields, which are implicitly public,
 * static and final. In the last table, the second value numbers the rows from 0 to 8.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

// Constant tables of integer pairs.
interface LookupTable {

    int[][] pairsA = {
        { 0,1 },{ 2,3 },{ 4,5 },{ 6,7 }
    };

    int[][] fixedTable = {
        { 1, 0 }, { 16, 0 }, { 17, 10 }, { 64, 0 },
        { 4, 0 }, { 68, 20 }, { 85, 0 }, { 65, 0 },
        { 20, 0 }, { 80, 0 }, { 5, 0 }, { 21, 0 },
        { 69, 0 }, { 84, 0 }, { 81, 0 }
    };

    int[][] lookupTable = {
        { 85, 0 }, { 20, 1 }, { 65, 2 }, { 80, 3 },
        { 5, 4 }, { 84, 5 }, { 21, 6 }, { 69, 7 },
        { 81, 8 }
    };
}

package com.solsatra.android.GAND.GloftTCMF.cloud;

/**
 * Scaffold: the part of src/main's GameStatsReporter that the joined files call, copied while that
 * file is still left out of the build. It goes when GameStatsReporter joins (event tracking).
 */
final class GameStatsReporter
{
    private static long elapsedStartMillis;
    static boolean timerPaused;

    static void startTimer()
    {
        elapsedStartMillis = GLLib.getCurrentTime();
        timerPaused = false;
    }

    private static int[] rankCodeTable = { -1, -1, 32, 112624, -1, -1, -1, -1, -1, -1, -1, -1, 37, 112618, -1, -1 };

    static int lookupRankId(int questRank)
    {
        int result = -1;
        for (int i = 0; i < rankCodeTable.length; i += 2) {
            if (questRank == rankCodeTable[i]) {
                result = rankCodeTable[i + 1];
                break;
            }
        }
        return result;
    }

    // Compile-only: the real one hands the event to the tracking service, which joins with it.
    static void reportGiftEvent(int senderId, int giftId, int giftCount)
    {
    }

    // Compile-only (TournamentManager calls it): the real one dispatches event 51916 and restarts
    // the tracking session, which join with it.
    static void reportLogout(int logoutSource)
    {
    }

    // Compile-only (PollingTask calls it): the real one starts the tracking session, which joins
    // with it.
    public static void startSession()
    {
    }
}

/**
 * Scaffold: the cloud-save client that TournamentManager calls (saveToCloud, processCloudResult),
 * which the cloud-save part writes; compile-only, with none of its work (no caller of those two
 * runs before it joins). It goes when RmsStore joins (cloud save and offline catalog).
 */
final class RmsStore
{
    static java.util.Vector results = new java.util.Vector();

    static void startPackage(String name) {
    }

    static void appendData(byte[] data, int length) {
    }

    static void setOwner(String owner) {
    }

    static int upload(String name, boolean replace) {
        return -1;
    }

    static void storeMessage(String json, String name) {
    }

    static int getOperation() {
        return 0;
    }

    static int getStatus() {
        return -1;
    }

    static void acknowledgeMessage() {
    }

    static int openPackage(String name) {
        return -1;
    }

    static byte[] readNextData() {
        return null;
    }

    static int closePackage() {
        return -1;
    }

    static void writePackage(String name, DataStream data) {
    }
}

/** Scaffold: the type of the cloud-save package that RmsStore keeps; it goes when DataStream joins. */
final class DataStream
{
}

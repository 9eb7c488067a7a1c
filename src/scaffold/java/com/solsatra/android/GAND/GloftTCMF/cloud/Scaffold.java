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
}

/**
 * Scaffold: the members of TournamentManager that Unit reads (online play), copied while that file is
 * left out; it goes when TournamentManager joins.
 */
final class TournamentManager
{
    static int[] magicValues = new int[40];
    private static int[] skillValues = new int[40];
    public static int roomId = -1;
    public static PlayerProfile localProfile = null;

    static int getSkillValue(int skill, int offset) {
        return skillValues[(skill << 2) + 1 + offset];
    }
}

/**
 * Scaffold: what Unit asks of the player's profile (online play). Compile-only: the real class keeps
 * the profile in the online part's JSON object, so this one holds no key; it goes when PlayerProfile
 * joins.
 */
final class PlayerProfile
{
    public final boolean hasKey(final String key) {
        return false;
    }

    public final int getInt(final String key) throws Exception {
        throw new Exception(key);
    }
}

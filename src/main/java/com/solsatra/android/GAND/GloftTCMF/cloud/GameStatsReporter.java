/*
 * Collects game state and turns it into analytics events: report methods read values from
 * GameEngine, TournamentManager, Unit and the account layer, write numbers as "INT:"-prefixed
 * strings, and pass the array to dispatchEvent, which forwards it to GameSession only while
 * GameEngine reports tracking enabled. Static lookup tables map game-side indexes such as unit
 * types, quests, techs, PvP modes and statuses to numeric codes by linear scan. Static fields
 * carry state between calls: flags and ids set by one call are read and cleared by a later report,
 * daily score counters and per-leaderboard timestamps are stored as records, and one long field
 * serves as both timer start and elapsed duration. initTracking must run before the session
 * lifecycle methods, which do nothing until trackingSession exists.
 */
package com.solsatra.android.GAND.GloftTCMF.cloud;

import com.solsatra.android.wrapper.ApkZipReader;
import com.solsatra.android.wrapper.AppContext;
import com.solsatra.android2d.iap.BillingManager;
import com.solsatra.android2d.session.GameSession;

/**
 * Package-private and final, with only static members, so callers use it as
 * GameStatsReporter.method without creating an instance.
 */
final class GameStatsReporter
{
    // Daily score tracking
    static int baseScore = 0;
    /**
     * Time of the current daily window's start; isDayElapsed compares against it, and it is stored
     * as the first 8 bytes of the "TC_GLOT" record.
     */
    private static long dayStartTime;
    /**
     * Running total added by addDailyScoreA; cleared by resetDailyCounters and stored at byte
     * offset 8 of the daily record.
     */
    static int dailyScoreA;
    /**
     * Running total added by addDailyScoreB; cleared by resetDailyCounters and stored at byte
     * offset 12 of the daily record.
     */
    static int dailyScoreB;

    // Leaderboard throttling
    private static long leaderboardTimeA;
    /**
     * Last send time for leaderboard code 120497; with A, C and D it throttles
     * reportLeaderboardEvent to one send per code per 24 hours.
     */
    private static long leaderboardTimeB;
    /**
     * Last send time for leaderboard code 116487, stored at byte offset 16 of the leaderboard
     * record.
     */
    private static long leaderboardTimeC;
    /**
     * Last send time for leaderboard code 116489, stored at byte offset 24 of the leaderboard
     * record.
     */
    private static long leaderboardTimeD;

    // Timer
    private static long elapsedStartMillis;
    /**
     * Set true by stopTimer and false by startTimer; restartTimer and resumeTimer leave it
     * unchanged.
     */
    static boolean timerPaused;

    /**
     * Count consumed by sendItemEvent: it is sent once and then reset to 0, and a nonzero value
     * also makes that event carry the session id.
     */
    static int pendingValue = 0;
    /**
     * Key read by lookupNotificationCode; reportNotification sets it to "" after a match, so a
     * later notification gets code 0 unless a new type is set.
     */
    static String pendingEventType;
    /**
     * Set by setPendingIds and sent, then cleared to 0, by sendBuildingEvent; a nonzero value also
     * makes that event carry the session id.
     */
    private static int pendingSourceId;
    /**
     * Partner of pendingSourceId, sent and cleared by the same building event.
     */
    private static int pendingTargetId;
    static int[] achievementCodes = { 109347, 109348, 109349, 109350, 109351, 109352, 109353, 109354, 109355, 109356, 109339, 109357, 109358, 109359, 109360, 109361, 109362, 109363, 109364, 109365, 109366, 109340, 109367, 109368, 109369, 109370, 109371, 109372, 109373, 109374, 109375, 109376, 109341, 109377, 109378, 109379, 109380, 109381, 109382, 109383, 109384,
            109385, 109386, 109342, 109343, 109344, 109345, 109346, 113409 };

    // Event mapping tables
    private static String[] achievementNameTable = { "level_up", "116482", "win_pvp", "116483", "win_mission", "116483", "level", "116482", "achievement", "116140", "quest", "116483", "pvp", "116483" };
    /**
     * Rows of three: unit type, base code for tier 1, and category code. resolveUnitCode reads the
     * second column and lookupArmyCode the third.
     */
    private static int[] armyCodeTable = { 6, 106927, 50055, 1, 109196, 50055, 16, 106957, 50055, 3, 55947, 50057, 11, 55957, 50057, 4, 55967, 50057, 20, 106956, 50057, 10, 55907, 50055, 7, 106937, 50056, 9, 55927, 109399, 12, 55937, 109399, 2, 55990, 50058, 15, 109159, 50058, 5, 56020, 50058,
            14, 109434, 50058, 8, 56030, 50058, 13, 109433, 50058, 22, 55970, 50058, 21, 106972, 50058, 44, 106982, 50058, 43, 106983, 50058 };
    /**
     * Pairs of building type and code, read by lookupBuildingCode.
     */
    private static int[] buildingCodeTable = { 2, 42605, 0, 42604, 1, 42606 };
    /**
     * Pairs of event type and base code; reportTaskEvent adds a sub-type offset to the base, and
     * reportAllEventCounts walks the event types.
     */
    private static int[] eventCodeTable = { 0, 106804, 1, 106807, 16, 106810, 15, 106840, 3, 106813, 2, 106816, 4, 106819, 5, 106825, 6, 106828, 7, 106831, 17, 106834, 18, 106837, 8, 113013, 9, 113016, 10, 113028, 11, 131082, 12, 131083, 13, 131084, 14, 131085 };
    /**
     * Rows of three: battle type, battle count, and code, matched on both keys by
     * resolveLevelCode.
     */
    private static int[] levelCodeTable = { 0, 0, 106985, 0, 1, 106986, 0, 2, 106987, 0, 3, 106988, 0, 4, 106989, 1, 0, 106990, 1, 1, 106991, 1, 2, 106992, 1, 3, 106993, 1, 4, 106994, 2, 0, 106995, 2, 1, 106996, 2, 2, 106997, 2, 3, 106998, 2, 4, 106999 };
    /**
     * Pairs of mode index and code, read by lookupPvpCode; the payment, spend, building and IGP
     * reports use it.
     */
    private static int[] pvpCodeTable = { 43, 131167, 24, 131151, 29, 131154, 28, 131153, 38, 131162, 25, 131156, 30, 131159, 14, 131143, 47, 131174, 48, 131171, 50, 131173, 49, 131172, 46, 131170, 22, 131149, 44, 131168, 45, 131169, 35, 131160, 42, 131165, 31, 131155, 23, 131150, 10, 131146, 12,
            131147, 11, 131148, 40, 131164, 39, 131163, 33, 131157, 41, 131166, 37, 131161, 34, 131158, 26, 131152 };
    /**
     * Rows of three: quest id, quest code, and reward code, read by lookupQuestCode and
     * lookupQuestReward.
     */
    private static int[] questCodeTable = { 0, 116437, 42662, 11, 116437, 42665, 12, 116438, 42662, 17, 116438, 42665, 18, 116439, 42662, 27, 116439, 42665, 28, 116440, 42662, 55, 116440, 42665 };
    /**
     * Pairs scanned by lookupRankId; the -1 pairs fill unused slots, so an input of -1 hits the
     * first one and returns -1, the same result as no match.
     */
    private static int[] rankCodeTable = { -1, -1, 32, 112624, -1, -1, -1, -1, -1, -1, -1, -1, 37, 112618, -1, -1 };
    /**
     * Pairs of status string and code string; lookupStatusCode returns the code as a String, not
     * parsed.
     */
    private static String[] statusCodeTable = { "open", "107334", "owner_approved", "107333", "member_approved", "107335" };
    /**
     * Pairs of resource type and code, read by lookupResourceCode.
     */
    private static int[] resourceCodeTable = { 2, 111512, 0, 111510, 1, 111511 };
    /**
     * Pairs of soldier index and code; resolveTechCode case 4 returns the same codes from a
     * switch.
     */
    private static int[] soldierCodeTable = { 0, 56055, 1, 56050, 2, 56054, 3, 56053, 4, 56051, 5, 56052 };
    /**
     * Rows of four: tech type, level code, category code, and cost code, read by the three
     * lookupTech methods with a stride of 4.
     */
    private static int[] techCodeTable = { 0, 56040, 109445, 109545, 1, 56041, 109455, 109546, 2, 56045, 109495, 109550, 3, 56042, 109465, 109547, 4, 56046, 109525, 109553, 5, 56044, 109485, 109549, 6, 56043, 109475, 109548, 7, 56047, 109505, 109551, 8, 56049, 109535, 109554, 9, 56048, 109515,
            109552 };

    // Tracking state flags
    static boolean isTrackingActive = false;
    static boolean isSessionOpen;
    static boolean isOfflineMode = false;
    static boolean isAllianceJoin = false;
    static boolean isSecondaryAccount = false;
    static boolean isBattleReady = false;
    
    /**
     * Read by sendItemEvent, which sends result code 52017 once instead of 52018 and then clears
     * it.
     */
    static boolean pendingRetry = false;
    /**
     * Read by onNotifyEvent: when set, the next notification uses source 100008 instead of 100004
     * and the flag is cleared.
     */
    static boolean pendingRetryFlag = false;
    /**
     * Set by onLevelChanged for alliance or revenge battles entered from menu 14.
     */
    static boolean pendingAllianceFlag = false;
    /**
     * Read by reportPlayerProfile; it gives code 116291 only on a win without a pending reward,
     * and is cleared only in that branch.
     */
    static boolean pendingWinFlag = false;
    /**
     * Read by reportPlayerProfile; when set it takes priority for the alien code, choosing 111727
     * on a win and 111728 otherwise, and is then cleared.
     */
    static boolean pendingRewardFlag = false;
    /**
     * Set by onLevelChanged for campaign battles outside the tutorial; reportPlayerProfile reads
     * it for its codes and clears it on every call that gets past its start.
     */
    private static boolean pendingFightFlag = false;

    // State variables
    private static GameSession trackingSession;
    /**
     * Static, so it keeps the last country resolved by sendPaymentEvent; that method re-resolves
     * it on every call, starting from the SIM country.
     */
    private static String countryCode = null;
    /**
     * Read by reportSessionInfo: when true and the account is not secondary, the mode value sent
     * is forced to 0.
     */
    static boolean trackingEnabled = false;
    static boolean sendPending = false;


    // Helper methods
    private static void dispatchEvent(int eventId, String[] params)
    {
        // Single gate for nearly all sends: when tracking is off, the event array is built and
        // then dropped.
        if (GameEngine.isTrackingEnabled()) {
            GameSession.dispatchStrings(eventId, params);
        }
    }

    /**
     * Linear scan over pairs that returns the code of the first matching mode, or -1 when none
     * matches; for example, 24 gives 131151.
     */
    private static int lookupPvpCode(int modeIndex)
    {
        int result = -1;
        for (int i = 0; i < pvpCodeTable.length; i += 2) {
            if (modeIndex == pvpCodeTable[i]) {
                result = pvpCodeTable[i + 1];
                break;
            }
        }
        return result;
    }

    static int resolveUnitCode(int unitType, int tier)
    {
        // The tier is passed through GameEngine.clamp with bounds 1 and 10 before use. Unit types
        // 4 and 13 at tier 2 or more skip the table and use ranges starting at 106947 and 112062.
        // These checks do not depend on i, so they decide on the first pass. Otherwise the table's
        // base code is offset by tier minus 1: type 6 at tier 3 gives 106927 + 2 = 106929, type 4
        // at tier 5 gives 106947 + 3 = 106950, and type 4 at tier 1 falls through to the table and
        // gives 55967.
        int clampedTier = GameEngine.clamp(tier, 1, 10);
        int result = -1;
        for (int i = 0; i < armyCodeTable.length; i += 3) {
            if (unitType == 4 && clampedTier >= 2) {
                result = 106947 + clampedTier - 2;
                break;
            }
            if (unitType == 13 && clampedTier >= 2) {
                result = 112062 + clampedTier - 2;
                break;
            }
            if (unitType == armyCodeTable[i]) {
                result = armyCodeTable[i + 1] + clampedTier - 1;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the third column of the matching unit row, for example 50057 for unit type 3, or -1
     * for an unknown type.
     */
    static int lookupArmyCode(int unitType)
    {
        int result = -1;
        for (int i = 0; i < armyCodeTable.length; i += 3) {
            if (unitType == armyCodeTable[i]) {
                result = armyCodeTable[i + 2];
                break;
            }
        }
        return result;
    }

    /**
     * Categories 0 and 5 keep the default 50059. Categories 1 to 3 look up the army category of
     * the item that GameEngine.getItemId gives for that category and index. Category 4 is fixed at
     * 110011, and any other category returns -1.
     */
    static int resolveArmyCategoryCode(int category, int index)
    {
        int result = 50059;
        switch (category)
        {
            case 0:
            case 5:
                break;

            case 1:
            case 2:
            case 3:
                result = lookupArmyCode(GameEngine.getItemId(category, index));
                break;

            case 4:
                result = 110011;
                break;

            default:
                result = -1;
                break;
        }
        return result;
    }

    /**
     * Returns the middle column of the matching quest row, for example 116438 for quest 17, or -1
     * when the quest is not listed.
     */
    static int lookupQuestCode(int questId)
    {
        int result = -1;
        for (int i = 0; i < questCodeTable.length; i += 3) {
            if (questId == questCodeTable[i]) {
                result = questCodeTable[i + 1];
                break;
            }
        }
        return result;
    }

    /**
     * Returns the last column of the same row, for example 42665 for quest 17.
     */
    static int lookupQuestReward(int questId)
    {
        int result = -1;
        for (int i = 0; i < questCodeTable.length; i += 3) {
            if (questId == questCodeTable[i]) {
                result = questCodeTable[i + 2];
                break;
            }
        }
        return result;
    }

    /**
     * Resource type to code, for example 2 gives 111512, the code that makes sendBuildingEvent
     * consider the session id.
     */
    static int lookupResourceCode(int resourceType)
    {
        int result = -1;
        for (int i = 0; i < resourceCodeTable.length; i += 2) {
            if (resourceType == resourceCodeTable[i]) {
                result = resourceCodeTable[i + 1];
                break;
            }
        }
        return result;
    }

    /**
     * Building type to code, for example 0 gives 42604; -1 when the type is not listed.
     */
    static int lookupBuildingCode(int buildingType)
    {
        int result = -1;
        for (int i = 0; i < buildingCodeTable.length; i += 2) {
            if (buildingType == buildingCodeTable[i]) {
                result = buildingCodeTable[i + 1];
                break;
            }
        }
        return result;
    }

    /**
     * Stride-4 scan returning the second column, for example 56042 for tech type 3.
     */
    static int lookupTechLevelCode(int techType)
    {
        int result = -1;
        for (int i = 0; i < techCodeTable.length; i += 4) {
            if (techType == techCodeTable[i]) {
                result = techCodeTable[i + 1];
                break;
            }
        }
        return result;
    }

    /**
     * Same scan returning the third column, for example 109465 for tech type 3.
     */
    static int lookupTechCategoryCode(int techType)
    {
        int result = -1;
        for (int i = 0; i < techCodeTable.length; i += 4) {
            if (techType == techCodeTable[i]) {
                result = techCodeTable[i + 2];
                break;
            }
        }
        return result;
    }

    /**
     * Same scan returning the fourth column, for example 109547 for tech type 3.
     */
    static int lookupTechCostCode(int techType)
    {
        int result = -1;
        for (int i = 0; i < techCodeTable.length; i += 4) {
            if (techType == techCodeTable[i]) {
                result = techCodeTable[i + 3];
                break;
            }
        }
        return result;
    }

    /**
     * Chooses a code by event type, then by index. Type 0 has six fixed codes and falls back to
     * the unit code at tier 1 for other indexes. Types 1 to 3 always go through the item's unit
     * code at tier 1. Type 4 matches the soldier table's codes, and type 5 matches the codes
     * reportBattleResult uses for battle types 1 to 3. An index outside a type's list, or an
     * unknown type, ends at -1.
     */
    static int resolveTechCode(int eventType, int invokeCount)
    {
        switch (eventType)
        {
            case 0:
                switch (invokeCount)
                {
                    case 0:
                        return 112279;

                    case 1:
                        return 112280;

                    case 2:
                        return 112281;

                    case 3:
                        return 109412;

                    case 4:
                        return 109410;

                    case 5:
                        return 109411;
                }
                // Reached when type 0 gets an index above 5 or below 0.
                return resolveUnitCode(GameEngine.getItemId(eventType, invokeCount), 1);

            case 1:
            case 2:
            case 3:
                return resolveUnitCode(GameEngine.getItemId(eventType, invokeCount), 1);

            case 4:
                switch (invokeCount)
                {
                    case 0:
                        return 56055;

                    case 1:
                        return 56050;

                    case 2:
                        return 56054;

                    case 3:
                        return 56053;

                    case 4:
                        return 56051;

                    case 5:
                        return 56052;
                }
                // Type 4 with an index outside 0 to 5 breaks out and returns -1.
                break;

            case 5:
                switch (invokeCount)
                {
                    case 0:
                        return 104648;

                    case 1:
                        return 104649;

                    case 2:
                        return 104650;
                }
                break;
        }
        return -1;
    }

    /**
     * Soldier index to code, for example 2 gives 56054, or -1 when the index is not listed.
     */
    static int lookupSoldierType(int soldierCode)
    {
        int result = -1;
        for (int i = 0; i < soldierCodeTable.length; i += 2) {
            if (soldierCode == soldierCodeTable[i]) {
                result = soldierCodeTable[i + 1];
                break;
            }
        }
        return result;
    }

    /**
     * Matches the string key and parses its paired numeric string, for example "quest" gives
     * 116483. A null name throws NullPointerException from equals.
     */
    static int lookupAchievementId(String achievementName)
    {
        int result = -1;
        for (int i = 0; i < achievementNameTable.length; i += 2) {
            if (achievementName.equals(achievementNameTable[i])) {
                result = Integer.parseInt(achievementNameTable[i + 1]);
                break;
            }
        }
        return result;
    }

    /**
     * Returns "" instead of null when the status is unknown, so callers can append the result
     * without a null check.
     */
    static String lookupStatusCode(String statusStr)
    {
        String result = "";
        for (int i = 0; i < statusCodeTable.length; i += 2) {
            if (statusStr.equals(statusCodeTable[i])) {
                result = statusCodeTable[i + 1];
                break;
            }
        }
        return result;
    }

    /**
     * For example, rank 32 gives 112624 and rank 37 gives 112618.
     */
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

    /**
     * Both keys must match the same row: (1, 2) gives 106992, while (3, 0) is not listed and gives
     * -1.
     */
    static int resolveLevelCode(int battleType, int battleCount)
    {
        int result = -1;
        for (int i = 0; i < levelCodeTable.length; i += 3) {
            if (battleType == levelCodeTable[i] && battleCount == levelCodeTable[i + 1]) {
                result = levelCodeTable[i + 2];
                break;
            }
        }
        return result;
    }

    /**
     * Maps the pending type string to a code; null or any unlisted string, including the "" that
     * reportNotification leaves behind, gives -1.
     */
    private static int lookupNotificationCode()
    {
        int result = -1;
        if (pendingEventType != null) {
            if (pendingEventType.equals("build_finish")) {
                result = 109330;
            } else if (pendingEventType.equals("army_ready")) {
                result = 109331;
            } else if (pendingEventType.equals("building_upgrade_finish")) {
                result = 109332;
            } else if (pendingEventType.equals("shield_over")) {
                result = 109333;
            } else if (pendingEventType.equals("offline_promotion_notice")) {
                result = 109329;
            } else if (pendingEventType.equals("out_of_game_3day")) {
                result = 109335;
            } else if (pendingEventType.equals("out_of_game_7day")) {
                result = 109336;
            } else if (pendingEventType.equals("out_of_game_14day")) {
                result = 109337;
            } else if (pendingEventType.equals("invited_join_alliance")) {
                result = 109324;
            } else if (pendingEventType.equals("be_attacked") || pendingEventType.equals("offline_lord_attack_notice")) {
                result = 109325;
            } else if (pendingEventType.equals("request_soldier")) {
                result = 109326;
            } else if (pendingEventType.equals("receive_soldier")) {
                result = 119153;
            } else if (pendingEventType.equals("be_revenge")) {
                result = 119152;
            }
        }
        return result;
    }

    // Event reporting methods
    static void reportSignIn(int signInDay)
    {
        // Sends level, sign-in day, a fixed 52009 code and the world id.
        int playerLevel = GameEngine.getPlayerLevel();
        int cityId = GameEngine.getWorld();
        dispatchEvent(51812, new String[] { new StringBuffer("INT:").append(playerLevel).toString(), new StringBuffer("INT:").append(signInDay).toString(), new StringBuffer("INT:").append(52009).toString(), new StringBuffer("INT:").append(cityId).toString() });
    }

    /**
     * Does nothing when resultDetail is -1.
     */
    static void reportBattleResult(int battleResult, int resultDetail)
    {
        if (resultDetail != -1) {
            int playerLevel = GameEngine.getPlayerLevel();
            int typeCode = 0;
            // Battle types 1 to 4 pick a type code; any other type leaves 0.
            if (GameEngine.battleType == 1) {
                typeCode = 104648;
            } else if (GameEngine.battleType == 2) {
                typeCode = 104649;
            } else if (GameEngine.battleType == 3) {
                typeCode = 104650;
            } else if (GameEngine.battleType == 4) {
                typeCode = 119175;
            }
            int battleCount = TournamentManager.getBattleCounter();
            // Outside battle mode both the type code and the tournament battle counter are sent as
            // 0, whatever the battle type.
            if (!GameEngine.isBattleMode()) {
                battleCount = typeCode = 0;
            }
            int cityId = GameEngine.getWorld();
            dispatchEvent(42418, new String[] { new StringBuffer("INT:").append(playerLevel).toString(), new StringBuffer("INT:").append(battleResult).toString(), new StringBuffer("INT:").append(resultDetail).toString(), new StringBuffer("INT:").append(typeCode).toString(), new StringBuffer("INT:").append(battleCount).toString(), new StringBuffer("INT:").append(cityId).toString() });
        }
    }

    static void reportTrainingEvent(int unitCode, int tierIndex)
    {
        if (unitCode != -1 && tierIndex != -1) {
            int playerLevel = GameEngine.getPlayerLevel();
            int cityId = GameEngine.getWorld();
            dispatchEvent(42419, new String[] { new StringBuffer("INT:").append(playerLevel).toString(), new StringBuffer("INT:").append(tierIndex).toString(), new StringBuffer("INT:").append(unitCode).toString(), new StringBuffer("INT:").append(cityId).toString() });
        }
    }

    /**
     * The task code is the event's base code plus the sub-type: event type 16 with sub-type 2
     * gives 106810 + 2 = 106812. An unlisted event type leaves the base at -1, so the sum is -1
     * only for sub-type 0, which is the one case the check below skips.
     */
    static void reportTaskEvent(int serviceMode, int eventType, int taskSubType, int isFirst, int taskState)
    {
        int baseCode = -1;
        for (int i = 0; i < eventCodeTable.length; i += 2) {
            if (eventType == eventCodeTable[i]) {
                baseCode = eventCodeTable[i + 1];
                break;
            }
        }
        int taskCode = baseCode + taskSubType;
        if (taskCode != -1) {
            // The session id goes out only for first-time events; isFirst 0 sends 0.
            int activityId = isFirst == 0 ? 0 : GameEngine.getSessionId();
            int playerLevel = GameEngine.getPlayerLevel();
            // When no level is loaded, the level comes from the GameEngine.playerLevel field
            // instead of getPlayerLevel, and is raised to at least 1; many reports below repeat
            // this same fallback.
            if (!GameEngine.isLevelLoaded()) {
                playerLevel = GameEngine.playerLevel;
            }
            if (playerLevel <= 0) {
                playerLevel = 1;
            }
            int cityId = GameEngine.getWorld();
            dispatchEvent(42433, new String[] { new StringBuffer("INT:").append(taskCode).toString(), new StringBuffer("INT:").append(serviceMode).toString(), new StringBuffer("INT:").append(activityId).toString(), new StringBuffer("INT:").append(isFirst).toString(),
                    new StringBuffer("INT:").append(playerLevel).toString(), new StringBuffer("INT:").append(taskState).toString(), new StringBuffer("INT:").append(cityId).toString() });
        }
    }

    /**
     * Sends level, the given city id and stat value, a fixed 110020 code and the world id, using
     * the same level fallback as reportTaskEvent.
     */
    static void reportCityStat(int cityId, int statValue)
    {
        int currentLevel = GameEngine.getPlayerLevel();
        if (!GameEngine.isLevelLoaded()) {
            currentLevel = GameEngine.playerLevel;
        }
        if (currentLevel <= 0) {
            currentLevel = 1;
        }
        int locationCode = GameEngine.getWorld();
        dispatchEvent(51846, new String[] { new StringBuffer("INT:").append(currentLevel).toString(), new StringBuffer("INT:").append(cityId).toString(), new StringBuffer("INT:").append(statValue).toString(), new StringBuffer("INT:").append(110020).toString(), new StringBuffer("INT:").append(locationCode).toString() });
    }

    /**
     * Stores ids for the next sendBuildingEvent, which sends them and then resets both to 0; a
     * second call before that overwrites the first pair.
     */
    static void setPendingIds(int sourceId, int targetId)
    {
        pendingSourceId = sourceId;
        pendingTargetId = targetId;
    }

    /**
     * Sends only the guide step, without level or world.
     */
    static void reportGuideStep(int guideStep)
    {
        dispatchEvent(106282, new String[] { new StringBuffer("INT:").append(guideStep).toString() });
    }

    /**
     * Zero and negative amounts are ignored. The total is written to storage right away unless the
     * device is excluded. This method does not check isDayElapsed, so any reset to a new day must
     * happen through resetDailyCounters.
     */
    static void addDailyScoreA(int amount)
    {
        if (amount > 0) {
            dailyScoreA += amount;
            if (!GameEngine.isExcludedDevice(GameEngine.deviceName)) {
                saveDailyCounters();
            }
        }
    }

    /**
     * Same as addDailyScoreA but for the second counter; both calls rewrite the whole 16-byte
     * record.
     */
    static void addDailyScoreB(int amount)
    {
        if (amount > 0) {
            dailyScoreB += amount;
            if (!GameEngine.isExcludedDevice(GameEngine.deviceName)) {
                saveDailyCounters();
            }
        }
    }

    /**
     * Sends player stats with the source code and the code for any pending event type. A matched
     * type is cleared to "" so it is reported only once. With no match the code is 0, not -1.
     */
    static void reportNotification(int notificationSource)
    {
        int experience = GameEngine.getExperience();
        int sessionId = GameEngine.getSessionId();
        int playerLevel = GameEngine.getPlayerLevel();
        if (!GameEngine.isLevelLoaded()) {
            playerLevel = GameEngine.playerLevel;
        }
        if (playerLevel <= 0) {
            playerLevel = 1;
        }
        int gold = GameEngine.getGold();
        int gems = GameEngine.getGems();
        int notificationCode = 0;
        if (lookupNotificationCode() != -1) {
            notificationCode = lookupNotificationCode();
            pendingEventType = "";
        }
        // Session start and total play time are longs from GameSession and are sent with the same
        // "INT:" prefix.
        long sessionStart = GameSession.getSessionStartTime();
        long totalPlayTime = GameSession.getTotalPlayTime();
        int locationCode = GameEngine.getWorld();
        dispatchEvent(25150, new String[] { new StringBuffer("INT:").append(experience).toString(), new StringBuffer("INT:").append(sessionId).toString(), new StringBuffer("INT:").append(playerLevel).toString(),
                new StringBuffer("INT:").append(gold).toString(), new StringBuffer("INT:").append(gems).toString(), new StringBuffer("INT:").append(notificationSource).toString(),
                new StringBuffer("INT:").append(notificationCode).toString(), new StringBuffer("INT:").append(sessionStart).toString(), new StringBuffer("INT:").append(totalPlayTime).toString(),
                new StringBuffer("INT:").append(locationCode).toString() });
    }

    /**
     * Sends the seconds held in the timer field, so it gives a duration only after stopTimer has
     * turned the start time into elapsed milliseconds.
     */
    static void reportElapsedTime(int timerSource)
    {
        int locationCode = GameEngine.getWorld();
        int elapsedSeconds = (int) elapsedStartMillis / 1000;
        dispatchEvent(51903, new String[] { new StringBuffer("INT:").append(timerSource).toString(), new StringBuffer("INT:").append(elapsedSeconds).toString(), new StringBuffer("INT:").append(locationCode).toString() });
    }

    /**
     * heroSlot is not sent; the first two fields are fixed zeros and the player's own level comes
     * third.
     */
    static void reportHeroEvent(int heroSlot, int heroId, int heroLevel, int heroExp, int heroState)
    {
        int currentLevel = GameEngine.getPlayerLevel();
        int locationCode = GameEngine.getWorld();
        dispatchEvent(100153, new String[] { new StringBuffer("INT:").append(0).toString(), new StringBuffer("INT:").append(0).toString(), new StringBuffer("INT:").append(currentLevel).toString(), new StringBuffer("INT:").append(heroId).toString(), new StringBuffer("INT:").append(heroLevel).toString(), new StringBuffer("INT:").append(heroExp).toString(),
                new StringBuffer("INT:").append(heroState).toString(), new StringBuffer("INT:").append(locationCode).toString() });
    }

    /**
     * Only four event codes can be sent, each at most once per 86,400,000 ms (24 hours) by its own
     * timestamp; any other code is dropped. For example, a send at time T blocks the same code at
     * T plus 23 hours and lets it through at T plus 24 hours.
     */
    static void reportLeaderboardEvent(int leaderboardType, int score, int eventCode)
    {
        boolean shouldReport = true;
        if (eventCode == 116488) {
            if (GLLib.getCurrentTime() - leaderboardTimeA < 86400000L) {
                shouldReport = false;
            }
        } else if (eventCode == 120497) {
            if (GLLib.getCurrentTime() - leaderboardTimeB < 86400000L) {
                shouldReport = false;
            }
        } else if (eventCode == 116487) {
            if (GLLib.getCurrentTime() - leaderboardTimeC < 86400000L) {
                shouldReport = false;
            }
        } else if (eventCode == 116489) {
            if (GLLib.getCurrentTime() - leaderboardTimeD < 86400000L) {
                shouldReport = false;
            }
        } else {
            shouldReport = false;
        }
        // The timestamp and its record are updated only after the dispatch call returns; an
        // exception before that is swallowed and leaves the old time, so the next call may try
        // again.
        if (shouldReport) {
            try {
                String allianceName = GameEngine.getAllianceName();
                // Outside an alliance the name field is sent as "0".
                if (!GameEngine.isInAlliance()) {
                    allianceName = "0";
                }
                String allianceId = "0";
                String allianceUid = "0";
                int inGameTime = GameEngine.getPlayerLevel();
                android.support.v4.a.d.q();
                // The two id fields stay "0" unless o() is true and q() returns a non-empty id and
                // a non-empty name.
                if (android.support.v4.a.d.o()) {
                    android.support.v4.a.d.q();
                    if (!android.support.v4.a.d.q().getId().equals("") && !android.support.v4.a.d.q().getName().equals("")) {
                        allianceUid = android.support.v4.a.d.q().getId();
                        allianceId = android.support.v4.a.d.q().getName();
                    }
                }
                int cityId = GameEngine.getWorld();
                // Field order: score, alliance name, level, leaderboard type, event code, then the
                // id, the name and the world id.
                dispatchEvent(109853, new String[] { new StringBuffer("INT:").append(score).toString(), allianceName, new StringBuffer("INT:").append(inGameTime).toString(), new StringBuffer("INT:").append(leaderboardType).toString(), new StringBuffer("INT:").append(eventCode).toString(), allianceUid, allianceId, new StringBuffer("INT:").append(cityId).toString() });
                if (eventCode == 116488) {
                    leaderboardTimeA = GLLib.getCurrentTime();
                } else if (eventCode == 120497) {
                    leaderboardTimeB = GLLib.getCurrentTime();
                } else if (eventCode == 116487) {
                    leaderboardTimeC = GLLib.getCurrentTime();
                } else if (eventCode == 116489) {
                    leaderboardTimeD = GLLib.getCurrentTime();
                }
                saveLeaderboardTimes();
            } catch (Exception ex) {}
        }
    }

    /**
     * Sends the arguments in a different order from the parameter list: equipmentType goes second
     * and equipmentId sixth, with the world id appended.
     */
    static void reportCityBuild(int cityId, int mapId, int serverId, int landmarkId, int resourceType, int npcId, int equipmentId, int equipmentType)
    {
        int locationCode = GameEngine.getWorld();
        dispatchEvent(51910, new String[] { new StringBuffer("INT:").append(cityId).toString(), new StringBuffer("INT:").append(equipmentType).toString(), new StringBuffer("INT:").append(mapId).toString(), new StringBuffer("INT:").append(serverId).toString(), new StringBuffer("INT:").append(landmarkId).toString(),
                new StringBuffer("INT:").append(equipmentId).toString(), new StringBuffer("INT:").append(resourceType).toString(), new StringBuffer("INT:").append(npcId).toString(), new StringBuffer("INT:").append(locationCode).toString() });
    }

    static void reportMissionEvent(int missionId, int missionDetail)
    {
        // Checks tracking itself before building anything, and skips a missionId of -1.
        if (GameEngine.isTrackingEnabled() && missionId != -1) {
            int playerLevel = GameEngine.getPlayerLevel();
            if (!GameEngine.isLevelLoaded()) {
                playerLevel = GameEngine.playerLevel;
            }
            if (playerLevel <= 0) {
                playerLevel = 1;
            }
            int cityId = GameEngine.getWorld();
            dispatchEvent(42435, new String[] { new StringBuffer("INT:").append(playerLevel).toString(), new StringBuffer("INT:").append(missionId).toString(), new StringBuffer("INT:").append(missionDetail).toString(), new StringBuffer("INT:").append(52009).toString(),
                    new StringBuffer("INT:").append(cityId).toString() });
        }
    }

    /**
     * Both ids go through the PvP mode table, and nothing is sent unless both are listed; only the
     * two mapped codes and fixed strings go into the event.
     */
    static void reportIgpPurchase(int iapId, int iapItemId)
    {
        int categoryCode = lookupPvpCode(iapId);
        int itemCode = lookupPvpCode(iapItemId);
        if (categoryCode != -1 && itemCode != -1) {
            int placeholderLevel = GameEngine.getPlayerLevel();
            if (!GameEngine.isLevelLoaded()) {
                placeholderLevel = GameEngine.playerLevel;
            }
            int placeholderCity = GameEngine.getWorld();
            dispatchEvent(51909, new String[] { new StringBuffer("IGP").append(24).toString(), "N/A", new StringBuffer("INT:").append(itemCode).toString(), new StringBuffer("INT:").append(categoryCode).toString() });
        }
    }

    /**
     * For every event type in the table, reads a count from GameEngine.getStat and sends one task
     * event for each sub-type index from 0 to count minus 1, with service mode 109854 and isFirst
     * 0. A count of 0 sends nothing for that type.
     */
    static void reportAllEventCounts()
    {
        for (int idx = 0; idx < eventCodeTable.length; idx += 2) {
            int eventCode = eventCodeTable[idx];
            int repeatCount = GameEngine.getStat(eventCode, 2, 0);
            for (int i = 0; i < repeatCount; i++) {
                reportTaskEvent(109854, eventCode, i, 0, 0);
            }
        }
    }

    /**
     * Sends a 15-field snapshot of account and tournament state. Any exception is printed and the
     * event is skipped.
     */
    static void reportSessionInfo()
    {
        try {
            int modelCode = TournamentManager.getMode();
            // The tournament mode is replaced by 0 when tracking is flagged on for a primary
            // account.
            if (trackingEnabled && !isSecondaryAccount) {
                modelCode = 0;
            }
            // The second field is 110006 for a secondary account and 110007 otherwise.
            int osVersion = 0;
            if (isSecondaryAccount) {
                osVersion = 110006;
            } else {
                osVersion = 110007;
            }
            int currentLevel = GameEngine.getPlayerLevel();
            // Reads the requirement for the index one below the stored player level; at level 0
            // that index is -1.
            int targetLevel = GameEngine.getLevelRequirement(GameEngine.playerLevel - 1);
            int infantryCount = TournamentManager.calcResource(0);
            int vehicleCount = TournamentManager.calcResource(1);
            // The fourth and sixth count fields are sent as the fixed values 4 and 5.
            int helicopterCount = 4;
            int artilleryCount = TournamentManager.level;
            int missileCount = 5;
            int navyCount = GameEngine.getPower();
            int airForceCount = GameEngine.getGold();
            int resourceCount = GameEngine.getGems();
            int pvpRank = TournamentManager.pvpInCount;
            int playerLevel = GameEngine.playerLevel;
            int locationCode = GameEngine.getWorld();
            dispatchEvent(110005, new String[] { new StringBuffer("INT:").append(modelCode).toString(), new StringBuffer("INT:").append(osVersion).toString(), new StringBuffer("INT:").append(playerLevel).toString(), new StringBuffer("INT:").append(currentLevel).toString(),
                    new StringBuffer("INT:").append(targetLevel).toString(), new StringBuffer("INT:").append(infantryCount).toString(), new StringBuffer("INT:").append(vehicleCount).toString(), new StringBuffer("INT:").append(helicopterCount).toString(), new StringBuffer("INT:").append(artilleryCount).toString(),
                    new StringBuffer("INT:").append(missileCount).toString(), new StringBuffer("INT:").append(navyCount).toString(), new StringBuffer("INT:").append(airForceCount).toString(), new StringBuffer("INT:").append(resourceCount).toString(), new StringBuffer("INT:").append(locationCode).toString(),
                    new StringBuffer("INT:").append(pvpRank).toString() });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void reportSystemInfo()
    {
        int currentLevel = GameEngine.getPlayerLevel();
        int locationCode = GameEngine.getWorld();
        dispatchEvent(42436, new String[] { new StringBuffer("INT:").append(0).toString(), new StringBuffer("INT:").append(0).toString(), new StringBuffer("INT:").append(currentLevel).toString(), new StringBuffer("INT:").append(0).toString(),
                new StringBuffer("INT:").append(0).toString(), new StringBuffer("INT:").append(50248).toString(), new StringBuffer("INT:").append(51491).toString(), new StringBuffer("INT:").append(52009).toString(), new StringBuffer("INT:").append(locationCode).toString() });
    }

    /**
     * Sends the session id only when sourceCode is nonzero, next to the raw sourceCode. The two
     * string fields stay "0" unless q() gives a non-empty id and name. Exceptions are swallowed.
     */
    static void reportAccountEvent(int accountAction, int sourceCode, int targetId, int resultCode)
    {
        try {
            int sourceCode2 = 0;
            sourceCode2 = sourceCode != 0 ? GameEngine.getSessionId() : 0;
            int currentLevel = GameEngine.getPlayerLevel();
            String allianceName = "0";
            String allianceId2 = "0";
            if (android.support.v4.a.d.o()) {
                android.support.v4.a.d.q();
                if (!android.support.v4.a.d.q().getId().equals("") && !android.support.v4.a.d.q().getName().equals("")) {
                    allianceName = android.support.v4.a.d.q().getId();
                    allianceId2 = android.support.v4.a.d.q().getName();
                }
            }
            int cityId = GameEngine.getWorld();
            dispatchEvent(49825, new String[] { new StringBuffer("INT:").append(accountAction).toString(), new StringBuffer("INT:").append(sourceCode2).toString(), new StringBuffer("INT:").append(sourceCode).toString(), new StringBuffer("INT:").append(currentLevel).toString(),
                    new StringBuffer("INT:").append(0).toString(), new StringBuffer("INT:").append(0).toString(), new StringBuffer("INT:").append(0).toString(), new StringBuffer("INT:").append(0).toString(), new StringBuffer("INT:").append(52009).toString(), allianceName, allianceId2,
                    new StringBuffer("INT:").append(0).toString(), new StringBuffer("INT:").append(cityId).toString() });
        } catch (Exception ex) {}
    }

    /**
     * Sends level, click type, the given city id and the world id.
     */
    static void reportPlayerEvent(int clickType, int cityId)
    {
        int currentLevel = GameEngine.getPlayerLevel();
        int locationCode = GameEngine.getWorld();
        dispatchEvent(110004, new String[] { new StringBuffer("INT:").append(currentLevel).toString(), new StringBuffer("INT:").append(clickType).toString(), new StringBuffer("INT:").append(cityId).toString(), new StringBuffer("INT:").append(locationCode).toString() });
    }

    /**
     * The variable named currentLevel holds the session id, or 0 when serverId is 0, and
     * targetServerId holds the level after the usual fallback; they are sent in that order.
     */
    static void reportPlayerAction(int serverId, int playerScore, int playerLevel)
    {
        int currentLevel = 0;
        currentLevel = serverId == 0 ? 0 : GameEngine.getSessionId();
        int targetServerId = GameEngine.getPlayerLevel();
        if (!GameEngine.isLevelLoaded()) {
            targetServerId = GameEngine.playerLevel;
        }
        if (targetServerId <= 0) {
            targetServerId = 1;
        }
        int locationCode = GameEngine.getWorld();
        dispatchEvent(51835, new String[] { new StringBuffer("INT:").append(currentLevel).toString(), new StringBuffer("INT:").append(serverId).toString(), new StringBuffer("INT:").append(targetServerId).toString(), new StringBuffer("INT:").append(playerScore).toString(),
                new StringBuffer("INT:").append(playerLevel).toString(), new StringBuffer("INT:").append(locationCode).toString() });
    }

    /**
     * Builds a battle summary; any exception is printed and the event is skipped, which also
     * leaves the pending flags as they were.
     */
    static void reportPlayerProfile()
    {
        try {
            // For example, a base of 100 with a score of 40 and 15 units lost gives 125.
            int totalScore = baseScore + GameEngine.score - GameEngine.unitsLost;
            int modelCode = TournamentManager.getMode();
            int osVersion = GameEngine.playerLevel;
            int cityMapId = GameEngine.getPlayerLevel();
            int infantryCount = GameEngine.attackerTroops;
            int vehicleCount = TournamentManager.calcResource(0);
            int helicopterCount = Unit.busyCount;
            int artilleryCount = TournamentManager.calcResource(1);
            int navyCount = TournamentManager.level;
            int resourceCount = GameEngine.getPower();
            // A battle with at least one star counts as a win: that sends 4 here and 43041 below;
            // otherwise -5 and 43042.
            int activityResult = GameEngine.battleStars > 0 ? 4 : -5;
            int operationResult = 104651;
            int activityId = GameEngine.battleTargetId;
            int battleResult = GameEngine.battleStars > 0 ? 43041 : 43042;
            // A pending campaign fight uses 122790 or 122791 in place of the general win or loss
            // code.
            int pvpRank = pendingFightFlag ? (GameEngine.battleStars > 0 ? 122790 : 122791) : battleResult;
            int alienCode = 0;
            if (pendingFightFlag) {
                alienCode = 111518;
            }
            // Alien code priority: a pending reward first, then any loss, then a pending win flag.
            // The fight flag's 111518 survives only on a win with neither of the other flags set.
            // For example, fight flag set, 2 stars and no other flags gives 111518; 0 stars gives
            // 111833.
            if (pendingRewardFlag) {
                pendingRewardFlag = false;
                alienCode = GameEngine.battleStars > 0 ? 111727 : 111728;
            } else if (GameEngine.battleStars <= 0) {
                alienCode = 111833;
            } else if (pendingWinFlag) {
                pendingWinFlag = false;
                alienCode = 116291;
            }
            // Cleared whatever branch ran, so the fight flag applies to one profile report only.
            pendingFightFlag = false;
            int horroEncounter = GameEngine.battleStars;
            int monsterControl = GameEngine.score;
            int heroicCents = GameEngine.credits;
            int roboticPoints = GameEngine.unitsLost;
            String allianceNameStr = TournamentManager.playerName;
            // A null tournament name is sent as "" so the array holds no null entry.
            if (allianceNameStr == null) {
                allianceNameStr = "";
            }
            int allianceIdInt = GameEngine.battleDuration;
            dispatchEvent(50254, new String[] { new StringBuffer("INT:").append(totalScore).toString(), new StringBuffer("INT:").append(modelCode).toString(), new StringBuffer("INT:").append(osVersion).toString(),
                    new StringBuffer("INT:").append(cityMapId).toString(), new StringBuffer("INT:").append(infantryCount).toString(), new StringBuffer("INT:").append(vehicleCount).toString(), new StringBuffer("INT:").append(helicopterCount).toString(),
                    new StringBuffer("INT:").append(artilleryCount).toString(), new StringBuffer("INT:").append(navyCount).toString(),
                    new StringBuffer("INT:").append(resourceCount).toString(), new StringBuffer("INT:").append(activityResult).toString(), new StringBuffer("INT:").append(operationResult).toString(),
                    new StringBuffer("INT:").append(activityId).toString(), new StringBuffer("INT:").append(pvpRank).toString(), new StringBuffer("INT:").append(alienCode).toString(),
                    new StringBuffer("INT:").append(horroEncounter).toString(), new StringBuffer("INT:").append(monsterControl).toString(), new StringBuffer("INT:").append(heroicCents).toString(),
                    new StringBuffer("INT:").append(roboticPoints).toString(), allianceNameStr, new StringBuffer("INT:").append(allianceIdInt).toString() });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void reportAllianceEvent(String allianceEventType)
    {
        int currentLevel = GameEngine.getPlayerLevel();
        int locationCode = GameEngine.getWorld();
        dispatchEvent(51814, new String[] { new StringBuffer("INT:").append(currentLevel).toString(), allianceEventType, new StringBuffer("INT:").append(52009).toString(), new StringBuffer("INT:").append(locationCode).toString() });
    }

    /**
     * Sends an 18-field alliance and economy snapshot. Exceptions are swallowed, so a failure
     * sends nothing.
     */
    static void reportAllianceInfo()
    {
        try {
            int allianceGameId = GameEngine.getAllianceId();
            String allianceName = GameEngine.getAllianceName();
            // Outside an alliance the name becomes "0"; a null name from GameEngine is replaced by
            // its default alliance name.
            if (!GameEngine.isInAlliance()) {
                allianceName = "0";
            }
            if (allianceName == null) {
                allianceName = GameEngine.defaultAllianceName;
            }
            new StringBuffer("alliance_name =========================").append(allianceName);
            new Exception().printStackTrace();
            int currentLevel = GameEngine.getExperience();
            int landCount = Unit.countOfType(3);
            int seaCount = Unit.countOfType(4);
            int cityCount = GameEngine.getBuildingCount();
            int battleCount = GameEngine.getSessionId();
            int hordeSize = GameEngine.getPlayerLevel();
            int roboticHP = GameEngine.getGold();
            int roboticLevel = GameEngine.getGems();
            int roboticCount = GameEngine.getPower();
            int roboticMaxHP = GameEngine.getUnitCount();
            int roboticMaxLevel = GameEngine.getDefenseLevel();
            int loginCode;
            // The login code is 52009 when o() is true, otherwise 55093 when the tournament layer
            // is online, and otherwise 0.
            if (android.support.v4.a.d.o()) {
                android.support.v4.a.d.q();
                loginCode = 52009;
            } else {
                loginCode = TournamentManager.isOnline() ? 55093 : 0;
            }
            int gamePower = computeTotalOffense();
            String allianceId2 = "0";
            String allianceId2b = "0";
            if (android.support.v4.a.d.o()) {
                android.support.v4.a.d.q();
                if (!android.support.v4.a.d.q().getId().equals("") && !android.support.v4.a.d.q().getName().equals("")) {
                    allianceId2 = android.support.v4.a.d.q().getId();
                    allianceId2b = android.support.v4.a.d.q().getName();
                }
            }
            int cityId = GameEngine.getWorld();
            dispatchEvent(51904, new String[] { new StringBuffer("INT:").append(allianceGameId).toString(), allianceName, new StringBuffer("INT:").append(currentLevel).toString(), new StringBuffer("INT:").append(landCount).toString(), new StringBuffer("INT:").append(seaCount).toString(),
                    new StringBuffer("INT:").append(cityCount).toString(), new StringBuffer("INT:").append(battleCount).toString(), new StringBuffer("INT:").append(hordeSize).toString(), new StringBuffer("INT:").append(roboticHP).toString(), new StringBuffer("INT:").append(roboticLevel).toString(),
                    new StringBuffer("INT:").append(roboticCount).toString(), new StringBuffer("INT:").append(roboticMaxHP).toString(), new StringBuffer("INT:").append(roboticMaxLevel).toString(), new StringBuffer("INT:").append(loginCode).toString(),
                    new StringBuffer("INT:").append(gamePower).toString(), allianceId2, allianceId2b, new StringBuffer("INT:").append(cityId).toString() });
        } catch (Exception ex) {}
    }

    /**
     * Adds attack, defense and health of troop indexes 0 to 9; for example, one troop with 5, 3
     * and 10 and the rest at zero gives 18.
     */
    private static int computeTotalOffense()
    {
        int totalOffense = 0;
        for (int maxTechId = 0; maxTechId < 10; maxTechId++) {
            totalOffense += GameEngine.getTroopAttack(maxTechId) + GameEngine.getTroopDefense(maxTechId) + GameEngine.getTroopHealth(maxTechId);
        }
        return totalOffense;
    }

    /**
     * Sends the logout source, then pauses and resumes the session if one exists.
     */
    static void reportLogout(int logoutSource)
    {
        dispatchEvent(51916, new String[] { new StringBuffer("INT:").append(logoutSource).toString() });
        // The session restarts only where there is one, as in startSession and the others.
        if (trackingSession != null) {
            GameSession.pause();
            GameSession.resume();
        }
    }

    /**
     * Sends a 16-field event that also carries the pending source and target ids from
     * setPendingIds.
     */
    static void sendBuildingEvent(int taskCode, int terrainResourceType, int expansionPoint, int costCode, int isFirstRun, int areaResourcePoint, int maxBattleGroup, int useItemProFlag, int weWeapon, int mapResourceType)
    {
        int typeGuild = TournamentManager.getMode();
        int isFirstRepeat = 0;
        // The session id is considered only for task code 111512 or when a pending source exists,
        // and is sent unless both areaResourcePoint and the pending source are 0. For example,
        // task 111512 with areaResourcePoint 0 and no pending source sends 0.
        if (taskCode == 111512 || pendingSourceId != 0) {
            isFirstRepeat = (areaResourcePoint == 0 && pendingSourceId == 0) ? 0 : GameEngine.getSessionId();
        }
        int playerLevel = GameEngine.getPlayerLevel();
        if (!GameEngine.isLevelLoaded()) {
            playerLevel = GameEngine.playerLevel;
        }
        if (playerLevel <= 0) {
            playerLevel = 1;
        }
        int locationCode = GameEngine.getWorld();
        // Both item flags go through the PvP mode table, so an unlisted value is sent as -1.
        int attackPvpMode = lookupPvpCode(useItemProFlag);
        int defendPvpMode = lookupPvpCode(weWeapon);
        int srcId = pendingSourceId;
        int targetId = pendingTargetId;
        dispatchEvent(111502, new String[] { new StringBuffer("INT:").append(typeGuild).toString(), new StringBuffer("INT:").append(isFirstRepeat).toString(), new StringBuffer("INT:").append(playerLevel).toString(), new StringBuffer("INT:").append(taskCode).toString(),
                new StringBuffer("INT:").append(terrainResourceType).toString(), new StringBuffer("INT:").append(expansionPoint).toString(), new StringBuffer("INT:").append(costCode).toString(), new StringBuffer("INT:").append(isFirstRun).toString(),
                new StringBuffer("INT:").append(srcId).toString(), new StringBuffer("INT:").append(targetId).toString(), new StringBuffer("INT:").append(areaResourcePoint).toString(), new StringBuffer("INT:").append(0).toString(),
                new StringBuffer("INT:").append(attackPvpMode).toString(), new StringBuffer("INT:").append(defendPvpMode).toString(), new StringBuffer("INT:").append(mapResourceType).toString(),
                new StringBuffer("INT:").append(locationCode).toString() });
        // Resetting here keeps the ids from being sent again with a later building event.
        pendingSourceId = 0;
        pendingTargetId = 0;
    }

    /**
     * Consumes pendingValue and pendingRetry: each is sent once and then reset, so two item events
     * in a row share neither.
     */
    static void sendItemEvent(int itemId, String itemName, String itemCategory)
    {
        int sessionId = 0;
        sessionId = (pendingValue == 0) ? 0 : GameEngine.getSessionId();
        int pendingCount = pendingValue;
        pendingValue = 0;
        int playerLevel = GameEngine.getPlayerLevel();
        if (!GameEngine.isLevelLoaded()) {
            playerLevel = GameEngine.playerLevel;
        }
        if (playerLevel <= 0) {
            playerLevel = 1;
        }
        int resultCode = 52018;
        if (pendingRetry) {
            resultCode = 52017;
            pendingRetry = false;
        }
        int locationCode = GameEngine.getWorld();
        dispatchEvent(51820, new String[] { new StringBuffer("INT:").append(sessionId).toString(), new StringBuffer("INT:").append(pendingCount).toString(), new StringBuffer("INT:").append(playerLevel).toString(), new StringBuffer("INT:").append(resultCode).toString(),
                new StringBuffer("INT:").append(itemId).toString(), new StringBuffer("INT:").append(52009).toString(), itemName, itemCategory, new StringBuffer("INT:").append(locationCode).toString() });
    }

    /**
     * Sends a purchase event with session, level, tag, country, product, price and mapped codes.
     * sessionId is sent only for a nonzero iapId.
     */
    static void sendPaymentEvent(int iapId, String productId, String paymentTag, float price, int quantity, int itemType, int packId, int sourceType)
    {
        int sessionId = (iapId == 0) ? 0 : GameEngine.getSessionId();
        int playerLevel = GameEngine.getPlayerLevel();
        if (!GameEngine.isLevelLoaded()) {
            playerLevel = GameEngine.playerLevel;
        }
        if (playerLevel <= 0) {
            playerLevel = 1;
        }
        int locationCode = GameEngine.getWorld();
        int iapResult = lookupPvpCode(itemType);
        int allianceResult = lookupPvpCode(sourceType);
        String carrierCode = new StringBuffer().append(BillingManager.getSmsOperatorId()).toString();
        GameEngine.getCurrentSlot();
        GameEngine.refreshSlot();
        // Refreshes and stores the current cash slot, which the following reads index into
        // GameEngine.previousCash and the slot value store.
        GameEngine.cashSlot = GameEngine.getCurrentSlot();
        String accountTag;
        int accountResult;
        // With no previous cash and no cash in the slot, the tag is sent unchanged with result 0;
        // otherwise the tag gets a "-1" suffix.
        if (GameEngine.previousCash[GameEngine.cashSlot] == 0L && Math.abs(GLLib.getSlotValue(GameEngine.cashSlot, "Cash")) <= 0) {
            accountResult = 0;
            accountTag = paymentTag;
        } else {
            accountTag = new StringBuffer().append(paymentTag).append("-1").toString();
            // With a previous value the result is a whole-number percentage: cash 150 over an old
            // 100 gives (50 * 100) / 100 = 50. With no previous value it is the absolute slot
            // cash.
            if (GameEngine.previousCash[GameEngine.cashSlot] != 0L) {
                long cash = GameEngine.currentCash[GameEngine.cashSlot];
                long cashOld = GameEngine.previousCash[GameEngine.cashSlot];
                new StringBuffer("cash ::::::::::::::::::::::").append(cash).append(" :::::::cashOld:::::::::::::::").append(cashOld);
                // Percentage change since the previous cash snapshot
                accountResult = (int) ((cash - cashOld) * 100L / cashOld);
            } else {
                accountResult = Math.abs(GLLib.getSlotValue(GameEngine.cashSlot, "Cash"));
            }
        }
        // Country fallback order: SIM country, then network country, then AppContext.getCountry,
        // then two app properties, then "EN". The carrier field becomes "11111" only when the SIM
        // country is missing.
        if ((countryCode = AppContext.getSimCountryIso()) == null || countryCode.equals("")) {
            carrierCode = "11111";
            countryCode = AppContext.getNetworkCountryIso();
        }
        if ((countryCode == null) || countryCode.equals("")) {
            countryCode = AppContext.getCountry();
        }
        if ((countryCode == null) || countryCode.equals("")) {
            countryCode = GloftTCMF.instance.getAppProperty("microedition.locale.usercountry");
        }
        if ((countryCode == null) || countryCode.equals("")) {
            countryCode = GloftTCMF.instance.getAppProperty("microedition.locale.country");
        }
        if ((countryCode == null) || countryCode.equals("")) {
            countryCode = "EN";
        }
        
        // Price is the only field sent with the "FLOAT:" prefix; "0", "INT:0" and the game id are
        // fixed.
        dispatchEvent(25152, new String[] { new StringBuffer().append("INT:").append(sessionId).toString(), new StringBuffer().append("INT:").append(iapId).toString(),
            new StringBuffer().append("INT:").append(playerLevel).toString(), accountTag, countryCode, productId,
            "0", "YOUR_GAME_ID", paymentTag, new StringBuffer().append("FLOAT:").append(price).toString(),
            "INT:0", new StringBuffer().append("INT:").append(quantity).toString(), new StringBuffer().append("INT:").append(iapResult).toString(),
            new StringBuffer().append("INT:").append(packId).toString(), new StringBuffer().append("INT:").append(accountResult).toString(), new StringBuffer().append("INT:").append(allianceResult).toString(),
            carrierCode, new StringBuffer().append("INT:").append(locationCode).toString() });
    }

    /**
     * Sends a spend event with level, item, reason code, tag, mapped item and source codes, amount
     * and flag.
     */
    static void sendSpendEvent(String itemName, String paymentTag, int itemType, int amount, int sourceType, int spendFlag)
    {
        int reasonCode = 114028;
        new Exception().printStackTrace();
        int playerLevel = GameEngine.getPlayerLevel();
        GameEngine.cashSlot = GameEngine.getCurrentSlot();
        if (GameEngine.previousCash[GameEngine.cashSlot] != 0L || (Math.abs(GLLib.getSlotValue(GameEngine.cashSlot, "Cash")) > 0)) {
            new StringBuffer().append(paymentTag).append("-1");
        }
        if (!GameEngine.isLevelLoaded()) {
            playerLevel = GameEngine.playerLevel;
        }
        if (playerLevel <= 0) {
            playerLevel = 1;
        }
        int locationCode = GameEngine.getWorld();
        // Item and source types go through the PvP mode table, so unlisted values are sent as -1.
        int itemCode = lookupPvpCode(itemType);
        int sourceCode = lookupPvpCode(sourceType);
        // With a pending free spend, the reason stays 114028 and the flag is sent as -1, and the
        // pending state is cleared. Otherwise the reason is 114028 for a nonzero spendFlag and
        // 113066 for 0.
        int defaultReason = (spendFlag != 0) ? 114028 : 113066;
        if (GameEngine.freeSpendPending) {
            spendFlag = -1;
            GameEngine.freeSpendPending = false;
        } else {
            reasonCode = defaultReason;
        }
        dispatchEvent(51810, new String[] { new StringBuffer().append("INT:").append(playerLevel).toString(), itemName, new StringBuffer().append("INT:")
                .append(reasonCode).toString(), paymentTag, new StringBuffer().append("INT:").append(itemCode).toString(),
            new StringBuffer().append("INT:").append(amount).toString(), new StringBuffer().append("INT:").append(spendFlag).toString(), new StringBuffer().append("INT:").append(sourceCode).toString(),
            new StringBuffer().append("INT:").append(locationCode).toString() });
    }

    /**
     * Sends a 16-field login event; retryCount and errorCode are not sent, and their slots carry
     * fixed zeros.
     */
    static void reportLoginEvent(int loginType, String userId, String serverId, String userName, String deviceId, int loginState, int retryCount, int loginResult, int errorCode, int loginSource, int loginDuration)
    {
        int sessionId = 0;
        // A null, empty, "_null" or single-space user name is sent as "0".
        if ((userName == null) || userName.equals("") || userName.equals("_null") || userName.equals(" ")) {
            userName = "0";
        }
        // A loginState of 0 sends session id 0; any other state sends the current session id.
        sessionId = (loginState == 0) ? 0 : GameEngine.getSessionId();
        int playerLevel = GameEngine.getPlayerLevel();
        if (!GameEngine.isLevelLoaded()) {
            playerLevel = GameEngine.playerLevel;
        }
        if (playerLevel <= 0) {
            playerLevel = 1;
        }
        // Same three-way login code as reportAllianceInfo: 52009, then 55093 when online, else 0.
        int loginCode = 0;
        if (android.support.v4.a.d.o()) {
            android.support.v4.a.d.q();
            loginCode = 52009;
        } else if (TournamentManager.isOnline()) {
            loginCode = 55093;
        }
        int locationCode = GameEngine.getWorld();
        // userId, serverId and deviceId are strings but are still sent with the "INT:" prefix.
        dispatchEvent(107166, new String[] { new StringBuffer().append("INT:").append(loginType).toString(), new StringBuffer().append("INT:").append(userId).toString(),
            new StringBuffer().append("INT:").append(serverId).toString(), userName, new StringBuffer().append("INT:").append(deviceId).toString(),
            "0", new StringBuffer().append("INT:").append(sessionId).toString(), new StringBuffer().append("INT:").append(loginState).toString(),
            new StringBuffer().append("INT:").append(playerLevel).toString(), new StringBuffer().append("INT:").append(0).toString(), new StringBuffer().append("INT:").append(loginResult).toString(),
            new StringBuffer().append("INT:").append(0).toString(), new StringBuffer().append("INT:").append(loginSource).toString(), new StringBuffer().append("INT:").append(loginCode).toString(),
            new StringBuffer().append("INT:").append(loginDuration).toString(), new StringBuffer().append("INT:").append(locationCode).toString() });
    }

    /**
     * Sends up to two events: one for a positive primary amount with reason 109169, and one for a
     * positive secondary amount with reason 109170. Zero or negative amounts send nothing.
     */
    static void reportResourceGain(int primaryAmount, int secondaryAmount)
    {
        if (primaryAmount > 0) {
            reportPlayerState(primaryAmount, 0, 109169);
        }
        if (secondaryAmount > 0) {
            reportPlayerState(0, secondaryAmount, 109170);
        }
    }

    /**
     * Sends level, both amounts, the reason code and the world id, with the usual level fallback.
     */
    private static void reportPlayerState(int primaryAmount, int secondaryAmount, int reasonCode)
    {
        int playerLevel = GameEngine.getPlayerLevel();
        if (!GameEngine.isLevelLoaded()) {
            playerLevel = GameEngine.playerLevel;
        }
        if (playerLevel <= 0) {
            playerLevel = 1;
        }
        int locationCode = GameEngine.getWorld();
        dispatchEvent(49822, new String[] { new StringBuffer().append("INT:").append(playerLevel).toString(), new StringBuffer().append("INT:").append(primaryAmount).toString(),
            new StringBuffer().append("INT:").append(secondaryAmount).toString(), new StringBuffer().append("INT:").append(reasonCode).toString(), new StringBuffer().append("INT:").append(locationCode).toString() });
    }

    /**
     * A senderId of 0 sends session id 0; the fourth field is the fixed 109400.
     */
    static void reportGiftEvent(int senderId, int giftId, int giftCount)
    {
        int sessionId = 0;
        sessionId = (senderId == 0) ? 0 : GameEngine.getSessionId();
        dispatchEvent(112061, new String[] { new StringBuffer().append("INT:").append(sessionId).toString(), new StringBuffer().append("INT:").append(senderId).toString(),
            new StringBuffer().append("INT:").append(giftId).toString(), new StringBuffer().append("INT:").append(109400).toString(), new StringBuffer().append("INT:").append(giftCount).toString() });
    }

    /**
     * True once 86,400,000 ms (24 hours) have passed since the window started; for example, a
     * start at 1,000 is still within the day at 86,400,999 and has elapsed at 86,401,000.
     */
    static boolean isDayElapsed()
    {
        long now = GLLib.getCurrentTime();
        return (now - dayStartTime) >= 86400000L;
    }

    /**
     * Starts a new window at the current time; it is held in memory until saveDailyCounters is
     * called.
     */
    static void resetDailyCounters()
    {
        dayStartTime = GLLib.getCurrentTime();
        dailyScoreA = 0;
        dailyScoreB = 0;
    }

    /**
     * Record layout: an 8-byte start time at offset 0 and the two 4-byte counters at offsets 8 and
     * 12, stored as "TC_GLOT".
     */
    static void saveDailyCounters()
    {
        byte[] buffer = new byte[16];
        GLLib.writeLong(buffer, 0, dayStartTime);
        GLLib.writeInt(buffer, 8, dailyScoreA);
        GLLib.writeInt(buffer, 12, dailyScoreB);
        GameEngine.saveRecord("TC_GLOT", buffer);
    }

    /**
     * Reads the same layout back. A missing record starts a fresh window now and writes it at
     * once, so later loads find it.
     */
    static void loadDailyCounters()
    {
        byte[] data = GLLib.loadRecord("TC_GLOT");
        if (data != null) {
            dayStartTime = GLLib.readLong(data, 0);
            dailyScoreA = GLLib.readInt(data, 8);
            dailyScoreB = GLLib.readInt(data, 12);
        } else {
            resetDailyCounters();
            saveDailyCounters();
        }
    }

    /**
     * Four 8-byte timestamps at offsets 0, 8, 16 and 24 in a 32-byte "TC_GLOT_LEADERBOARD" record.
     */
    private static void saveLeaderboardTimes()
    {
        byte[] buffer = new byte[32];
        GLLib.writeLong(buffer, 0, leaderboardTimeA);
        GLLib.writeLong(buffer, 8, leaderboardTimeB);
        GLLib.writeLong(buffer, 16, leaderboardTimeC);
        GLLib.writeLong(buffer, 24, leaderboardTimeD);
        GameEngine.saveRecord("TC_GLOT_LEADERBOARD", buffer);
    }

    /**
     * Reads the four times back in the same order as they were saved.
     */
    static void loadLeaderboardTimes()
    {
        byte[] data = GLLib.loadRecord("TC_GLOT_LEADERBOARD");
        if (data != null) {
            leaderboardTimeA = GLLib.readLong(data, 0);
            leaderboardTimeB = GLLib.readLong(data, 8);
            leaderboardTimeC = GLLib.readLong(data, 16);
            leaderboardTimeD = GLLib.readLong(data, 24);
        } else {
            // Without a saved record, each time is set exactly one day back: now minus it equals
            // 86,400,000, which is not below the limit, so the first report of each code is
            // allowed.
            leaderboardTimeA = GLLib.getCurrentTime() - 86400000L;
            leaderboardTimeB = GLLib.getCurrentTime() - 86400000L;
            leaderboardTimeC = GLLib.getCurrentTime() - 86400000L;
            leaderboardTimeD = GLLib.getCurrentTime() - 86400000L;
            saveLeaderboardTimes();
        }
    }

    /**
     * Sends 15 combat fields with the level taken directly from GameEngine.playerLevel, raised to
     * at least 1, without the loaded-level check.
     */
    static void reportCombatEvent(int battleId, int attackerPower, int defenderPower, int attackerTroops, int defenderTroops, int attackerLosses, int defenderLosses, int lootGold, int lootFood, int lootWood, int lootStone, int heroExp, int combatResult)
    {
        int playerLevel = GameEngine.playerLevel;
        if (playerLevel <= 1) {
            playerLevel = 1;
        }
        int locationCode = GameEngine.getWorld();
        dispatchEvent(42427, new String[] { new StringBuffer().append("INT:").append(battleId).toString(), new StringBuffer().append("INT:").append(playerLevel).toString(),
            new StringBuffer().append("INT:").append(attackerPower).toString(), new StringBuffer().append("INT:").append(defenderPower).toString(), new StringBuffer().append("INT:").append(attackerTroops).toString(),
            new StringBuffer().append("INT:").append(defenderTroops).toString(), new StringBuffer().append("INT:").append(attackerLosses).toString(), new StringBuffer().append("INT:").append(defenderLosses).toString(),
            new StringBuffer().append("INT:").append(lootGold).toString(), new StringBuffer().append("INT:").append(lootFood).toString(), new StringBuffer().append("INT:").append(lootWood).toString(),
            new StringBuffer().append("INT:").append(lootStone).toString(), new StringBuffer().append("INT:").append(heroExp).toString(), new StringBuffer().append("INT:").append(combatResult).toString(),
            new StringBuffer().append("INT:").append(locationCode).toString() });
    }

    /**
     * Stores the start time. Until stopTimer runs, the field holds a timestamp, not a duration.
     */
    static void startTimer()
    {
        elapsedStartMillis = GLLib.getCurrentTime();
        timerPaused = false;
    }

    /**
     * Turns the stored start time into elapsed milliseconds: a start at 1,000 stopped at 5,000
     * leaves 4,000.
     */
    static void stopTimer()
    {
        elapsedStartMillis = GLLib.getCurrentTime() - elapsedStartMillis;
        timerPaused = true;
    }

    /**
     * Sets a new start time without changing timerPaused.
     */
    static void restartTimer()
    {
        elapsedStartMillis = GLLib.getCurrentTime();
    }

    /**
     * Turns a stored duration back into a shifted start time so the count continues: 4,000 resumed
     * at 9,000 gives 5,000, and stopping at 12,000 then yields 7,000. Calling it while the field
     * holds a start time gives a meaningless value.
     */
    static void resumeTimer()
    {
        elapsedStartMillis = GLLib.getCurrentTime() - elapsedStartMillis;
    }

    /**
     * Like reportElapsedTime, gives seconds only while the field holds a duration after stopTimer.
     */
    static int getElapsedSeconds()
    {
        return (int)elapsedStartMillis / 1000;
    }



    // =========================================================================
    // Public tracking API methods
    // =========================================================================

    public static void initTracking()
    {
        // Does nothing when tracking is off; otherwise creates the session and sends the startup
        // events.
        if (GameEngine.isTrackingEnabled()) {
            String s = android.support.v4.a.d.i();
            String clientId = Profile.getClientId();
            String gameCode = GloftTCMF.instance.getAppProperty("GAME-IGP-CODE");
            // The anonymous id is stored in GameEngine before the session is created, and the
            // session is created with the same id.
            String anonymousId = createAnonymousName();
            GameEngine.setAnonymousId(anonymousId);
            new StringBuffer("TRACKING ================== clientID : ").append(clientId);
            new StringBuffer("TRACKING ================== IGPCode : ").append(gameCode);
            new StringBuffer("TRACKING ================== anonID : ").append(anonymousId);
            new StringBuffer("TRACKING ================== eventParams : ").append(s);
            // Creates the session with the client id, game id, anonymous id and the string from
            // i(); the lifecycle methods below check for this object.
            trackingSession = GameSession.create(clientId, "YOUR_GAME_ID", anonymousId, s);
            ApkZipReader zipReader = ApkZipReader.getInstance();
            long dexSize = zipReader.getEntrySize("classes.dex");
            long entryCount = zipReader.getEntryCount();
            long installTime = AppContext.getInstallTime();
            // Sends one pipe-joined string, "0|0|" followed by the dex entry size, the entry count
            // and the install time, straight to GameSession; it is already inside the tracking
            // check.
            GameSession.dispatchStrings(168904, new String[] { new StringBuffer().append(0L).append("|0").append("|").append(dexSize).append("|").append(entryCount).append("|").append(installTime).toString() });
            // On first launch, also sends event 42415 with the session id twice, a fixed 1, gold,
            // gems, 0 and 1.
            if (GameEngine.isFirstLaunch) {
                int sessionId = GameEngine.getSessionId();
                int currentSessionId = GameEngine.getSessionId();
                int gold = GameEngine.getGold();
                int gems = GameEngine.getGems();
                dispatchEvent(42415, new String[] { new StringBuffer().append("INT:").append(sessionId).toString(), new StringBuffer().append("INT:").append(currentSessionId).toString(), new StringBuffer().append("INT:").append(1).toString(), new StringBuffer().append("INT:").append(gold).toString(),
                        new StringBuffer().append("INT:").append(gems).toString(), new StringBuffer().append("INT:").append(0).toString(), new StringBuffer().append("INT:").append(1).toString() });
            }
        }
    }

    /**
     * Needs both tracking enabled and a session created by initTracking.
     */
    public static void startSession()
    {
        if (GameEngine.isTrackingEnabled() && trackingSession != null) {
            GameSession.start();
        }
    }

    /**
     * Same guard as startSession, then stops the session.
     */
    public static void endSession()
    {
        if (GameEngine.isTrackingEnabled() && trackingSession != null) {
            GameSession.stop();
        }
    }

    /**
     * Pauses the session. On menu 14 it sets one pending flag: alliance or revenge battles are
     * checked first, so a campaign fight flag is set only for other battles. Menu 24 also
     * refreshes the map.
     */
    public static void onLevelChanged()
    {
        if (GameEngine.isTrackingEnabled() && trackingSession != null) {
            GameSession.pause();
            if (GameEngine.menu == 24) {
                GameEngine.refreshMap();
            }
            if ((GameEngine.isAllianceBattle() || GameEngine.isRevengeBattle()) && GameEngine.menu == 14) {
                pendingAllianceFlag = true;
            } else if (GameEngine.isCampaignMode() && !GameEngine.isTutorialBattle() && GameEngine.menu == 14) {
                pendingFightFlag = true;
            }
        }
    }

    /**
     * A failure to resume is printed and ignored so the notification can still be sent. On menus
     * 14 and 10 it reports source 100008 once after a retry and 100004 otherwise.
     */
    public static void onNotifyEvent()
    {
        if (GameEngine.isTrackingEnabled() && trackingSession != null) {
            try {
                GameSession.resume();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (GameEngine.menu == 14 || GameEngine.menu == 10) {
                if (pendingRetryFlag) {
                    reportNotification(100008);
                    pendingRetryFlag = false;
                } else {
                    reportNotification(100004);
                }
            }
        }
    }

    /**
     * Returns "anonymous:" followed by the device identifier from GameEngine.
     */
    public static String createAnonymousName()
    {
        new StringBuffer(" Jordan fix bug anonymous cGame.CreateAnonymousName() : ").append(GameEngine.getDeviceIdentifier());
        return new StringBuffer().append("anonymous:").append(GameEngine.getDeviceIdentifier()).toString();
    }
}

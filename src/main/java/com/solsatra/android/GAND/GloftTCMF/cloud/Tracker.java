package com.solsatra.android.GAND.GloftTCMF.cloud;

import com.solsatra.android2d.session.GameSession;

/**
 * The game's own progress events: which item, quest step or rank a player reached. Each event goes
 * to the frame report and the tracking session while tracking is on; the ids are made from the item, quest or rank.
 */
final class Tracker {
    /** Event ids of items start here; an item's value is its id and count or level. */
    static final int ITEM_EVENTS = 109400;
    /** Each quest has five steps. */
    static final int QUEST_STEPS = 5;
    /** The last event logged, and its value. */
    static int lastEvent;
    static int lastValue;

    static int getItemEventId(int item) {
        return ITEM_EVENTS + item;
    }

    static int getItemValue(int item, int count) {
        return item * 100 + count;
    }

    static int getQuestBase(int quest) {
        return quest * QUEST_STEPS;
    }

    static int getQuestFinal(int quest) {
        return getQuestBase(quest) + QUEST_STEPS - 1;
    }

    static int getRankValue(int rank) {
        return rank;
    }

    static int getUnlockValue(int row, int column) {
        return row * QUEST_STEPS + column;
    }

    static void logEvent(int event, int value) {
        if (GameEngine.isTrackingEnabled()) {
            lastEvent = event;
            lastValue = value;
            GLLib.report("track " + event + " " + value);
            // To the tracking session too, once there is one.
            if (GameSession.getInstance() != null) {
                GameSession.dispatchStrings(event, new String[] {"INT:" + value});
            }
        }
    }

    /** A building moved: its type's event and level's value. */
    static void logMove(int event, int value) {
        logEvent(event, value);
    }
}

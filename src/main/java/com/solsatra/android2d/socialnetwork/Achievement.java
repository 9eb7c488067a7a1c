package com.solsatra.android2d.socialnetwork;

/**
 * An achievement of the game that a user earned on Facebook. AchievementListCallback only counts
 * them, so an entry holds nothing.
 */
public class Achievement
{
}

package com.solsatra.android2d.socialnetwork;

/** An achievement of the game that a user earned on Facebook; AchievementListCallback counts them. */
public class Achievement
{
}

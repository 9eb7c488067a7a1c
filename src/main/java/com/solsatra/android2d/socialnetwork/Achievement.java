package com.solsatra.android2d.socialnetwork;

/** An achievement of the game that a user earned on Facebook, as AchievementListCallback reads it. */
public class Achievement
{
	public String id;
	public String title;
	public String url;
}
